package com.telvorix.kongretipkitabevi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ClickActionHelper {
    /**
     * Called by the messaging service with null extras for each message that carries a
     * click_action.
     */
    public static void startActivity(String clickAction, Bundle extras, Context context) {
        // click_action names the activity class; a service starts it, so in a new task.
        Intent intent = new Intent().setClassName(context, clickAction).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            context.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // click_action names no activity of this app
            return;
        }
        context.startActivity(intent);
    }
}
