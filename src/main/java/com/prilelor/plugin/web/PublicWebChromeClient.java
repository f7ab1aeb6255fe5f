/*
 * Static handlers called by the chrome clients of both web view kinds, so progress, alerts,
 * prompts and new windows behave the same under either engine. Progress goes straight to the
 * IWebViewCallback, and alerts open a dialog on JyslSDK's current Activity.
 */
package com.prilelor.plugin.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;

import com.dcproxy.framework.util.ResourcesUtil;
import com.dcproxy.openapi.JyslSDK;

/**
 * Describe:系统内核与X5内核共用的WebChromeClient处理
 */
public class PublicWebChromeClient {
    public static void onProgressChanged(View view, int progress, IWebViewCallback callback) {
        // callback must not be null.
        callback.changeProgress(progress);
    }

    /**
     * 以myCorDialog样式显示网页的alert
     */
    public static boolean onJsAlert(View view, String url, String message) {
        Activity activity = JyslSDK.getInstance().getActivity();
        // With no live Activity the alert is still reported as handled, so the engine shows
        // nothing at all.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        // Title and button text are fixed, and only the message comes from the page. Being
        // cancelable lets back dismiss the dialog.
        new AlertDialog.Builder(activity, ResourcesUtil.getStyleId(activity, "myCorDialog"))
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        // true tells the engine the alert is handled. This method never touches the page's
        // JsResult, so the calling client has to complete it.
        return true;
    }

    /**
     * 未处理prompt，由内核显示默认输入框
     */
    public static boolean onJsPrompt(View view, String url, String message, String defaultValue) {
        return false;
    }

    /**
     * 未开启多窗口，window.open在当前网页中打开，不创建新窗口
     */
    public static boolean onCreateWindow(View view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }
}
