/*
 * Robolectric tests that start node b through its a method against a local OneLoginServer and a
 * main-looper Handler. Each test then checks the node's final state, the Handler messages, the
 * request paths the server saw and what info holds. setUp gives every test a fresh server, APP_ID
 * and task. run starts a node from a chosen state and waits in settle until its work and messages
 * are done, and assertFailure reads the last message of a failed run.
 */
package com.geetest.onelogin.m;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.geetest.onelogin.q.d;
import com.geetest.onelogin.q.e;
import com.geetest.onelogin.q.f;
import com.geetest.onelogin.q.h;
import com.geetest.onelogin.q.j;
import com.geetest.onelogin.stub.OneLoginServer;
import com.geetest.onelogin.u.x;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PreTokenNodeTest {
    private static final String APP_ID = "test-app-id";
    /**
     * Filled on the main looper while settle idles it, and read by tests only after settle
     * returns.
     */
    private final List<Message> messages = new ArrayList<>();
    private final j info = new j();
    private Context context;
    private OneLoginServer server;
    private h task;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Starts with interval 0. A test that needs repeats stops this server and makes another
        // with server(1).
        server = server(0);
        // Set before every test, because some tests pass other values to f.p().a.
        f.p().a(APP_ID);
        task = new h(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles a message once handleMessage returns, so a copy is kept to
                // leave what, arg1 and obj readable later.
                messages.add(Message.obtain(msg));
            }
        }, info);
    }

    @After
    public void tearDown() {
        // Stops whichever server the field holds at the end, because tests may have replaced it.
        // In failuresReportTheirCodes that server was already stopped.
        info.n();
        server.stop();
    }

    private OneLoginServer server(int interval) throws Exception {
        OneLoginServer server = new OneLoginServer(APP_ID, context.getPackageName(), interval);
        // Each server's url goes to f.p().b, so replacing the server also sends the next run to
        // it.
        f.p().b(server.url());
        return server;
    }

    /** Waits until the SDK's pool has run all that the node gave it, then delivers the Handler's messages. */
    private void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        x.b().a(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses a new b on every call and returns it, so a test can read its state once everything it
     * queued has finished and the Handler has been idled.
     */
    private b run(e state) throws Exception {
        b node = new b();
        node.a(state, task);
        settle();
        return node;
    }

    /**
     * Always starts from e.EMPTY and checks only the last message, so messages from earlier calls
     * in the same test do not matter. An empty msg, as used for the stopped server, matches any
     * text, because every string contains the empty string.
     */
    private void assertFailure(String code, String msg) throws Exception {
        b node = run(e.EMPTY);
        assertEquals(e.FAILURE, node.state);
        Message message = messages.get(messages.size() - 1);
        assertEquals(asList(d.GET_OP_CONFIG.value, e.FAILURE.value), asList(message.what, message.arg1));
        JSONObject result = (JSONObject) message.obj;
        assertEquals(code, result.getString("errorCode"));
        assertTrue(result.getString("msg"), result.getString("msg").contains(msg));
        // The failure carries the same trace_id that info.g() returns after the run.
        assertEquals(info.g(), result.getString("trace_id"));
    }

    private static HttpServer answering(int code, String body) throws Exception {
        // Port 0 takes a free loopback port, which is read back through getAddress to build the
        // url.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            // The declared length is body.length(), which equals the byte count only for ASCII
            // bodies like the ones used here.
            exchange.sendResponseHeaders(code, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        http.start();
        f.p().b("http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort());
        return http;
    }

    @Test
    public void successTellsTheTask() throws Exception {
        assertEquals(e.SUCCESS, run(e.EMPTY).state);
        assertEquals(1, messages.size());
        assertEquals(asList(d.GET_OP_CONFIG.value, e.SUCCESS.value), asList(messages.get(0).what, messages.get(0).arg1));
        // Only pre_get_token was requested, with no reset_network, because the wifi network info
        // that networkResetIsDoneOnce installs is absent here.
        assertEquals(asList("/pre_get_token"), server.requests);
        assertTrue(info.b().e());
        // With interval 0, info.q() stays null; compare
        // intervalRepeatsTheRequestWithoutTellingTheTaskAgain, where it holds a ScheduledFuture.
        assertNull(info.q());
    }

    @Test
    public void intervalRepeatsTheRequestWithoutTellingTheTaskAgain() throws Exception {
        // The server from setUp has interval 0, so it is swapped for one built with interval 1.
        server.stop();
        server = server(1);
        run(e.EMPTY);
        ScheduledFuture<?> first = info.q();
        // The sleep gives one repeat time to fire, and settle then waits for that repeat's work to
        // finish.
        Thread.sleep(1500);
        settle();
        assertEquals(asList("/pre_get_token", "/pre_get_token"), server.requests);
        // The repeat cancelled the first future and stored a new one. messages still holds only
        // the first run's message.
        assertTrue(first.isCancelled());
        assertNotSame(first, info.q());
        assertEquals(1, messages.size());
    }

    @Test
    public void emptyAppIdFailsWithoutARequest() throws Exception {
        // After an empty value is passed to f.p().a, the node fails without sending any request or
        // any message.
        f.p().a("");
        assertEquals(e.FAILURE, run(e.EMPTY).state);
        assertEquals(0, server.requests.size());
        assertEquals(0, messages.size());
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        f.p().a("other-app");
        assertFailure("-50101", "The pkgName " + context.getPackageName() + " and APP_ID other-app is not matched, the APP_ID is wrong");
        f.p().a(APP_ID);
        server.stop();
        // Same APP_ID, but this server knows a different package name, so the check fails on the
        // package side.
        server = new OneLoginServer(APP_ID, "com.other.game", 0);
        f.p().b(server.url());
        assertFailure("-50101", "the pkgName is wrong");
        server.stop();
        // With the server stopped the request itself fails, and the empty text accepts any msg.
        assertFailure("-50100", "");
        // A 200 answer that is not JSON fails with its body in msg. The next server answers 503
        // with a JSON msg, which is passed on.
        HttpServer http = answering(200, "<html>busy</html>");
        assertFailure("-50100", "<html>busy</html>");
        http.stop(0);
        http = answering(503, "{\"msg\":\"maintenance\"}");
        assertFailure("-50100", "maintenance");
        http.stop(0);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFailure("-20200", "Current network is unavailable");
    }

    @Test
    public void networkResetIsDoneOnce() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network makes the first run call reset_network, and the second run
        // skips it.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        run(e.EMPTY);
        run(e.EMPTY);
        assertEquals(asList("/reset_network", "/pre_get_token", "/pre_get_token"), server.requests);
    }

    @Test
    public void otherStates() throws Exception {
        // A node started in RUNNING sends nothing.
        run(e.RUNNING);
        assertEquals(0, messages.size());
        // Starting in SUCCESS reports success at once, and neither this run nor the RUNNING one
        // made a request.
        run(e.SUCCESS);
        assertEquals(asList(d.GET_OP_CONFIG.value, e.SUCCESS.value), asList(messages.get(0).what, messages.get(0).arg1));
        // Starting in FAILURE runs the request again and ends in SUCCESS, which produces the only
        // pre_get_token the server saw.
        assertEquals(e.SUCCESS, run(e.FAILURE).state);
        assertEquals(asList("/pre_get_token"), server.requests);
    }
}
