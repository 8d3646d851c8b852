/*
 * Starts Firebase's init provider by hand, resolves the launch intent through the package manager
 * and runs the activity through its start-up lifecycle. It then reads the WebView's last URL and
 * the notwifi view's visibility from Robolectric shadows. Firebase instances are cleared at the
 * end so that a later run in the same process starts afresh.
 */
package com.telvorix.kongretipkitabevi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, not a test: launches the launcher activity of the manifest
 * as the launcher does and prints what it shows. Run it with {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        // The host's part that Robolectric lacks: it creates no manifest content providers.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launcher entry; a missing entry leaves intent null,
        // and a class that is not an Activity makes asSubclass throw.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume with the launch intent, as a launcher start would.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("Started " + launcher.getSimpleName() + ", titled " + activity.getTitle());
        System.out.println("The WebView loaded " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Offline notice shown: " + (activity.findViewById(R.id.notwifi).getVisibility() == View.VISIBLE));
        FirebaseApp.clearInstancesForTest();
    }
}
