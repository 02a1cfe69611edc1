package com.food.service.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTaskTest {

    @Test
    public void postReachesServerAndReplyReachesCallback() throws Exception {
        final String[] request = new String[1];
        final Object[] reply = new Object[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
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
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("route=magenative/forgot/password&api_token= email=a%40b.c", request[0]);
            assertEquals("{\"success\":true}", reply[0]);
        } finally {
            server.stop(0);
        }
    }
}
