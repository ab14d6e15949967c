/*
 * Runs HTTP GET and form POST requests on a new background thread for each call, and delivers the
 * outcome to a CallBackUtil on the Android main thread. request builds either the URL query or the
 * form body from the parameter map and opens the connection. On status 200 it lets the callback
 * parse the body off the main thread, then posts onResponse. Any other status, or an IOException,
 * is posted as onFailure. downloadFile is a GET with no parameters.
 */
package com.plugin.gamecloud.urlconnection;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class UrlHttpUtil {

    public static void get(String url, Map<String, String> params, CallBackUtil callBack) {
        request(url, params, false, callBack);
    }

    public static void post(String url, Map<String, String> params, CallBackUtil callBack) {
        request(url, params, true, callBack);
    }

    public static void downloadFile(String url, CallBackUtil.CallBackFile callBack) {
        request(url, null, false, callBack);
    }

    private static <T> void request(final String url, final Map<String, String> params, final boolean isPost, final CallBackUtil<T> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String query = params == null ? "" : encode(params);
                    // For GET, encoded parameters follow a '?'. For example, a map iterating a=1
                    // then b="x y" gives url?a=1&b=x+y. For POST, or when there are no parameters,
                    // the URL stays unchanged and the query becomes the body.
                    connection = (HttpURLConnection) new URL(isPost || query.isEmpty() ? url : url + "?" + query).openConnection();
                    if (isPost) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(query.getBytes("UTF-8"));
                        out.close();
                    }
                    // Only exactly 200 counts as success; any other code, including other 2xx
                    // codes, goes to onFailure with the server's reason phrase.
                    final int code = connection.getResponseCode();
                    if (code == 200) {
                        // Parsing happens here on the worker thread, so the body is read before
                        // disconnect and only the finished value is posted.
                        final T response = callBack.onParseResponse(connection);
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onResponse(response);
                            }
                        });
                    } else {
                        failure(callBack, code, connection.getResponseMessage());
                    }
                } catch (IOException e) {
                    // Connection, read and parse errors are reported as code -1 with the exception
                    // text, which keeps them apart from HTTP status codes.
                    failure(callBack, -1, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    private static void failure(final CallBackUtil callBack, final int code, final String errorMessage) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(code, errorMessage);
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        // Every call creates a Handler on the main Looper, so callbacks run in posting order once
        // the main thread drains its queue.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
