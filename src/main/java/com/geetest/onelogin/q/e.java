/*
 * Node states whose value matches their ordinal, so e.values()[value] maps a number back to its
 * state.
 */
package com.geetest.onelogin.q;

/**
 * 节点状态
 */
public enum e {
    EMPTY(0), RUNNING(1), SUCCESS(2), FAILURE(3);

    public final int value;

    e(int value) {
        this.value = value;
    }
}
