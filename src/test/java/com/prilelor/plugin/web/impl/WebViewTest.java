/*
 * Robolectric tests of SystemWebView and X5WebView side by side. They cover settings and the
 * JavaScript interface, page events reaching the IWebViewCallback, links, alerts, file choosing,
 * loading and reloading. They also cover the H5 cache, which answers intercepted requests with
 * listed assets and control urls. Each test builds its views on a fresh Activity with JyslSDK
 * initialised. X5WebView is checked through the android WebView that getView returns and through
 * its webViewClient and webChromeClient fields.
 */
package com.prilelor.plugin.web.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dcproxy.framework.util.PlatformConfig;
import com.dcproxy.framework.util.ResourcesUtil;
import com.dcproxy.openapi.JyslSDK;
import com.prilelor.plugin.web.IWebViewCallback;
import com.prilelor.plugin.web.JSBridge;
import com.prilelor.plugin.web.JSBridgeUtil;
import com.tencent.smtt.export.external.interfaces.JsResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * URL lies under CDN, so a cache host set to CDN covers the page's own folder.
     */
    private static final String URL = "https://cdn.sdk.example/prod/week_1/index.html";
    private static final String CDN = "https://cdn.sdk.example/prod/week_1/";
    /**
     * The content the cache is expected to serve for js/game.js.
     */
    private static final String GAME_JS = "window.gameVersion = \"1.0.0\";\n";
    /**
     * Each callback method appends one line, so the list keeps the order in which events arrived.
     */
    private final List<String> events = new ArrayList<>();
    private final IWebViewCallback callback = new IWebViewCallback() {
        public void onPageStarted(String url) {
            events.add("started " + url);
        }

        public void onPageFinished(String url) {
            events.add("finished " + url);
        }

        public void onReceivedError(int errorCode, String description, String failingUrl) {
            events.add("error " + errorCode + " " + description + " " + failingUrl);
        }

        public void changeProgress(int progress) {
            events.add("progress " + progress);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JyslSDK.getInstance().init(activity);
    }

    private static void config(String data) throws Exception {
        // Loads data as the platform configuration, so each call sets the cache switches for the
        // requests that follow.
        PlatformConfig.getInstance().load(new ByteArrayInputStream(data.getBytes()));
    }

    private static String read(String mime, String encoding, InputStream data) {
        // The delimiter \A makes the whole stream one token. An empty stream would make next
        // throw.
        return mime + " " + encoding + " " + new Scanner(data).useDelimiter("\\A").next();
    }

    private static String answer(SystemWebView view, String url) {
        // The system view's client is reached through the shadow. A null answer means the request
        // goes on to the network.
        WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, url);
        return response == null ? null : read(response.getMimeType(), response.getEncoding(), response.getData());
    }

    private static String answer(X5WebView view, String url) {
        // X5's client is a field on the view and returns X5's own WebResourceResponse type, which
        // is why there is a second overload.
        com.tencent.smtt.export.external.interfaces.WebResourceResponse response = view.webViewClient.shouldInterceptRequest(view, url);
        return response == null ? null : read(response.getMimeType(), response.getEncoding(), response.getData());
    }

    /** The last dialog is the page's alert, in the myCorDialog style; the link went to the system. */
    private void assertAlertAndLink(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        // The alert dialog must use the style id that ResourcesUtil resolves for myCorDialog.
        assertEquals(ResourcesUtil.getStyleId(activity, "myCorDialog"), ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("weixin://pay"), intent.getData());
    }

    private static void assertLoads(IWebView view, ShadowWebView shadow) {
        view.requestUrl(URL);
        view.againLoad();
        // requestUrl loads URL and againLoad reloads it once. getWebView returns the view itself,
        // since both kinds are Views.
        assertEquals(URL, shadow.getLastLoadedUrl());
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(view, view.getWebView());
    }

    @Test
    public void systemWebView() {
        SystemWebView view = new SystemWebView(activity, callback);
        ShadowWebView shadow = shadowOf(view);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The user agent keeps its usual text with the SDK marker appended.
        assertTrue(view.getSettings().getUserAgentString().endsWith(" Android_JyslSdk_1.0.1"));
        assertTrue(shadow.getJavascriptInterface("akopenapi") instanceof JSBridge);

        shadow.getWebViewClient().onPageStarted(view, URL, null);
        shadow.getWebChromeClient().onProgressChanged(view, 60);
        shadow.getWebViewClient().onPageFinished(view, URL);
        shadow.getWebViewClient().onReceivedError(view, -2, "offline", URL);
        // Every method of this proxy returns the Uri, which is all onReceivedError needs from
        // getUrl.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(URL));
        shadow.getWebViewClient().onReceivedError(view, request, new WebResourceError() {
            public int getErrorCode() {
                return -6;
            }

            public CharSequence getDescription() {
                return "refused";
            }
        });
        // One line per call in call order, with both error forms flattened into the same shape.
        assertEquals(asList("started " + URL, "progress 60", "finished " + URL,
                "error -2 offline " + URL, "error -6 refused " + URL), events);

        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(view, URL));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://pay"));
        final List<String> results = new ArrayList<>();
        // The alert counts as handled, and the client confirms the page's JsResult exactly once.
        assertTrue(shadow.getWebChromeClient().onJsAlert(view, URL, "hello", new android.webkit.JsResult(result -> results.add("confirm")) {
        }));
        assertEquals(asList("confirm"), results);
        assertAlertAndLink("hello");

        assertLoads(view, shadow);
    }

    @Test
    public void x5WebView() {
        X5WebView view = new X5WebView(activity, callback);
        ShadowWebView shadow = shadowOf((WebView) view.getView());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getUserAgentString().endsWith(" Android_JyslSdk_1.0.1"));
        assertTrue(shadow.getJavascriptInterface("akopenapi") instanceof JSBridge);
        WebSettings settings = ((WebView) view.getView()).getSettings();
        // File URLs may read neither other files nor other origins, and mixed content runs in
        // compatibility mode.
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());

        view.webViewClient.onPageStarted(view, URL, null);
        view.webChromeClient.onProgressChanged(view, 60);
        view.webViewClient.onPageFinished(view, URL);
        view.webViewClient.onReceivedError(view, -2, "offline", URL);
        // Only the older onReceivedError overload is driven for X5.
        assertEquals(asList("started " + URL, "progress 60", "finished " + URL, "error -2 offline " + URL), events);

        assertFalse(view.webViewClient.shouldOverrideUrlLoading(view, URL));
        assertTrue(view.webViewClient.shouldOverrideUrlLoading(view, "weixin://pay"));
        final List<String> results = new ArrayList<>();
        assertTrue(view.webChromeClient.onJsAlert(view, URL, "hello", new JsResult() {
            public void cancel() {
                results.add("cancel");
            }

            public void confirm() {
                results.add("confirm");
            }
        }));
        assertEquals(asList("confirm"), results);
        assertAlertAndLink("hello");

        // The chosen file reaches the page; with no Activity to choose in, the page hears none.
        final List<Uri> files = new ArrayList<>();
        // Opening the chooser starts an ACTION_CHOOSER intent. onActivityResult with request code
        // 1 and RESULT_OK then passes the data Uri to the waiting callback.
        view.webChromeClient.openFileChooser(files::add, "*/*", null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        view.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // Built on the Application, this view has no Activity to start a chooser from, so its
        // callback gets null at once.
        new X5WebView(activity.getApplication(), callback).webChromeClient.openFileChooser(files::add, "*/*", null);
        assertEquals(asList(Uri.parse("content://media/1"), null), files);

        assertLoads(view, shadow);
    }

    @Test
    public void h5CacheAnswersCommandsAndServesListedAssets() throws Exception {
        // JYSL_H5CACHE_SWITCH=1 turns the cache on for both views.
        config("JYSL_H5CACHE_SWITCH=1");
        final SystemWebView system = new SystemWebView(activity, callback);
        final X5WebView x5 = new X5WebView(activity, callback);
        List<Function<String, String>> views = asList(url -> answer(system, url), url -> answer(x5, url));
        // JSBridgeUtil keeps host, MIME type and encoding in static state, so each pass resets
        // them before checking its view.
        for (Function<String, String> view : views) {
            JSBridgeUtil.setHost(CDN);
            JSBridgeUtil.setMimeType("arraybuffer");
            JSBridgeUtil.setEncoding("utf-8");
            // Read on every pass, because the count keeps growing across views.
            int replaced = JSBridgeUtil.getReplaceNum();
            // The query ?v=2 is ignored when matching js/game.js, and the answer uses the MIME
            // type and encoding just set.
            assertEquals("arraybuffer utf-8 " + GAME_JS, view.apply(CDN + "js/game.js?v=2"));
            // The version url answers with JSON whose replaceNum already counts the game.js answer
            // above, giving replaced + 1.
            assertEquals("text utf-8 {\"version\":2020.12.03,\"fileNum\":1,\"replaceNum\":" + (replaced + 1) + "}",
                    view.apply(JSBridgeUtil.BRIDGE_VERSION));
            // Only one file is listed (fileNum 1), so js/other.js goes to the network.
            assertNull(view.apply(CDN + "js/other.js"));
            // CLOSE_LOAD is answered with null and stops serving, so game.js then goes to the
            // network. OPEN_LOAD turns serving back on.
            assertNull(view.apply(JSBridgeUtil.CLOSE_LOAD));
            assertNull(view.apply(CDN + "js/game.js"));
            assertNull(view.apply(JSBridgeUtil.OPEN_LOAD));
            // EDIT_MIME, EDIT_ENCODING and EDIT_HOST take the new value appended to the command
            // url, and each answers null.
            assertNull(view.apply(JSBridgeUtil.EDIT_MIME + "application/javascript"));
            assertNull(view.apply(JSBridgeUtil.EDIT_ENCODING + "gbk"));
            assertNull(view.apply(JSBridgeUtil.EDIT_HOST + "https://cdn2.sdk.example/"));
            // After the host edit, the same asset is served from cdn2 with the new MIME type and
            // encoding, making two answers in this pass.
            assertEquals("application/javascript gbk " + GAME_JS, view.apply("https://cdn2.sdk.example/js/game.js"));
            assertEquals(replaced + 2, JSBridgeUtil.getReplaceNum());
        }

        // JYSL_H5CACHE_SWITCH_HOST in the configuration makes cdn3 a serving host without any
        // EDIT_HOST command.
        config("JYSL_H5CACHE_SWITCH=1\nJYSL_H5CACHE_SWITCH_HOST=https://cdn3.sdk.example/");
        for (Function<String, String> view : views) {
            // endsWith is used because the MIME type and encoding left by the loop come first in
            // the answer.
            assertTrue(view.apply("https://cdn3.sdk.example/js/game.js").endsWith(GAME_JS));
        }
        // With the switch at 0 nothing is answered, not even the version url.
        config("JYSL_H5CACHE_SWITCH=0");
        for (Function<String, String> view : views) {
            assertNull(view.apply("https://cdn3.sdk.example/js/game.js"));
            assertNull(view.apply(JSBridgeUtil.BRIDGE_VERSION));
        }
    }
}
