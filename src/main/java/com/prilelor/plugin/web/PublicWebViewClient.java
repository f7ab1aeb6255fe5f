/*
 * Static handlers shared by both engines' WebViewClients. Page start, page finish and both forms
 * of load error pass to the IWebViewCallback, and shouldOverrideUrlLoading decides whether a link
 * opens in the page or in the system.
 */
package com.prilelor.plugin.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.dcproxy.framework.util.DcLogUtil;

/**
 * Describe:系统内核与X5内核共用的WebViewClient处理
 */
public class PublicWebViewClient {
    public static void onPageStarted(View view, String url, Bitmap favicon, IWebViewCallback callback) {
        callback.onPageStarted(url);
    }

    public static void onPageFinished(View view, String url, IWebViewCallback callback) {
        callback.onPageFinished(url);
    }

    /**
     * http和https在网页中加载，其他协议交给系统处理
     */
    public static boolean shouldOverrideUrlLoading(View view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DcLogUtil.e("无法打开链接: " + url);
        }
        return true;
    }

    public static void onReceivedError(View view, int errorCode, String description, String failingUrl, IWebViewCallback callback) {
        callback.onReceivedError(errorCode, description, failingUrl);
    }

    public static void onReceivedError(View view, WebResourceRequest request, WebResourceError error, IWebViewCallback callback) {
        // Flattens the newer request and error objects into the same three values as the older
        // overload. A null description becomes the text "null" through String.valueOf.
        callback.onReceivedError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
    }
}
