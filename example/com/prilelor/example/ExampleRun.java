/*
 * Robolectric test that drives ExampleActivity end to end without a device. It starts a local
 * server and points the SDK settings at it, then takes the activity through its lifecycle.
 * Robolectric's shadow WebView loads nothing, so the test fires the page callbacks by hand. It
 * then calls the JavaScript bridge methods directly and prints the SDK journal. Before destroying
 * the activity and stopping the server, it pumps the main looper until a pre-token result arrives
 * or about five seconds pass.
 */
package com.prilelor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dcproxy.openapi.JyslSDK;
import com.geetest.onelogin.q.f;
import com.geetest.onelogin.stub.OneLoginServer;
import com.prilelor.plugin.web.JSBridge;
import com.prilelor.plugin.web.JSBridgeUtil;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the example under Robolectric, the host here: mvn -q test -Dtest=ExampleRun
 * The one-tap-login server is the loopback stand-in from stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        OneLoginServer server = new OneLoginServer("example-app-id", "com.prilelor.plugin", 0);
        // This must run before setup(), because onCreate starts the node, and the pre-token
        // address is read from f.p().c() at send time.
        f.p().b(server.url());
        // setup() runs create, start and resume, so onCreate has already issued the page request
        // and started the node.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();

        WebView view = (WebView) activity.webView.getWebView();
        ShadowWebView page = shadowOf(view);
        WebViewClient client = page.getWebViewClient();
        // This is the URL onCreate asked to load; the shadow records it instead of fetching it.
        String url = page.getLastLoadedUrl();
        client.onPageStarted(view, url, null);
        // Progress 100 reaches changeProgress through the chrome client installed on the view.
        page.getWebChromeClient().onProgressChanged(view, 100);
        client.onPageFinished(view, url);
        // Asks the client for the bridge version resource; the first line of its body is printed.
        WebResourceResponse version = client.shouldInterceptRequest(view, JSBridgeUtil.BRIDGE_VERSION);
        System.out.println("H5 cache: " + new Scanner(version.getData()).nextLine());

        // The lookup name has to match the name under which the bridge was registered, or the cast
        // receives null.
        JSBridge bridge = (JSBridge) page.getJavascriptInterface("akopenapi");
        System.out.println("game id " + bridge.getgameid() + ", package " + bridge.getpkg());
        bridge.login();
        bridge.createrole("{\"serverid\":\"1\",\"roleid\":\"42\",\"rolename\":\"hero\",\"rolelevel\":3}");
        bridge.pay("{\"cpbill\":\"order-1\",\"productid\":\"gem\",\"price\":6}");
        // Read after the bridge calls, so any entries those calls added are listed.
        for (String line : JyslSDK.getInstance().journal) {
            System.out.println("SDK: " + line);
        }

        // Runs up to 100 rounds of 50 ms, about five seconds in all. The request runs on the SDK
        // thread, and its result is posted to the main looper, which Robolectric only drains when
        // idle() is called.
        for (int i = 0; i < 100 && activity.preTokenResult == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // destroy() runs onDestroy, which closes preToken while the server is still up.
        controller.destroy();
        server.stop();
    }
}
