/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications and keeps the device
 * subscribed to a topic. onMessageReceived picks one of two paths. A message with a data map goes
 * to dataNotification, after first downloading an optional picture through getBitmapFromUrl. A
 * message with only a notification part goes to normalNotification. Both builders post on a
 * channel whose id is the app_name string, creating it first on Android O and later. They use the
 * current time as the PendingIntent request code and the notification id. onNewToken re-subscribes
 * to Constants.FIREBASE_TOPIC each time the token changes.
 */
package com.zalsavel.trumpet.FCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.zalsavel.trumpet.AppComponents.HomeActivity;
import com.zalsavel.trumpet.AppComponents.SplashActivity;
import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Utilities.Constants;
import com.zalsavel.trumpet.Utilities.Utilities;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MessagingService extends FirebaseMessagingService {
    public MessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // When a message has both a data map and a notification part, only the data map is used. A
        // non-empty "image" value makes the method block until the picture is downloaded. A failed
        // download yields null, so the notification falls back to plain text.
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            if(remoteMessage.getData().get("image") != null && !remoteMessage.getData().get("image").isEmpty()) {
               dataNotification(remoteMessage.getData(), getBitmapFromUrl(remoteMessage.getData().get("image")));
            } else {
                dataNotification(remoteMessage.getData(), null);
            }
        } else if(remoteMessage.getNotification() != null){
            // A message with neither a data map nor a notification part posts nothing.
            normalNotification(remoteMessage.getNotification());
        }
    }

    private void normalNotification(RemoteMessage.Notification message){
        Intent intent;
        // A static flag shared through Constants chooses the target: HomeActivity while the app is
        // running, SplashActivity otherwise.
        if(Constants.isAppRunning)
            intent = new Intent(this, HomeActivity.class);
        else
            intent = new Intent(this, SplashActivity.class);
        // The action string and request code both come from the clock, so this PendingIntent never
        // matches an earlier one and reuses its extras. FLAG_ONE_SHOT lets it fire once. Casting
        // the millisecond long to int keeps only the low 32 bits, so the code may be negative.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(), intent.setAction(Long.toString(System.currentTimeMillis())),
                PendingIntent.FLAG_ONE_SHOT);

        // The channel id must equal the id of the channel created below, or the notification has
        // no channel on Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name));
        // A null or empty title is replaced by the app name.
        notificationBuilder.setContentTitle(message.getTitle() != null && !message.getTitle().isEmpty() ? message.getTitle() : getString(R.string.app_name));
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getBody()));
        notificationBuilder.setContentText(message.getBody());
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setPriority(4);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.mipmap.ic_stat_cello_logo);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.cello_logo));
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the channel on every notification is harmless, because Android keeps an
        // existing channel with the same id.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(channel);
        }
        // A time-based id stops each notification from replacing the last one. Two messages in the
        // same millisecond would share an id.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
    }

    /**
     * Reads the keys "dp_id", "dp_type", "title" and "message" from the payload. The first three
     * travel as extras to HomeActivity. "message" becomes the body text.
     */
    private void dataNotification(Map<String,String> payload, Bitmap image){

        try {

            // A missing dp_id or dp_type becomes an empty string, so HomeActivity always receives
            // both extras. The "title" extra may still be null.
            String dpId = payload.containsKey("dp_id") ? payload.get("dp_id") : "";
            String dpType = payload.containsKey("dp_type") ? payload.get("dp_type") : "";

            Intent intent = new Intent(this, HomeActivity.class).putExtra("dp_id",dpId)
                    .putExtra("dp_type",dpType)
                    .putExtra("title", payload.get("title"))
                    .setAction(Long.toString(System.currentTimeMillis()));

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name));
            notificationBuilder.setContentTitle(payload.get("title"));
            notificationBuilder.setContentText(payload.get("message"));
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            notificationBuilder.setPriority(4);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.cello_logo));
            notificationBuilder.setSmallIcon(R.mipmap.ic_stat_cello_logo);
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            notificationBuilder.setContentIntent(pendingIntent);
            // With a downloaded image, the expanded view shows the picture with the message as its
            // summary. Otherwise it shows the full message text.
            if(image != null)
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(payload.get("message")));
            else
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(payload.get("message")));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
            // Receivers registered in-process for "notification_rec" learn that a notification was
            // posted. This runs only if every earlier step succeeded.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("notification_rec"));
        } catch (Exception e){
            // Any failure is only logged, so the message is dropped without a notification or
            // broadcast.
            e.printStackTrace();
        }
    }

    /**
     * Returns null on a malformed URL, a network error, or a non-HTTP scheme, where the cast fails
     * and the exception is caught. Null also comes from data BitmapFactory cannot decode. The
     * finally block closes the stream and connection even when decoding throws.
     */
    public Bitmap getBitmapFromUrl(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Utilities.ShowMessages(token + "---------------------");
        FirebaseMessaging.getInstance().subscribeToTopic(Constants.FIREBASE_TOPIC);
    }
}
