/*
 * Serves HTTP on the loopback address at a port the system picks at start, so callers must take
 * the address from url(). A body that is not JSON, or a pre_get_token request without trace_id,
 * gets code 400 with the exception text. Any other path gets 404. The sign it accepts is the
 * lowercase hex MD5 of trace_id followed by app_id, zero-padded to 32 digits.
 */
package com.geetest.onelogin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * STAND-IN for the one-tap-login server, a sign-in service that can't be had here.
 * It listens on this machine's loopback and answers from what each request carries:
 * pre_get_token gives the configured app its operator config (and its refresh interval),
 * status 11100 for an unknown app id, 11102 for another package, 11101 for a wrong sign;
 * reset_network is acknowledged. Every request path is recorded in {@link #requests}.
 */
public class OneLoginServer {
    private final HttpServer server;
    private final String appId;
    private final String packageName;
    private final int interval;
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    /**
     * @param interval 应答中的重新请求间隔秒数，0为不下发
     */
    public OneLoginServer(String appId, String packageName, int interval) throws IOException {
        this.appId = appId;
        this.packageName = packageName;
        this.interval = interval;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        int code = 200;
        String answer;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            JSONObject json = new JSONObject().put("status", 200);
            if (path.equals("/pre_get_token")) {
                json = preGetToken(request);
            } else if (!path.equals("/reset_network")) {
                code = 404;
            }
            answer = json.toString();
        } catch (Exception e) {
            code = 400;
            answer = e.toString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject preGetToken(JSONObject request) throws Exception {
        JSONObject answer = new JSONObject();
        String traceId = request.getString("trace_id");
        if (!appId.equals(request.optString("app_id"))) {
            return answer.put("status", 11100).put("error_msg", "app_id not exist");
        }
        if (!packageName.equals(request.optString("pkg_name"))) {
            return answer.put("status", 11102).put("error_msg", "pkg_name not match");
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest((traceId + appId).getBytes(StandardCharsets.UTF_8));
        if (!String.format("%032x", new BigInteger(1, digest)).equals(request.optString("sign"))) {
            return answer.put("status", 11101).put("error_msg", "sign error");
        }
        answer.put("status", 200).put("process_id", request.optString("process_id"));
        if (interval > 0) {
            answer.put("interval", interval);
        }
        return answer.put("op_config", new JSONObject().put("app_id", appId).put("pkg_name", packageName));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toString("UTF-8");
    }
}
