package com.cg.android.countdown;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settingsserver.SettingsServer;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTaskTest {
	private HttpServer server;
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
		String url = "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/DynamicAppSetting/api/PlatformSetting/GetSetting";
		WebServiceTask task = new WebServiceTask(RuntimeEnvironment.getApplication(), url, "", false, false,
				result -> received = result);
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
	public void serverErrorIsAConnectionFailure() throws Exception {
		assertEquals("Server Connection Failure", post("{\"platform_id\":9}"));
	}
}
