/*
 * Performs a blocking HTTP POST of a JSON string and returns the response body as text. Any status
 * other than 200 returns the marker "httpError". Connection and I/O errors are thrown to the
 * caller, and WebServiceTask runs this off the main thread.
 */
package com.cg.android.countdown;

import com.cg.android.countdown.util.CgUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

public class WebServiceClient {

    private static final String TAG = "WebServiceClient";

    /**
     * Sends data in post method. This method is executed in background thread
     * and should never be executed in UI thread.
     * <p/>
     *
     * @param url      API URL, from which data is fetched
     * @param sendData JSON format data to be sent to server in request stream
     * @return Received response
     * @throws URISyntaxException
     * @throws IOException
     */
    public static String sendReceive(String url, String sendData) throws URISyntaxException, IOException {
        URL requestUrl = new URL(url);
        HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();
        con.addRequestProperty("Content-Type", "application/json");
        con.setRequestMethod("POST");
        con.setDoInput(true);
        con.setDoOutput(true);

        con.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        // The body is sent as UTF-8, and the stream is closed before the status is read, which
        // completes the request.
        wr.write(sendData.getBytes("UTF-8"));
        wr.flush();
        wr.close();

        int responseCode = con.getResponseCode();
        System.out.println("\nSending 'POST' request to URL : " + requestUrl);
        System.out.println("Post parameters : " + sendData);
        System.out.println("Response Code : " + responseCode);

        // Only 200 counts as success: 201, 404 or 500 all give "httpError", and the body of such a
        // reply is not read.
        if(responseCode != HttpURLConnection.HTTP_OK)
            return "httpError";

        return convertStreamToString(con.getInputStream());
    }

    /**
     * The reader uses the platform default charset, even though the request body was sent as
     * UTF-8.
     */
    private static String convertStreamToString(InputStream is) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            // Lines are rejoined with "\n", so a body "ok" comes back as "ok\n", and \r\n line
            // endings become \n.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            try {
                // The stream is closed even when readLine throws. A failure to close is ignored,
                // while the read exception still reaches the caller.
                is.close();
            } catch (IOException e) {
            }
        }
        CgUtils.showLog(TAG, "RESPONSE = " + sb.toString());
        return sb.toString();
    }


    private static String convertStreamToString(InputStream is, long size) {

        if (size <= 0) {
            size = 1000;
        }
        else {
            size++;
        }


        BufferedReader reader = new BufferedReader(new InputStreamReader(is), (int)size);

        StringBuilder sb = new StringBuilder();

        String line = null;


        try {

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");

            }
        } catch (IOException ex) {

        } finally {
            try {
                is.close();
            } catch (IOException ex) {

            }
        }


        return sb.toString();
    }

}
