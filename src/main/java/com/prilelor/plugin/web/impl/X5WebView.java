/*
 * Implements IWebView on the com.tencent.smtt WebView. The constructor applies the settings,
 * installs the two client objects and exposes a JSBridge to page scripts as "akopenapi". Page
 * start, finish and error events go to PublicWebViewClient together with mCallback, and progress
 * goes straight to mCallback. When the JYSL_H5CACHE_SWITCH setting is "1", requests under
 * JSBridgeUtil's host are answered from bundled assets, and URLs under JSBridgeUtil.SCHEMA_HEAD
 * work as a control channel that reports on or changes that cache. File picking goes through the
 * host Activity and comes back through onActivityResult.
 */
package com.prilelor.plugin.web.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.framework.util.DcLogUtil;
import com.dcproxy.framework.util.PlatformConfig;
import com.prilelor.plugin.web.IWebViewCallback;
import com.prilelor.plugin.web.JSBridge;
import com.prilelor.plugin.web.JSBridgeUtil;
import com.prilelor.plugin.web.PublicWebChromeClient;
import com.prilelor.plugin.web.PublicWebViewClient;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class X5WebView extends WebView implements IWebView {
    /**
     * 选择文件的请求码
     */
    private static final int FILE_CHOOSER_REQUEST = 1;
    /**
     * Must be non-null, because onProgressChanged calls it with no check.
     */
    private IWebViewCallback mCallback;


    /**
     * The field initializers for webViewClient and webChromeClient run before this body, so both
     * are non-null here; the settings, including the asset setup that jsBridgeResponse depends on,
     * are applied before the clients are installed.
     */
    public X5WebView(Context context,IWebViewCallback iWebViewCallback) {
        super(context);
        mCallback = iWebViewCallback;
        // 设置Web视图
        initWebViewSettings();
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        addJavascriptInterface(new JSBridge(), "akopenapi");
    }

    @SuppressWarnings("deprecation")
    private void initWebViewSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);// 布局算法
        webSetting.setSupportZoom(false); // 不支持缩放
        webSetting.setBuiltInZoomControls(false);// 关闭内置缩放控件
        // The wide viewport is turned on for every JYSL_GAMEID except "221".
        if (!PrileLorConfig.JYSL_GAMEID.equals("221")) {
            webSetting.setUseWideViewPort(true);
        }
        webSetting.setLoadWithOverviewMode(true);
        this.setHorizontalScrollBarEnabled(false);// 水平不显示
        this.setVerticalScrollBarEnabled(false); // 垂直不显示
        webSetting.setSavePassword(false);//禁止明文存储密码
        // 设置缓存
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // 支持定位
        webSetting.setGeolocationEnabled(true);
        // 设置最大缓存
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // 支持插件
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 设置缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 混合内容按兼容模式处理，与系统内核一致
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 使用软件渲染
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        this.setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
        webSetting.setAllowFileAccess(true);
        webSetting.setDatabaseEnabled(true);
        // Cache, database and geolocation data each get their own app-private directory, created
        // through getDir.
        webSetting.setAppCachePath(getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // 允许内容访问，file URL 页面不得跨源访问
                webSetting.setAllowFileAccessFromFileURLs(false);
                webSetting.setAllowUniversalAccessFromFileURLs(false);
                webSetting.setAllowContentAccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // createInstance has to run before getInstance, which the sync call relies on.
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().sync();

        // assetMgs is assigned only here, so serving from assets works only if the switch already
        // read "1" when the view was built; jsBridgeResponse checks the switch again on each
        // request but opens files through this field.
        if (PlatformConfig.getInstance().getData("JYSL_H5CACHE_SWITCH", "0").equals("1")) {
            assetMgs = getContext().getAssets();
            JSBridgeUtil.readFileList(assetMgs);
        }


        // Adds a fixed token to the default user agent, which lets pages detect this SDK.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " Android_JyslSdk_1.0.1");

        // Images load automatically only from KitKat onward; on older versions the setting is
        // explicitly false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSetting.setLoadsImagesAutomatically(true);
        } else {
            webSetting.setLoadsImagesAutomatically(false);
        }
    }


    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            PublicWebViewClient.onPageStarted(webView, url, favicon, mCallback);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            PublicWebViewClient.onPageFinished(webView, url, mCallback);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            DcLogUtil.e("shouldOverrideUrlLoading:" + url);
            return PublicWebViewClient.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The switch is read from PlatformConfig on every request, so changing it alters
            // interception without rebuilding the view.
            if(PlatformConfig.getInstance().getData("JYSL_H5CACHE_SWITCH","0").equals("1")) {
                return jsBridgeResponse(view, url);
            }else{
                return super.shouldInterceptRequest(view, url);
            }
        }

        // The order matters here. A configured JYSL_H5CACHE_SWITCH_HOST is applied again on every
        // request, so it replaces any host set by an EDIT_HOST control URL once the next request
        // arrives. After that come the control URLs, then the enableLoad check, then the asset
        // lookup.
        private WebResourceResponse jsBridgeResponse(WebView view, String url) {
            DcLogUtil.i("H5SDKWeb","request = " + url);

            if(!PlatformConfig.getInstance().getData("JYSL_H5CACHE_SWITCH_HOST", "0").equals("0")){
                JSBridgeUtil.setHost(PlatformConfig.getInstance().getData("JYSL_H5CACHE_SWITCH_HOST", "0"));
            }

            // Only BRIDGE_VERSION gets a body here; every other control URL just changes
            // JSBridgeUtil's static state and returns null, so the web view handles the request
            // itself.
            if(url.startsWith(JSBridgeUtil.SCHEMA_HEAD)){
                if(url.equals(JSBridgeUtil.BRIDGE_VERSION)){
                    DcLogUtil.i("jsBridge version is:"+JSBridgeUtil.getVersion());
                    // The values are joined without quoting; for version 3, 10 local files and 2
                    // replacements the body is {"version":3,"fileNum":10,"replaceNum":2}.
                    String version =  "{\"version\":" + JSBridgeUtil.getVersion() + ",\"fileNum\":" +JSBridgeUtil.getLocalFileNum()+",\"replaceNum\":"+JSBridgeUtil.getReplaceNum()+"}";

                    ByteArrayInputStream inputStream = new ByteArrayInputStream(version.getBytes());
                    WebResourceResponse webResourceResponse = new WebResourceResponse("text", JSBridgeUtil.getEncoding(), inputStream);
                    Map<String,String> headers = new HashMap<>();
                    // The wildcard Access-Control-Allow-Origin header lets scripts from any origin
                    // read this body.
                    headers.put("Access-Control-Allow-Origin","*");
                    webResourceResponse.setResponseHeaders(headers);
                    return webResourceResponse;
                }else if(url.equals(JSBridgeUtil.CLOSE_LOAD)){
                    JSBridgeUtil.enableLoad = false;
                    DcLogUtil.i("H5SDKWeb", "===jsBridge 已经被关闭！！！");
                }else if(url.equals(JSBridgeUtil.OPEN_LOAD)){
                    JSBridgeUtil.enableLoad = true;
                    DcLogUtil.i("H5SDKWeb", "===jsBridge 已经被打开！！！");
                } else if(url.startsWith(JSBridgeUtil.EDIT_MIME)){
                    // replace removes every occurrence of the prefix, not only the leading one,
                    // and what is left becomes the new value; the same holds for the encoding and
                    // host branches.
                    String data = url.replace(JSBridgeUtil.EDIT_MIME, "");
                    DcLogUtil.i("H5SDKWeb", "修改mimeType为："+data);
                    JSBridgeUtil.setMimeType(data);
                }else if(url.startsWith(JSBridgeUtil.EDIT_ENCODING)){
                    String data = url.replace(JSBridgeUtil.EDIT_ENCODING, "");
                    DcLogUtil.i("H5SDKWeb", "修改encoding为："+data);
                    JSBridgeUtil.setEncoding(data);
                }else if(url.startsWith(JSBridgeUtil.EDIT_HOST)){
                    String data = url.replace(JSBridgeUtil.EDIT_HOST, "");
                    DcLogUtil.i("H5SDKWeb", "修改host为："+data);
                    JSBridgeUtil.setHost(data);
                }

                return null;
            }


            // After CLOSE_LOAD, every non-control request gets the default handling until
            // OPEN_LOAD turns loading back on.
            if(!JSBridgeUtil.enableLoad){
                return super.shouldInterceptRequest(view, url);
            }

            if(url.startsWith(JSBridgeUtil.getHost())) {
                String relativePath = url.replace(JSBridgeUtil.getHost(), "");

                int begin = relativePath.indexOf("?");
                if(begin > 0){
                    relativePath = relativePath.substring(0,begin);
                }

                DcLogUtil.i("H5SDKWeb","获得相对路径 = "+relativePath);
                // Only paths that JSBridgeUtil lists are opened, so a miss falls through to the
                // default handling without touching assets.
                boolean contain = JSBridgeUtil.assetsExists(relativePath);
                DcLogUtil.i("H5SDKWeb","文件是否存在 = "+contain);
                if(contain){
                    try {
                        InputStream inputStream = assetMgs.open(relativePath);
                        // Every asset is served with the single MIME type held in JSBridgeUtil,
                        // which EDIT_MIME changes for all later files; each hit raises the count
                        // reported as replaceNum.
                        WebResourceResponse webResourceResponse = new WebResourceResponse(JSBridgeUtil.getMimeType(), JSBridgeUtil.getEncoding(), inputStream);
                        Map<String,String> headers = new HashMap<>();
                        headers.put("Access-Control-Allow-Origin","*");
                        webResourceResponse.setResponseHeaders(headers);
                        JSBridgeUtil.addReplaceNum();
                        return webResourceResponse;
                    } catch (IOException e) {
                        DcLogUtil.e("H5SDKWeb","加载文件出错 = "+relativePath);
                        // A listed asset that fails to open returns null here instead of calling
                        // super.
                        return null;
                    }
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            PublicWebViewClient.onReceivedError(webView, errorCode, description, failingUrl, mCallback);
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        //监听进度条
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            mCallback.changeProgress(newProgress);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twenty times the requested size each time the limit is reached, so a request
            // for 5 MB raises the quota to 100 MB.
            quotaUpdater.updateQuota(requiredStorage * 20);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Only one pending selection is kept; a new chooser replaces the earlier callback
            // without answering it.
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "choose files"), FILE_CHOOSER_REQUEST);
            } catch (ActivityNotFoundException | ClassCastException e) {
                // A context that is not an Activity throws ClassCastException, and a device with
                // no picker throws ActivityNotFoundException; either one clears the pending
                // callback and falls back to the default chooser handling.
                e.printStackTrace();
                mUploadMessage = null;
                super.openFileChooser(uploadMsg, acceptType, capture);
            }
        }


        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            boolean result = PublicWebChromeClient.onJsAlert(webView, url, message);
            // The alert is confirmed right after PublicWebChromeClient handles it, whatever that
            // returns, so the page's alert call does not wait for the user.
            jsResult.confirm();
            return result;
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            return PublicWebChromeClient.onJsPrompt(webView, url, message, defaultValue);
        }


    };

    /**
     * Set only in initWebViewSettings when the cache switch is on; jsBridgeResponse opens cached
     * files through it.
     */
    private AssetManager assetMgs;
    /**
     * The pending chooser callback, non-null only between openFileChooser and the matching
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * 宿主Activity的onActivityResult转入此处，把选中的文件交给网页
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a FILE_CHOOSER_REQUEST result with a pending callback is handled; a cancelled pick
        // or missing data delivers null, and the callback is cleared so it is answered only once.
        if (requestCode == FILE_CHOOSER_REQUEST && mUploadMessage != null) {
            mUploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            mUploadMessage = null;
        }
    }

    @Override
    public void requestUrl(String url) {
        DcLogUtil.e("url:" + url);
        loadUrl(url);
    }

    @Override
    public void againLoad() {
        reload();
    }

    @Override
    public View getWebView() {
        return this;
    }
}
