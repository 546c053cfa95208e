/*
 * Tests WebServiceTask and WebServiceClient.sendReceive against the stub settings server. post()
 * builds a task for the GetSetting endpoint and blocks until the background call ends. It then
 * idles the main looper so the result callback has stored its answer in received. The cases cover
 * a JSON answer, a progress dialog being dismissed, UTF-8 encoding of the request body through an
 * extra echo handler, and the error string returned when the server fails.
 */
package com.cg.android.countdown;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import settingsserver.SettingsServer;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTaskTest {
	private HttpServer server;
	/**
	 * Written by the task's callback on the main thread and read only after the looper has idled.
	 */
	private String received;

	@Before
	public void startServer() throws Exception {
		server = SettingsServer.start(0, "stubs/settingsserver/settings.json");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String post(String data) throws Exception {
		return post(data, RuntimeEnvironment.getApplication(), false);
	}

	private String post(String data, Context context, boolean dialog) throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/DynamicAppSetting/api/PlatformSetting/GetSetting";
		// The one dialog flag fills both boolean arguments.
		WebServiceTask task = new WebServiceTask(context, url, "", dialog, dialog,
				result -> received = result);
		// get() waits only for the background step; the callback is posted to the main looper,
		// which is why it must be idled before received is read.
		task.execute(data).get();
		shadowOf(getMainLooper()).idle();
		return received;
	}

	@Test
	public void platformOneGetsItsSettings() throws Exception {
		JSONObject settings = new JSONObject(post("{\"platform_id\":1}"));

		assertEquals(86400000L, settings.getLong("frequency"));
		assertTrue(settings.getBoolean("freemium_ads"));
		assertTrue(settings.getBoolean("new_video_play"));
		assertEquals(3, settings.getInt("min_session"));
	}

	@Test
	public void aCancellableProgressDialogGoesWhenTheAnswerComes() throws Exception {
		// A real activity is passed because a dialog is shown on it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		post("{\"platform_id\":1}", activity, true);

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void textBeyondAsciiIsSentAsUtf8() throws Exception {
		String[] request = new String[1];
		server.createContext("/echo", exchange -> {
			// The body is decoded as UTF-8, so the accented characters compare equal only if the
			// client encoded them the same way.
			request[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});

		WebServiceClient.sendReceive("http://127.0.0.1:" + server.getAddress().getPort() + "/echo", "{\"phrase\":\"Zo\u00eb's caf\u00e9\"}");

		assertEquals("{\"phrase\":\"Zo\u00eb's caf\u00e9\"}", request[0]);
	}

	@Test
	public void serverErrorIsAConnectionFailure() throws Exception {
		// For platform 9 the callback gets this fixed string instead of a response body.
		assertEquals("Server Connection Failure", post("{\"platform_id\":9}"));
	}
}
