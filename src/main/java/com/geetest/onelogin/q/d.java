/*
 * Node types. value is the number sent as Message.what, and GET_OP_CONFIG is 1.
 */
package com.geetest.onelogin.q;

/**
 * 节点类型
 */
public enum d {
    GET_OP_CONFIG(1);

    public final int value;

    d(int value) {
        this.value = value;
    }
}
