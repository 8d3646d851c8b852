/*
 * Posts notifications through MyFirebaseMessagingService and inspects them through the
 * notification manager's shadow. Before each test Firebase's init provider runs, a local
 * ImageServer starts to serve the notification image, and the service is created; after each test
 * the server is stopped and Firebase's static instances are cleared. Messages are built from plain
 * key and value pairs by message, with notificationMessage adding the notification keys, an ID and
 * the image URL.
 */
package com.telvorix.kongretipkitabevi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/** A test's own call to onMessageReceived stands in for Google's push server delivering a message. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initializers run per test instance, after Robolectric has set up that test's
     * application.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    private ImageServer server;
    private MyFirebaseMessagingService service;

    @Before
    public void start() throws Exception {
        // Runs before the service is created, as the provider does at app start before any
        // service.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        server = new ImageServer();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @After
    public void stop() {
        server.close();
        FirebaseApp.clearInstancesForTest();
    }

    /** A message as the push server sends it: key and value pairs; gcm.n.* keys make a notification message. */
    private static RemoteMessage message(String... entries) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "100000000000");
        // Entries are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < entries.length; i += 2) {
            bundle.putString(entries[i], entries[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private RemoteMessage notificationMessage(String id, String title, String... data) {
        // Extra data pairs are appended after these fixed keys, so a test can add link, btntext or
        // click_action.
        List<String> entries = new ArrayList<>(List.of("gcm.n.e", "1", "gcm.n.title", title,
                "gcm.n.body", "Tüm tıp kitaplarında indirim", "gcm.n.image", server.url("/kapak.png"), "notificationID", id));
        entries.addAll(List.of(data));
        return message(entries.toArray(new String[0]));
    }

    @Test
    public void notificationMessagePostsNotificationThatOpensDialog() {
        service.onMessageReceived(notificationMessage("7", "Yeni kitaplar", "link", "www.kongrekitabevi.com/yeni", "btntext", "İncele"));

        // The notificationID value 7 becomes the posted notification's ID.
        Notification posted = notifications.getNotification(7);
        assertEquals(app.getString(R.string.channelName),
                app.getSystemService(NotificationManager.class).getNotificationChannel(posted.getChannelId()).getName());
        assertEquals("Yeni kitaplar", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tüm tıp kitaplarında indirim", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_notification, posted.getSmallIcon().getResId());
        assertEquals(Color.RED, posted.color);
        // The large icon was downloaded from the ImageServer, and its width of 3 proves that.
        assertEquals(ImageServer.WIDTH, ((BitmapDrawable) posted.getLargeIcon().loadDrawable(app)).getBitmap().getWidth());

        // The tap intent carries the message's fields under the extra keys MainActivity reads to
        // build its dialog.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("www.kongrekitabevi.com/yeni", tap.getStringExtra("alink"));
        assertEquals(server.url("/kapak.png"), tap.getStringExtra("aimage"));
        assertEquals("Yeni kitaplar", tap.getStringExtra("atitle"));
        assertEquals("Tüm tıp kitaplarında indirim", tap.getStringExtra("adesc"));
        assertEquals("İncele", tap.getStringExtra("btntext"));

        // A second message with ID 7 replaces the first, and a message with no gcm.n keys posts
        // nothing, so one notification remains.
        service.onMessageReceived(notificationMessage("7", "Güncel liste"));
        service.onMessageReceived(message("link", "www.kongrekitabevi.com"));
        assertEquals(1, notifications.size());
        assertEquals("Güncel liste", notifications.getNotification(7).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Without notificationID the notification is posted under ID 0.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Duyuru"));
        assertEquals("Duyuru", notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void clickActionStartsNamedActivityInNewTask() {
        // A data message naming an activity in click_action starts it; NEW_TASK is required
        // because a service has no task of its own.
        service.onMessageReceived(message("click_action", MainActivity.class.getName()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A class name that does not exist starts nothing, yet the notification is still posted.
        service.onMessageReceived(notificationMessage("3", "Duyuru", "click_action", "com.telvorix.kongretipkitabevi.Yok"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, notifications.size());
    }

    @Test
    public void imageThatCannotBeFetchedGivesNull() {
        // The server answers 404 for this path, and the method returns null instead of throwing.
        assertNull(MyFirebaseMessagingService.getBitmapFromURL(server.url("/yok.png")));
    }

    @Test
    public void broadcastWithIdCancelsThatNotification() {
        service.onMessageReceived(notificationMessage("7", "Yeni kitaplar"));
        service.onMessageReceived(notificationMessage("8", "Kongre takvimi"));

        // An explicit intent to NotificationReciever; idling the main looper delivers the
        // broadcast.
        app.sendBroadcast(new Intent(app, NotificationReciever.class).putExtra("ID", 7));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(notifications.getNotification(7));
        assertEquals(1, notifications.size());
    }
}
