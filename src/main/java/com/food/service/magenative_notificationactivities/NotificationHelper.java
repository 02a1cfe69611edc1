/*
 * Builds and posts a notification for an intent. sendWithImage wraps the intent in a
 * PendingIntent, then either downloads the image and shows a big-picture notification or falls
 * back to a big-text one, and send is the entry point without an image. Both styles use the
 * "ModeStore" channel, the launcher icon, a bundled raw sound and a random id. Because of the
 * random id, separate messages usually stack rather than replace each other.
 */
package com.food.service.magenative_notificationactivities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import com.food.service.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.Random;

class NotificationHelper {

    /**
     * Supplies resources, the notification service and the PendingIntent. The sound that is played
     * directly uses MyApplication's context instead.
     */
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Blocks the calling thread for the whole download. It returns null on any IOException, and
     * BitmapFactory also yields null for data it cannot decode, so the caller must handle both
     * cases.
     */
    private Bitmap downloadBitmap(String imageURI){
        try {
            URL url = new URL(imageURI);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void send(String title, String message,Intent intent) {
        sendWithImage(title, message, intent,null);
    }

    /**
     * Plays the bundled raw "notification" sound through a Ringtone. Any failure, including a null
     * Ringtone, is caught and printed.
     */
    private void playNotificationSound() {

        try {
            Uri notification = Uri.parse("android.resource://" + MyApplication.getInstance().getApplicationContext().getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(MyApplication.getInstance().getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBigPictureNotification(Bitmap bitmap, NotificationCompat.Builder mBuilder, int icon, String title,
                                            String message, PendingIntent resultPendingIntent,
                                            Uri alarmSound) {


        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // Html.fromHtml strips markup for the expanded summary, while setContentText below shows
        // the message unchanged.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);


        Notification notification;
        notification = mBuilder.setSmallIcon(icon).setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(bigPictureStyle)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), icon))
                .setContentText(message)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Random random = new Random();
        int min = 1000;
        int max = 9997;

        // nextInt(8998) gives 0 to 8997, so ids fall between 1000 and 9997. Two notifications that
        // draw the same id replace each other.
        int notificationId = random.nextInt((max - min) + 1) + min;

        Objects.requireNonNull(notificationManager).notify(notificationId, notification);
    }

    private void showBigTextNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message, PendingIntent resultPendingIntent, Uri alarmSound) {


        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        Notification notification;
        notification = mBuilder.setSmallIcon(icon).setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(bigText)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), icon))
                .setContentText(message)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        Random random = new Random();
        int min = 1000;
        int max = 9998;
        // Here the span is 8999, which gives ids from 1000 to 9998.
        int notificationId = random.nextInt((max - min) + 1) + min;


        Objects.requireNonNull(notificationManager).notify(notificationId, notification);
    }

    public void sendWithImage(String title, String message, Intent intent,String imageURI){

        // A null or empty message posts nothing, whatever the title or image.
        if (TextUtils.isEmpty(message))
            return;

        // setFlags replaces any flags the caller set, leaving only FLAG_ACTIVITY_CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is the current time cast to int, so PendingIntents made in different
        // milliseconds stay distinct. FLAG_CANCEL_CURRENT cancels an existing matching
        // PendingIntent before the new one is made.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // This channel id must match the one that MyApplication creates on API 26 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "ModeStore");

        Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");


        if (!TextUtils.isEmpty(imageURI)) {
            // The image is fetched only if the string is longer than four characters and matches
            // Patterns.WEB_URL. Anything else falls back to big text.
            if (imageURI.length() > 4 && Patterns.WEB_URL.matcher(imageURI).matches()) {
                Bitmap bitmap = downloadBitmap(imageURI);
                // A failed or undecodable download also falls back to big text.
                if (bitmap != null) {
                    showBigPictureNotification(bitmap, builder,R.mipmap.ic_launcher, title, message, pendingIntent, notificationSound);
                } else {
                    showBigTextNotification(builder,R.mipmap.ic_launcher, title, message,  pendingIntent,notificationSound);
                }
            } else {
                showBigTextNotification(builder,R.mipmap.ic_launcher, title, message,  pendingIntent,notificationSound);
            }
        } else {
            showBigTextNotification(builder,R.mipmap.ic_launcher, title, message,  pendingIntent,notificationSound);
            // Only the path without an image plays the sound directly, in addition to the sound
            // set on the builder.
            playNotificationSound();
        }
    }
}
