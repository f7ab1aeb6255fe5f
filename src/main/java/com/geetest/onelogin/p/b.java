/*
 * Sends a request's JSON body by POST and passes the outcome to a callback, all on the SDK's
 * single background thread. a(request, callback) only queues the work. b checks connectivity,
 * posts the body from the request's c() to its b() address, and reads the reply. It then maps the
 * outcome to a status code and calls back once. The request parses the reply only for a 200 answer
 * whose JSON lacks the status and error_msg pair.
 */
package com.geetest.onelogin.p;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.geetest.onelogin.p.e.a;
import com.geetest.onelogin.u.x;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线程池中以POST发送请求的JSON。回调状态：200成功；-1无网络；-2请求出错；
 * -3服务端返回status与error_msg；-4应答不是JSON；其他为HTTP状态码
 */
public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    /**
     * @param callback 为null时只发送不处理应答
     */
    public <T> void a(final a<T> request, final c<T> callback) {
        // Queued on x's single thread, so requests run one at a time in the order submitted. The
        // callback also runs on that thread, not on the main thread.
        x.b().a(new Runnable() {
            @Override
            public void run() {
                b(request, callback);
            }
        });
    }

    private <T> void b(a<T> request, c<T> callback) {
        int status;
        String result = null;
        T response = null;
        ConnectivityManager manager = (ConnectivityManager) request.a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no connected network, status is -1, result and response stay null, and nothing is
        // sent.
        if (network == null || !network.isConnected()) {
            status = -1;
        } else {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.b()).openConnection();
                // Connect and read each time out after 10 seconds. A timeout surfaces as an
                // IOException and ends as status -2.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                // The body is the request's JSON, encoded as UTF-8.
                out.write(request.c().toString().getBytes("UTF-8"));
                out.close();
                status = connection.getResponseCode();
                // Codes of 400 and above read the error stream. That stream may be null, in which
                // case read returns an empty string.
                result = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                if (status == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Both keys must be present to count as a server error; a reply with only
                        // one of them is parsed normally.
                        if (json.has("status") && json.has("error_msg")) {
                            status = -3;
                        } else {
                            // Example: a reply of {"interval":0} goes to the request's a(json).
                            // The base a returns null, so response can be null even at status 200.
                            response = request.a(json);
                        }
                    } catch (JSONException e) {
                        // The raw reply text stays in result.
                        status = -4;
                    }
                }
            } catch (IOException | JSONException e) {
                // A JSONException caught here comes from building the body. In that case result
                // holds the exception text instead of a reply.
                status = -2;
                result = e.toString();
            }
        }
        // For any status other than a parsed 200, response is null.
        if (callback != null) {
            callback.a(status, result, response);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
        // All bytes are collected before decoding, so a multibyte character split across reads
        // still decodes correctly.
        return out.toString("UTF-8");
    }
}
