/*
 * Callbacks through which the shared web clients report page start, finish, load errors and
 * progress.
 */
package com.prilelor.plugin.web;

/**
 * Describe:网页加载回调，由游戏实现
 */
public interface IWebViewCallback {
    void onPageStarted(String url);

    void onPageFinished(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void changeProgress(int progress);
}
