/*
 * Activity that starts the SDK singleton, shows a web page, loads a plug-in and starts a pre-token
 * node, printing every outcome to standard output. onCreate does this in order: the SDK init runs
 * first, then the page request, the plug-in load and the app ID stored in f, and the node starts
 * last. The pre-token request body reads the app ID from f. Results reach a main-thread Handler,
 * which copies each message into preTokenResult. onDestroy closes the shared task info so a
 * scheduled request stops. The IWebViewCallback methods only print page events.
 */
package com.prilelor.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dcproxy.openapi.JyslSDK;
import com.geetest.onelogin.q.e;
import com.geetest.onelogin.q.f;
import com.geetest.onelogin.q.h;
import com.geetest.onelogin.q.j;
import com.prilelor.plugin.manager.DcPluginManager;
import com.prilelor.plugin.model.Plugin;
import com.prilelor.plugin.web.IWebViewCallback;
import com.prilelor.plugin.web.JSBridgeUtil;
import com.prilelor.plugin.web.impl.IWebView;
import com.prilelor.plugin.web.impl.SystemWebView;

/**
 * The game app's part: starts the SDK, shows the game page in a SystemWebView, loads the
 * SDK plug-in and runs the one-tap-login pre-token node. What comes back is printed.
 */
public class ExampleActivity extends Activity implements IWebViewCallback {
    IWebView webView;
    Plugin plugin;
    /**
     * Task info shared with the node through h. It is the same object that onDestroy closes.
     */
    j preToken = new j();
    /**
     * Null until the Handler receives its first result; ExampleRun polls this field.
     */
    Message preTokenResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JyslSDK.getInstance().init(this);
        webView = new SystemWebView(this, this);
        setContentView(webView.getWebView());
        webView.requestUrl(JSBridgeUtil.getHost() + "index.html");

        plugin = DcPluginManager.getInstance(this).loadPlugin();
        System.out.println("plug-in loaded: " + plugin.getPluginPath());

        f.p().a("example-app-id");
        // Bound to the main looper, so results are handled on the UI thread whatever thread posts
        // them.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message because the Looper recycles msg once
                // handleMessage returns. Keeping msg itself would leave a reused object.
                preTokenResult = Message.obtain(msg);
                // arg1 holds an e value, and it is used as an index into values(). This works
                // because every e value equals its ordinal, EMPTY 0 through FAILURE 3. A report
                // from h sends arg1 3, which prints FAILURE followed by its JSON.
                System.out.println("pre-token: " + e.values()[msg.arg1] + (msg.obj == null ? "" : " " + msg.obj));
            }
        };
        // The h given here carries the application context, the main-thread Handler and preToken,
        // so results come back through that Handler.
        new com.geetest.onelogin.m.b().a(e.EMPTY, new h(this, handler, preToken));
    }

    @Override
    protected void onDestroy() {
        // Sets the task's closed flag and cancels any stored schedule; a run already in progress
        // is allowed to finish.
        preToken.n();
        super.onDestroy();
    }

    @Override
    public void onPageStarted(String url) {
        System.out.println("page started: " + url);
    }

    @Override
    public void onPageFinished(String url) {
        System.out.println("page finished: " + url);
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        System.out.println("page error " + errorCode + " " + description + ": " + failingUrl);
    }

    @Override
    public void changeProgress(int progress) {
        System.out.println("progress: " + progress);
    }
}
