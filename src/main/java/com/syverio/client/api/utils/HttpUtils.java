/*
 * Runs a plain HTTP GET and reports the status code and body to an IHttpExecuteCallback. The
 * public method runs the request on the caller's thread or on a new thread. The private method
 * opens the connection, reads the body from the input or error stream and disconnects before
 * calling back. read joins the body's lines as UTF-8 text.
 */
package com.syverio.client.api.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Connect and read timeouts in ms, 30000 = 30 s. Each applies separately, so a whole request
     * can take longer than 30 s.
     */
    private static final int HTTP_TIMEOUT = 30000;

    /**
     * GET the url and hand the HTTP status and the body to callback, once; an I/O failure gives -1 and null.
     *
     * @param async true: on a background thread, false: in the caller's thread
     */
    public static void executeHttpGet(final String url, boolean async, final IHttpExecuteCallback callback) {
        if (async) {
            // A new thread is started for each call, and the callback then runs on that thread,
            // not on the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    executeHttpGet(url, callback);
                }
            }).start();
        } else {
            executeHttpGet(url, callback);
        }
    }

    private static void executeHttpGet(String url, IHttpExecuteCallback callback) {
        int code;
        String data;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT);
            connection.setReadTimeout(HTTP_TIMEOUT);
            connection.setRequestMethod("GET");
            code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so a failed request's body
            // still reaches the callback; for example, 404 gives code 404 with the error page.
            data = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException e) {
            XGLog.e("http get failed, url is " + url, e);
            code = -1;
            data = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Called after the finally block and outside the try, so an exception thrown by the
        // callback is neither caught nor logged here.
        callback.callback(code, data);
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no body; the callback then gets the real
        // status with null data.
        if (in == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            // readLine drops line breaks, so a multi-line body is joined with no separator between
            // lines.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
