/*
 * Receives Firebase Cloud Messaging messages and turns those with a notification payload into a
 * system notification whose tap opens MainActivity. onMessageReceived first starts any activity
 * named by a click_action data entry through ClickActionHelper, then stops for messages without a
 * notification payload. Otherwise sendNotification puts the title, body, link, image URL and
 * button text into the intent extras that MainActivity.onCreate reads for its dialog. It wraps
 * that intent in a PendingIntent and posts the notification under notificationID. getBitmapFromURL
 * downloads the large icon synchronously before the notification is posted.
 */
package com.telvorix.kongretipkitabevi;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String noteType;
    String imageUrl;
    String noteTitle, noteMessage;
    NotificationCompat.Builder builder;
    EditText eToken;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d("onMessageReceived", remoteMessage.getFrom());

        Map<String, String> data = remoteMessage.getData();

        // Runs for every message that carries click_action, before and independently of any
        // notification; ClickActionHelper returns without starting anything when the name is not
        // an activity of this app.
        if (data.containsKey("click_action")) {
            String action = data.get("click_action");
            ClickActionHelper.startActivity(action, null, this);
        }

        if (remoteMessage.getData().size() > 0) {
            Log.d("onMessageReceived", remoteMessage.getData().toString());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("onMessageReceived", String.valueOf(remoteMessage.getNotification().getBody()));
        } else {
            // Data-only messages carry no notification to show
            return;
        }

        // A message without an image URL gets no image; one without a "notificationID" data entry
        // takes ID 0. A notificationID that is not an integer throws NumberFormatException.
        sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getImageUrl(),
                data.get("link"),data.get("btntext"),data.containsKey("notificationID") ? Integer.parseInt(data.get("notificationID")) : 0);
    }

    // Bildirim gönderme yöntemi
  private void sendNotification(String atitle, String adesc, Uri aimage, String alink, String abtnText, int notificationID) {

      String channelId = getString(R.string.channelId);
      String channelName = getString(R.string.channelName);
      // A null image URL becomes an empty string, which gives a null large icon below and which
      // MainActivity treats as no image.
      String image = aimage == null ? "" : aimage.toString();

      Intent intent = new Intent(this, MainActivity.class);
      // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and clears its existing
      // activities, so on tap onCreate reads these extras.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

      Bundle bundle = new Bundle();
      bundle.putString("id", "Android");
      bundle.putString("link2", "Android2");

      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // These keys match the ones MainActivity.onCreate passes to CustomAlert.
      intent.putExtra("alink", alink);
      intent.putExtra("aimage", image);
      intent.putExtra("atitle", atitle);
      intent.putExtra("adesc", adesc);
      intent.putExtra("btntext", abtnText);
      intent.putExtras(bundle);

      PendingIntent pendingIntent;

      // notificationID doubles as the request code, so different IDs get separate PendingIntents,
      // while FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same ID; Android
      // requires a mutability flag such as FLAG_IMMUTABLE from API 31. For example, two messages
      // without notificationID both use ID 0, so the second replaces the first notification and
      // its tap extras.
      pendingIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      Intent broadcastIntent = new Intent(getBaseContext(), NotificationReciever.class);
      broadcastIntent.putExtra("ID", 0);

      PendingIntent.getBroadcast(getBaseContext(),0, broadcastIntent, PendingIntent.FLAG_IMMUTABLE);

      Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      builder = new NotificationCompat.Builder(this, channelId);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // Create the NotificationChannel, but only on API 26+ because
          // the NotificationChannel class is new and not in the support library
          NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
          // Creating a channel whose ID already exists does not add a second one, so repeating
          // this for each message still leaves one channel.
          manager.createNotificationChannel(channel);
      }

      builder.setSmallIcon(R.drawable.ic_stat_notification)
              .setAutoCancel(true)
              .setContentTitle(atitle)
              .setStyle(new NotificationCompat.BigTextStyle().bigText(adesc))
              .setContentText(adesc)
              .setColor(Color.RED)
              .setLargeIcon(getBitmapFromURL(image))
              .setContentIntent(pendingIntent)
        .setSound(defaultSoundUri);
      // Posting with an ID that is already shown replaces that notification instead of adding
      // another.
      manager.notify(notificationID, builder.build());
      builder.setContentIntent(pendingIntent);
  }

    /**
     * Returns null on any exception, including the MalformedURLException that new URL throws for
     * the empty string sendNotification passes when there is no image. decodeStream also returns
     * null for data that is not an image, and setLargeIcon accepts null.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            Log.d("getBitmapFromURL", e.toString());
            return null;
        }
    }
}
