/*
 * A single lifecycle listener that writes each activity event to the SDK debug log as the class
 * name plus an event word. b(Application) registers it at most once, guarded by a flag under the
 * instance lock, so repeated SDK starts do not double the log lines. All output depends on d's
 * level being above 0.
 */
package com.geetest.onelogin.j;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.geetest.onelogin.u.d;

/**
 * Activity生命周期记录到调试日志
 */
public class a implements Application.ActivityLifecycleCallbacks {
    private static final a INSTANCE = new a();
    /**
     * Set after the first registration and never cleared.
     */
    private boolean registered;

    public static a b() {
        return INSTANCE;
    }

    /**
     * synchronized, so two threads starting at once cannot both register.
     */
    public synchronized void b(Application application) {
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    /**
     * Example: when ExampleActivity is created, this logs com.prilelor.example.ExampleActivity
     * created.
     */
    private static void a(Activity activity, String event) {
        d.a(activity.getClass().getName() + " " + event);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        a(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        a(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        a(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        a(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        a(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        a(activity, "saveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        a(activity, "destroyed");
    }
}
