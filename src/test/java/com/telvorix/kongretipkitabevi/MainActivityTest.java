/*
 * Drives MainActivity under Robolectric through page loading, link routing, push token delivery,
 * the connectivity notice, the back key and the notification dialog. Each test launches through
 * launch, which starts Firebase first and keeps the controller for later lifecycle calls. Work
 * done on other threads, such as the token request or the image download, is awaited with waitFor,
 * which keeps idling the main looper so that results posted back get handled.
 */
package com.telvorix.kongretipkitabevi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @After
    public void stopFirebase() {
        // FirebaseApp keeps its instances in static state that outlives a test; clearing it lets
        // the next launch start a new default app.
        FirebaseApp.clearInstancesForTest();
    }

    /** Starts Firebase as its content provider does at the app's start, then the activity. */
    private MainActivity launch(Intent intent) {
        // The provider must run before the activity is built, or Firebase has no default app when
        // the activity asks for a token.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private static Intent notificationTap(String title, String message, String link, String image, String buttonText) {
        return new Intent().putExtra("atitle", title).putExtra("adesc", message).putExtra("alink", link)
                .putExtra("aimage", image).putExtra("btntext", buttonText);
    }

    /** Idles the main looper until the work of other threads is done, for at most ten seconds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of a 10 ms sleep set the limit; a condition already met skips the loop, and
        // on timeout the method returns without failing, leaving the test's own asserts to catch
        // it.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity's token request, which runs before this one on Firebase's init thread. */
    private static Task<String> awaitTokenRequest() throws InterruptedException {
        // getInstance needs the default app that launch started, so this is only called after
        // launching.
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        waitFor(task::isComplete);
        return task;
    }

    @Test
    public void opensLoginPage() {
        MainActivity activity = launch(null);

        assertEquals("https://www.kongrekitabevi.com/uye-girisi/?app=android", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, activity.webView.getSettings().getCacheMode());
        assertEquals(View.GONE, activity.eToken.getVisibility());
    }

    @Test
    public void shopLinksCarryTokenOtherLinksOpenElsewhere() {
        MainActivity activity = launch(null);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "http://kitap.kongrekitabevi.com/ara?q=kalp"));
        // No token has arrived in this test, so the appended value is the text null.
        assertEquals("http://kitap.kongrekitabevi.com/ara?q=kalp&android_token=null", shadowOf(activity.webView).getLastLoadedUrl());

        // A look-alike host that only begins with the shop's domain counts as outside, as does a
        // non-web scheme; both go to an ACTION_VIEW intent.
        for (String outside : new String[] {"https://kongrekitabevi.com.example.org/", "mailto:bilgi@kongrekitabevi.com"}) {
            assertTrue(client.shouldOverrideUrlLoading(activity.webView, outside));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(outside, started.getDataString());
        }
        // From here on, an intent that no activity resolves throws when started, so the next call
        // proves that a link no app handles is still consumed without an exception escaping.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "whatsapp://send?text=kitap"));
    }

    @Test
    public void pushTokenReachesFieldAndShopLinks() throws Exception {
        // Must come before launch, since the registrar is read when Firebase starts.
        TokenRegistrar.supply(RuntimeEnvironment.getApplication(), "token-42");
        MainActivity activity = launch(null);

        assertTrue(awaitTokenRequest().isSuccessful());
        assertEquals("token-42", activity.dToken);
        assertEquals("token-42", activity.eToken.getText().toString());
        // A URL that already has a query gets the token joined with an ampersand.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://www.kongrekitabevi.com/sepet/?app=android");
        assertEquals("https://www.kongrekitabevi.com/sepet/?app=android&android_token=token-42", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void failedTokenRequestLeavesTokenAsItWas() throws Exception {
        // No registrar is supplied here, so Robolectric has no token source and the request fails.
        MainActivity activity = launch(null);

        assertNotNull(awaitTokenRequest().getException());
        assertNull(activity.dToken);
        assertEquals("", activity.eToken.getText().toString());
    }

    /** The device's connection changes to the given network, or to none, and the system says so. */
    private static void connectionChanges(ConnectivityManager connectivity, NetworkInfo network) {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The system's connectivity action reaches the activity's registered receiver, and idling
        // the looper delivers it before the asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineNoticeFollowsConnectivity() {
        MainActivity activity = launch(null);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        connectionChanges(connectivity, null);
        assertEquals(View.VISIBLE, activity.notWifi.getVisibility());
        assertEquals(activity.getString(R.string.no_internet), activity.InfoTV.getText().toString());

        connectionChanges(connectivity, online);
        assertEquals(View.GONE, activity.notWifi.getVisibility());

        // Once the activity is destroyed its receiver must no longer react, so the notice stays
        // hidden after going offline.
        controller.destroy();
        connectionChanges(connectivity, null);
        assertEquals(View.GONE, activity.notWifi.getVisibility());
    }

    @Test
    public void backKeyWalksHistoryThenLeaves() {
        MainActivity activity = launch(null);
        // Two entries let the first back press go back and leave the second press nowhere to go.
        shadowOf(activity.webView).pushEntryToHistory(activity.webURL);
        shadowOf(activity.webView).pushEntryToHistory("https://www.kongrekitabevi.com/kitaplar?app=android");

        pressBack(activity);
        // Going back moves the shadow's history to one entry, so the next press cannot go back and
        // finishes the activity instead.
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void notificationTapOpensDialogWithDownloadedImage() throws Exception {
        MainActivity activity;
        // The server stays open only until the image has loaded; it is closed before the asserts.
        try (ImageServer server = new ImageServer()) {
            activity = launch(notificationTap("Yeni baskı", "Kardiyoloji atlası geldi", "www.kongrekitabevi.com/atlas",
                    server.url("/kapak.png"), "İncele"));
            // The lambda needs an effectively final copy, since activity is assigned inside the
            // try block.
            MainActivity shown = activity;
            waitFor(() -> shown.CImage.getDrawable() != null);
        }

        assertTrue(activity.dialog.isShowing());
        assertEquals("Yeni baskı", activity.CTitle.getText().toString());
        assertEquals("Kardiyoloji atlası geldi", activity.CMessage.getText().toString());
        assertEquals("İncele", activity.linkButton.getText().toString());
        assertEquals(View.VISIBLE, activity.linkButton.getVisibility());
        // Matching WIDTH, 3 pixels, shows the bitmap was decoded from the server's PNG.
        assertEquals(ImageServer.WIDTH, ((BitmapDrawable) activity.CImage.getDrawable()).getBitmap().getWidth());
        // The progress dialog shown during the download must be gone once the image is set.
        assertFalse(activity.progressDialog.isShowing());

        activity.cancelButton.performClick();
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void emptyDialogFieldsHideTheirViews() {
        MainActivity activity = launch(notificationTap("", "", "", "", "İncele"));

        assertTrue(activity.dialog.isShowing());
        assertEquals(View.GONE, activity.CTitle.getVisibility());
        assertEquals(View.GONE, activity.CMessage.getVisibility());
        assertEquals(View.GONE, activity.linkButton.getVisibility());
        // An empty image keeps its space with INVISIBLE, while the other empty views collapse with
        // GONE.
        assertEquals(View.INVISIBLE, activity.CImage.getVisibility());
    }

    @Test
    public void dialogLinkOpensShopPageOrAnotherApp() {
        MainActivity activity = launch(notificationTap("Kampanya", "", "www.kongrekitabevi.com/kitap", "", "Git"));

        // A link with no scheme on the shop's host is loaded in the WebView with https prefixed,
        // and the dialog closes.
        activity.linkButton.performClick();
        assertEquals("https://www.kongrekitabevi.com/kitap", shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(activity.dialog.isShowing());

        // CustomAlert can be called directly to reuse the dialog; a link to any other host gets
        // the same prefix but leaves the app.
        activity.CustomAlert("Kampanya", "", "example.org/kitap", "", "Git");
        activity.linkButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/kitap", started.getDataString());

        // A null link hides the button instead of failing.
        activity.CustomAlert("Kampanya", "", null, "", "Git");
        assertEquals(View.GONE, activity.linkButton.getVisibility());
    }

    @Test
    public void newIntentReplacesShownDialog() {
        MainActivity activity = launch(notificationTap("Eski", "Eski mesaj", "www.kongrekitabevi.com", "", "Aç"));
        AlertDialog first = activity.dialog;

        // The new intent uses the keys title, body, link and image rather than the a-prefixed
        // ones, and the dialog built from them must replace the first one.
        controller.newIntent(new Intent().putExtra("title", "Yeni").putExtra("body", "Yeni mesaj")
                .putExtra("link", "www.kongrekitabevi.com/yeni").putExtra("image", "").putExtra("btntext", "Gör"));

        assertFalse(first.isShowing());
        assertTrue(activity.dialog.isShowing());
        assertEquals("Yeni", activity.CTitle.getText().toString());
        assertEquals("Yeni mesaj", activity.CMessage.getText().toString());
        assertEquals("Gör", activity.linkButton.getText().toString());
    }
}
