/*
 * Reacts to connectivity broadcasts by asking the system for the active network and toggling the
 * activity's offline notice, so the notice always matches the latest broadcast rather than any
 * stored state.
 */
package com.telvorix.kongretipkitabevi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

/**
 * Registered by MainActivity for connectivity changes. Shows the activity's notwifi view while the
 * device has no connected network and hides it once the device is back online.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public NetworkChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null, and a network that exists but is still connecting also
        // counts as offline.
        boolean online = network != null && network.isConnected();
        activity.notWifi.setVisibility(online ? View.GONE : View.VISIBLE);
    }
}
