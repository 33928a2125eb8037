/*
 * Finishes the activity passed to its constructor whenever the broadcast it is registered for
 * arrives. The action and the extras are not checked.
 */
package com.evnotra.freezing.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到关闭广播时结束所属的页面
 */
public class CloseActivityBrodcast extends BroadcastReceiver {

    private Activity activity;

    public CloseActivityBrodcast(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on every delivery. Registering and unregistering the receiver is left to its owner.
        activity.finish();
    }
}
