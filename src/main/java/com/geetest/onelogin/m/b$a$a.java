package com.geetest.onelogin.m;

class b$a$a implements Runnable {
    final b$a callback;

    b$a$a(b$a callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.node.b_3 = true;
        callback.node.d(callback.context);
    }

}
