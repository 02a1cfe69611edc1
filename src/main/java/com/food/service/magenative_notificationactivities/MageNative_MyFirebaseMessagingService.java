/*
 * Turns incoming push messages into notifications that open a screen when tapped.
 * onMessageReceived reads title, message, image, link_type and link_id from the data payload and
 * picks the screen to open from link_type. It then passes the intent to NotificationHelper, using
 * the image variant only when an image value is present. The message's notification block is only
 * logged, never shown.
 */
package com.food.service.magenative_notificationactivities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.food.service.ced_mageNative_activity.Ced_ProductListing;
import com.food.service.ced_mageNative_activity.Ced_ProductView;
import com.food.service.ced_mageNative_activity.Ced_Weblink;
import com.food.service.ced_mageNative_activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class MageNative_MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Replaced with a new helper on every message, so no state carries over between messages.
     */
    private NotificationHelper notificationHelper;

    private void showNotification(Context context, String title, String message, Intent intent) {
        notificationHelper = new NotificationHelper(context);
        // NotificationHelper.sendWithImage later calls setFlags on the same intent, which replaces
        // these flags with FLAG_ACTIVITY_CLEAR_TOP alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.send(title, message, intent);
    }

    private void showNotificationWithImage(Context context, String title, String message, Intent intent, String imageURI) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.sendWithImage(title, message, intent, imageURI);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //Displaying data in log
        Log.d("FirebaseMessageService", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d("Notification_data", "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("Notification_data", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d("Notification_data", "Array" + remoteMessage.getNotification().getBody());
        }

        Log.i("notification_test", remoteMessage.getData().toString());

        // All displayed fields come from the data map. A missing "message" leaves body null, and
        // NotificationHelper then posts nothing.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("message");
        String image = remoteMessage.getData().get("image");


        String type = remoteMessage.getData().get("link_type");
        String id = remoteMessage.getData().get("link_id");


        Intent intent = null;
        // A missing link_type maps to "", because a switch on a null String throws. Every branch
        // assigns intent, so requireNonNull below never fails.
        switch (type == null ? "" : type) {
            case "product":
                intent = new Intent(getApplicationContext(), Ced_ProductView.class);
                // link_id is passed as the product id here; the category and static branches put
                // the same value under cat_id and link.
                intent.putExtra("product_id", id);
                intent.putExtra("fromnotification", "true");
                break;
            case "category":
                intent = new Intent(getApplicationContext(), Ced_ProductListing.class);
                intent.putExtra("cat_id", id);
                intent.putExtra("fromnotification", "true");
                break;
            case "static":
                intent = new Intent(getApplicationContext(), Ced_Weblink.class);
                intent.putExtra("link", id);
                intent.putExtra("fromnotification", "true");
                break;
            default:
                // A push with no link, or a link type not listed above, opens the app.
                intent = new Intent(getApplicationContext(), MainActivity.class);
                break;
        }
        // An empty or missing image takes the plain path, which also plays the notification sound
        // directly.
        if (TextUtils.isEmpty(image)) {

            showNotification(
                    getApplicationContext(),
                    title,
                    body,
                    Objects.requireNonNull(intent)
            );


        } else {


            showNotificationWithImage(
                    getApplicationContext(),
                    title,
                    body,
                    Objects.requireNonNull(intent), image);
        }
    }
}
