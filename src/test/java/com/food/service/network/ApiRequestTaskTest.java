/*
 * Exercises ApiRequestTask over real HTTP. The first test serves a local HttpServer on a free
 * port, records the query and body it receives and checks that the reply text reaches the
 * callback. The second points the task at the app's base_url with a saved key and expects an error
 * dialog, with the callback never called. In both, execute(...).get() waits for the background
 * work, and idling the main looper then runs what it posted back.
 */
package com.food.service.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.food.service.AppDriver;
import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTaskTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    @Test
    public void postReachesServerAndReplyReachesCallback() throws Exception {
        // One-slot arrays let the lambdas store what they see, since locals they capture must be
        // final.
        final String[] request = new String[1];
        final Object[] reply = new Object[1];
        // Port 0 lets the system pick a free port, read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The query and body are joined by a space, so one string shows both.
            request[0] = exchange.getRequestURI().getQuery() + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            byte[] body = "{\"success\":true}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            HashMap<String, String> params = new HashMap<>();
            params.put("email", "a@b.c");
            new ApiRequestTask(result -> reply[0] = result, activity, "POST", params)
                    .execute("http://127.0.0.1:" + server.getAddress().getPort() + "/index.php?route=magenative/forgot/password").get();
            // The callback runs on the main thread, so the looper is idled before reply is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("route=magenative/forgot/password&api_token= email=a%40b.c", request[0]);
            assertEquals("{\"success\":true}", reply[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rejectedTokenEndsInErrorDialogNotEmptyReply() throws Exception {
        final Object[] reply = new Object[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The saved credentials are the ones the task presents; the test expects the server to
        // reject this key.
        new SettingsStore(activity).saveCredentials("shopapp", "old-key");
        new ApiRequestTask(result -> reply[0] = result, activity)
                .execute(activity.getString(R.string.base_url) + "magenative/home").get();
        shadowOf(Looper.getMainLooper()).idle();
        // A rejected token must not reach the callback as an empty reply, so reply stays null.
        assertNull(reply[0]);
        // The dialog shows its text in the R.id.cart view; the rejection arrives with HTTP code
        // 200.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cart)).getText().toString().contains("HTTP CODE: 200"));
    }
}
