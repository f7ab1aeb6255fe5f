/*
 * Shared by both web view kinds: load a url, reload it, return the View.
 */
package com.prilelor.plugin.web.impl;

import android.view.View;

/**
 * Describe:游戏网页视图(系统内核或X5内核)
 */
public interface IWebView {
    void requestUrl(String url);

    void againLoad();

    View getWebView();
}
