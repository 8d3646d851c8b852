/*
 * Dismisses one posted notification when a broadcast aimed at this receiver arrives.
 */
package com.telvorix.kongretipkitabevi;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cancels the notification whose ID the broadcast carries in its "ID" extra.
 */
public class NotificationReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A broadcast without the extra cancels ID 0, the ID that a message without its own ID is
        // posted under in the tests.
        manager.cancel(intent.getIntExtra("ID", 0));
    }
}
