/*
 * Receives a request's status, the raw reply text and the parsed response, in that order.
 */
package com.geetest.onelogin.p;

/**
 * 请求回调
 *
 * @param <T> 解析后的应答
 */
public interface c<T> {
    void a(int status, String result, T response);
}
