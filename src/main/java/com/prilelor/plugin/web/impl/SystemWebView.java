/*
 * A WebView that implements IWebView, sets up its own settings and page callbacks, and passes page
 * events to mCallback through the PublicWebViewClient and PublicWebChromeClient helpers. When the
 * config key JYSL_H5CACHE_SWITCH is "1", setup loads the bundled asset list, and each request is
 * checked against JSBridgeUtil. Control URLs under the bridge schema change JSBridgeUtil's static
 * state, and URLs under its host are answered from assets. The constructor must store the callback
 * before initialize runs, because initialize adds the clients, settings and the "akopenapi" script
 * interface in that order.
 */
package com.prilelor.plugin.web.impl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.framework.util.DcLogUtil;
import com.dcproxy.framework.util.PlatformConfig;
import com.dcproxy.framework.util.ResourcesUtil;
import com.dcproxy.openapi.JyslSDK;
import com.prilelor.plugin.web.IWebViewCallback;
import com.prilelor.plugin.web.JSBridge;
import com.prilelor.plugin.web.JSBridgeUtil;
import com.prilelor.plugin.web.PublicWebChromeClient;
import com.prilelor.plugin.web.PublicWebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SystemWebView extends WebView implements IWebView {

    /**
     * Passed to every forwarded page, error and progress event, so the helpers can report back to
     * whoever created this view.
     */
    private IWebViewCallback mCallback;
    /**
     * Set only when the H5 cache switch is "1" during setup, and only read by jsBridgeResponse,
     * which runs behind the same switch.
     */
    private AssetManager assetMgs;

    /**
     * mCallback is stored before initialize so it is in place for any event raised by loads
     * started afterwards.
     */
    public SystemWebView(Context context, IWebViewCallback callback) {
        super(context);
        mCallback = callback;
        initialize();
    }

    /**
     * Created by the field initializer after super(context), so it already exists when initialize
     * calls setWebViewClient.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            PublicWebViewClient.onPageFinished(view, url, mCallback);
            DcLogUtil.e("onPageFinishedonPageFinished:");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DcLogUtil.e("onPageStartedonPageStarted:");
            PublicWebViewClient.onPageStarted(view, url, favicon, mCallback);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return PublicWebViewClient.shouldOverrideUrlLoading(view, url);
        }

        // Reads the switch on every request; returning null or the super result lets the WebView
        // fetch the URL from the network.
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if(PlatformConfig.getInstance().getData("JYSL_H5CACHE_SWITCH", "0").equals("1")) {
                return jsBridgeResponse(view, url);
            }else{
                return super.shouldInterceptRequest(view, url);
            }
        }

        // Three outcomes: bridge control URLs update JSBridgeUtil and return null (the version URL
        // returns JSON instead); host URLs with a matching asset are served from the APK; all
        // other URLs go to the network.
        private WebResourceResponse jsBridgeResponse(WebView view, String url) {
            DcLogUtil.i("ExampleSDKWeb", "request = " + url);

            // Runs before the schema check on every request, so a configured host replaces any
            // host set through EDIT_HOST by the next request.
            if (!PlatformConfig.getInstance().getData("JYSL_H5CACHE_SWITCH_HOST", "0").equals("0")) {
                JSBridgeUtil.setHost(PlatformConfig.getInstance().getData("JYSL_H5CACHE_SWITCH_HOST", "0"));
            }

            if (url.startsWith(JSBridgeUtil.SCHEMA_HEAD)) {
                if (url.equals(JSBridgeUtil.BRIDGE_VERSION)) {
                    DcLogUtil.i("ExampleSDKWeb", "jsBridge version is:" + JSBridgeUtil.getVersion());
                    String factVersion = JSBridgeUtil.getVersion();
                    int fileNum = JSBridgeUtil.getLocalFileNum();
                    int replaceNum = JSBridgeUtil.getReplaceNum();
                    // Built by string concatenation with the version inserted unquoted, so with
                    // version "3", 12 files and 5 replacements the body is
                    // {"version":3,"fileNum":12,"replaceNum":5}.
                    String version = "{\"version\":" + factVersion + "," + "\"fileNum\":" + fileNum + "," + "\"replaceNum\":" + replaceNum + "}";
                    ByteArrayInputStream is = new ByteArrayInputStream(version.getBytes());
                    // The MIME type is the literal "text" and not the editable JSBridgeUtil mime
                    // type, but the encoding does follow JSBridgeUtil.
                    WebResourceResponse response = new WebResourceResponse("text", JSBridgeUtil.getEncoding(), is);
                    Map<String, String> headers = new HashMap<>();
                    // Lets page scripts from another origin read the response; setResponseHeaders
                    // exists only from API 21, so older devices get the body without the header.
                    headers.put("Access-Control-Allow-Origin", "*");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        response.setResponseHeaders(headers);
                    }
                    return response;
                } else if (url.equals(JSBridgeUtil.CLOSE_LOAD)) {
                    // A static flag shared with every instance; while it is false, host URLs below
                    // skip the assets and load from the network.
                    JSBridgeUtil.enableLoad = false;
                    DcLogUtil.i("ExampleSDKWeb", "===jsBridge 已经被关闭！！！");
                } else if (url.equals(JSBridgeUtil.OPEN_LOAD)) {
                    JSBridgeUtil.enableLoad = true;
                    DcLogUtil.i("ExampleSDKWeb", "===jsBridge 已经被打开！！！");
                } else if (url.startsWith(JSBridgeUtil.EDIT_MIME)) {
                    // replace removes every occurrence of the prefix, so EDIT_MIME followed by
                    // "text/css" yields "text/css".
                    String mimeType = url.replace(JSBridgeUtil.EDIT_MIME, "");
                    DcLogUtil.i("ExampleSDKWeb", "修改mimeType为：" + mimeType);
                    JSBridgeUtil.setMimeType(mimeType);
                } else if (url.startsWith(JSBridgeUtil.EDIT_ENCODING)) {
                    String encoding = url.replace(JSBridgeUtil.EDIT_ENCODING, "");
                    DcLogUtil.i("ExampleSDKWeb", "修改encoding为：" + encoding);
                    JSBridgeUtil.setEncoding(encoding);
                } else if (url.startsWith(JSBridgeUtil.EDIT_HOST)) {
                    String host = url.replace(JSBridgeUtil.EDIT_HOST, "");
                    DcLogUtil.i("ExampleSDKWeb", "修改host为：" + host);
                    JSBridgeUtil.setHost(host);
                }
                // Every schema URL ends here, including unknown commands, so none of them reaches
                // the asset lookup.
                return null;
            }

            if (JSBridgeUtil.enableLoad && url.startsWith(JSBridgeUtil.getHost())) {
                // For a URL equal to the host followed by "js/main.js?v=2", this leaves
                // "js/main.js?v=2" and the query cut below gives "js/main.js".
                String filePath = url.replace(JSBridgeUtil.getHost(), "");

                int subIndex = filePath.indexOf("?");
                // Only a "?" after the first character is cut; a path that starts with "?" is kept
                // whole.
                if (subIndex > 0)
                    filePath = filePath.substring(0, subIndex);

                DcLogUtil.i("ExampleSDKWeb", "获得相对路径 = " + filePath);

                // Checked against the list that readFileList loaded during setup, so the asset is
                // opened only when the list names it.
                boolean exists = JSBridgeUtil.assetsExists(filePath);

                DcLogUtil.i("ExampleSDKWeb", "文件是否存在 = " + exists);
                if (exists) {
                    try {
                        // The stream is handed to the WebView to read and is not closed here.
                        InputStream is = assetMgs.open(filePath);
                        WebResourceResponse response = new WebResourceResponse(JSBridgeUtil.getMimeType(), JSBridgeUtil.getEncoding(), is);

                        Map<String, String> headers = new HashMap<>();
                        headers.put("Access-Control-Allow-Origin", "*");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            response.setResponseHeaders(headers);
                        }
                        // Counts served assets; the total comes back to the page as replaceNum in
                        // the version response.
                        JSBridgeUtil.addReplaceNum();
                        return response;
                    } catch (IOException e) {
                        DcLogUtil.e("ExampleSDKWeb", "加载文件出错 = " + filePath);
                        // If the listed file fails to open, null makes the WebView load the URL
                        // from the network.
                        return null;
                    }
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        // The older error callback with a code and description; the overload below takes request
        // and error objects. Both only log and forward to the shared helper with mCallback.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DcLogUtil.e("onReceivedError1111:");
            PublicWebViewClient.onReceivedError(view, errorCode, description, failingUrl, mCallback);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DcLogUtil.e("onReceivedError222:");
            PublicWebViewClient.onReceivedError(view, request, error, mCallback);
        }

    };


    private WebChromeClient webChromeClient = new WebChromeClient() {


        @SuppressLint("NewApi")
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);

        }

        View myNormalView;
        View myVideoView;
        WebChromeClient.CustomViewCallback callback;

        @Override
        public void onHideCustomView() {
            // The callback is cleared after it is notified, so a second hide call does not notify
            // it again.
            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }
            if (myVideoView != null) {
                ViewGroup parent = (ViewGroup) myVideoView.getParent();
                parent.removeView(myVideoView);
                parent.addView(myNormalView);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }


        /**
         * 显示提示框
         */
        @Override
        public boolean onJsAlert(WebView view, String url,
                                 String message, final JsResult result) {
            // With no live activity there is no window for a dialog, so the alert is confirmed at
            // once and page script continues.
            if (JyslSDK.getInstance().getActivity() == null || JyslSDK.getInstance().getActivity().isFinishing()) {
                result.confirm();
                return true;
            }
            AlertDialog.Builder localBuilder = null;
            // The themed Builder constructor exists from API 11; the style id is looked up by the
            // name "myCorDialog".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                localBuilder = new AlertDialog.Builder(JyslSDK
                        .getInstance().getActivity(),
                        ResourcesUtil.getStyleId(
                                JyslSDK.getInstance().getActivity(),
                                "myCorDialog"));
            } else {
                localBuilder = new AlertDialog.Builder(JyslSDK.getInstance()
                        .getActivity());
            }
            localBuilder.setTitle("提示");
            localBuilder.setMessage(message);
            localBuilder.setCancelable(true);
            localBuilder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });

            // A failure to show the dialog is ignored; the result is still confirmed below.
            try {
                localBuilder.show();
            } catch (Exception e) {

            }
            // Confirmed right after show and not in the button handler, so JavaScript alert()
            // returns at once and does not wait for the user to tap.
            result.confirm();
            return true;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onConsoleMessage(String message, int lineNumber,
                                     String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            return PublicWebChromeClient.onCreateWindow(view, isDialog,
                    isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            // The JsPromptResult is not passed on, so the helper's boolean alone decides whether
            // the prompt is treated as handled.
            return PublicWebChromeClient.onJsPrompt(view, url, message,
                    defaultValue);
        }


        // Progress values go to mCallback through the shared helper.
        public void onProgressChanged(WebView view, int newProgress) {
            PublicWebChromeClient.onProgressChanged(view, newProgress,
                    mCallback);
        }
    };


    @SuppressWarnings("deprecation")
    private void initialize() {
        // Settings come first because they load the asset list that request interception relies
        // on. After that the clients are added, and then JSBridge is exposed to page scripts as
        // window.akopenapi.
        initWebViewSettings();
        // 添加WebViewClient监听器，才能在WebView中打开链接，否则是直接跳到自带浏览器中打开链接.
        setWebViewClient(webViewClient);
        // 设置WebViewChromeClient监听器，可以弹出console、弹框.
        setWebChromeClient(webChromeClient);
        addJavascriptInterface(new JSBridge(), "akopenapi");
    }

    private void initWebViewSettings() {
        WebSettings webSettings = getSettings();
        // 启用javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置是否可以在执行window.open()方法时创建新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 设置为true时，将以概览模式加载网页，否则以屏幕宽度模式加载，通常设置为true
        webSettings.setLoadWithOverviewMode(true);
        // Wide viewport is left at its default only when the game id is "221".
        if (!PrileLorConfig.JYSL_GAMEID.equals("221")) {
            webSettings.setUseWideViewPort(true);
        }
        // 不支持缩放
        webSettings.setSupportZoom(false);
        // 禁用内置缩放
        webSettings.setBuiltInZoomControls(false);
        // 不保存用户名密码
        webSettings.setSavePassword(false);
        // App cache is on with a limit of Long.MAX_VALUE, which sets no practical cap.
        webSettings.setAppCacheEnabled(true);
        // 启用 javasctipt 的dom storage
        webSettings.setDomStorageEnabled(true);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 设置应用缓存的最大容量
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // 配置插件的状态
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 设置网页缓存策略为默认
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // These file and content access setters exist from API 16, so they are applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 允许内容访问，file URL 页面不得跨源访问
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowContentAccess(true);
        }
        // The zoom controls display setter exists from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 不显示缩放控件
            webSettings.setDisplayZoomControls(false);
        }
        // Compatibility mode lets an HTTPS page load some HTTP content; the setter exists from API
        // 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 滚动条属性
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        //js缓存
        if(PlatformConfig.getInstance().getData("JYSL_H5CACHE_SWITCH", "0").equals("1")) {
            assetMgs = getContext().getAssets();
            JSBridgeUtil.readFileList(assetMgs);
        }

        // 添加UA信息，标识SDK
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " Android_JyslSdk_1.0.1");

        // 4.4及以上自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Images load automatically only on API 19 and later; older devices start with
            // automatic image loading off.
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
     * + 0.5 = 28.0, which becomes 28.
     */
    public static int dip2px(Context paramContext, float paramFloat) {
        return (int) (0.5F + paramFloat
                * paramContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Current display width in pixels, so the value changes with orientation; getScreenHeight
     * below works the same way for height.
     */
    public int getScreenWidth(Context paramContext) {
        return paramContext.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context paramContext) {
        return paramContext.getResources().getDisplayMetrics().heightPixels;
    }


    @Override
    public void requestUrl(String url) {
        // Logs the URL, then loads it in this same view, so requests go through the clients
        // installed in initialize.
        DcLogUtil.e("url:" + url);
        loadUrl(url);
    }

    @Override
    public void againLoad() {
        reload();
    }

    @Override
    public View getWebView() {
        // Returns this view, so callers can add it to a layout through the IWebView interface.
        return this;
    }
}
