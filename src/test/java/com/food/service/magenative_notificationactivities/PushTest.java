/*
 * Feeds crafted messages to the app's Firebase messaging service and inspects the notifications it
 * posts through Robolectric's shadow NotificationManager. Each message carries a title, a message,
 * an image and a link type and id. The tests check the channel, the style (picture or big text)
 * and the intent a tap would start for each link type. push clears earlier notifications first, so
 * the last one posted belongs to the message just sent, or none was posted. A separate test runs a
 * token refresh and checks the topic subscription and the registration log.
 */
package com.food.service.magenative_notificationactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.food.service.AppDriver;
import com.food.service.ced_mageNative_activity.Ced_ProductListing;
import com.food.service.ced_mageNative_activity.Ced_ProductView;
import com.food.service.ced_mageNative_activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final AppDriver.Store server = new AppDriver.Store();

    @Before
    public void setUp() throws Exception {
        // The app is launched before every test, so the services run against a started app.
        AppDriver.launch();
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification push(String message, String image, String type, String id) {
        // Clearing first keeps an earlier push's notification from being returned when this
        // message posts nothing, which pushWithoutMessagePostsNothing relies on.
        manager().cancelAll();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Sale");
        data.put("message", message);
        data.put("image", image);
        data.put("link_type", type);
        data.put("link_id", id);
        Robolectric.buildService(MageNative_MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("news", data, null));
        List<Notification> all = shadowOf(manager()).getAllNotifications();
        // Returns the most recent notification, or null when the service posted none.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static Intent tap(Notification n) {
        // The pending intent's saved intent is what a tap on the notification would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void tokenRefreshSubscribesToNewsAndRegistersDevice() {
        // The device gets a fixed ANDROID_ID before the refresh, so registration has an id to
        // send.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Robolectric.buildService(MageNative_MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        AppDriver.settle();
        assertTrue(FirebaseMessaging.getInstance().topics.contains("news"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("subscribeToPushService");
        // Only the newest log under the tag is checked, so earlier entries (such as retries) don't
        // matter.
        assertTrue(logs.get(logs.size() - 1).msg.contains("Success: Device registered."));
    }

    @Test
    public void productPushShowsPictureOnChannelAndOpensProduct() {
        // The image is on the local store port; a picture in the extras shows it was fetched and
        // used.
        Notification n = push("Phones half price", "http://127.0.0.1:8791/image/sale.png", "product", "101");
        assertEquals("ModeStore", n.getChannelId());
        assertNotNull(manager().getNotificationChannel("ModeStore"));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = tap(n);
        assertEquals(Ced_ProductView.class.getName(), open.getComponent().getClassName());
        assertTrue(AppDriver.screen(AppDriver.start(Ced_ProductView.class, open)).contains("Phone X"));
    }

    @Test
    public void categoryAndStaticPushesShowBigTextAndOpenTheirScreens() {
        // The test expects an image that is not fetched to leave the message as big text instead
        // of a picture.
        Notification n = push("New phones", "http://127.0.0.1:8791/missing", "category", "3");
        assertEquals("New phones", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Ced_ProductListing.class.getName(), tap(n).getComponent().getClassName());
        assertEquals("3", tap(n).getStringExtra("cat_id"));
        // For a "static" link the id is a whole address, and the tap intent carries it as the
        // "link" extra.
        n = push("About us", "", "static", "http://127.0.0.1:8791/index.php?route=information/about");
        assertNotNull(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        assertEquals("http://127.0.0.1:8791/index.php?route=information/about", tap(n).getStringExtra("link"));
    }

    @Test
    public void pushWithoutLinkShowsAndOpensApp() {
        // With no link type or id, a tap opens MainActivity.
        Notification n = push("Weekend sale", "", null, null);
        assertEquals(MainActivity.class.getName(), tap(n).getComponent().getClassName());
    }

    @Test
    public void pushWithoutMessagePostsNothing() {
        // An empty message must post nothing, so push returns null.
        assertEquals(null, push("", "", "product", "101"));
    }
}
