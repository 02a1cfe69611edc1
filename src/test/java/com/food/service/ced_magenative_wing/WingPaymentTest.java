package com.food.service.ced_magenative_wing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.food.service.AppDriver;
import com.food.service.ced_mageNative_activity.Ced_HomePage;
import com.food.service.storage.SettingsStore;
import com.rennovia.paymentsdk.PaymentActivity;
import com.rennovia.paymentsdk.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import payment.WingServer;

@RunWith(RobolectricTestRunner.class)
public class WingPaymentTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();
    private WingServer wing;

    @Before
    public void up() throws Exception {
        wing = WingServer.start(8792);
    }

    @After
    public void down() {
        wing.stop();
    }

    private static JSONObject call(String route, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8791/index.php?route=magenative/" + route + "&api_token=" + token).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        assertTrue(route + reply, reply.getBoolean("success"));
        return reply;
    }

    /** Places a Wing order for the demo customer under a token that the app then uses; pays it through the Wing screens. */
    private String payOrder() throws Exception {
        String token = call("fetchToken", "key=k3y-7f2c9a-local&username=shopapp", "").getString("api_token");
        call("customer/login", "email=demo%40shop.example&password=demo123", token);
        call("cart/add", "product_id=204&quantity=1", token);
        call("shipping/address", "address_id=1", token);
        call("payment/address", "address_id=1", token);
        call("shipping/method", "code=flat.flat", token);
        call("payment/method", "code=wing_pay", token);
        JSONObject order = call("order/add", "", token);
        new SettingsStore(RuntimeEnvironment.getApplication()).saveToken(token, "");
        Activity host = AppDriver.start(Wing_Payments.class, new Intent(RuntimeEnvironment.getApplication(), Wing_Payments.class)
                .putExtra("extra_amount", order.getString("total")).putExtra("order_id", order.getString("order_id")));
        Intent request = AppDriver.nextStarted();
        PaymentActivity pay = AppDriver.start(PaymentActivity.class, request);
        ((ListView) pay.findViewById(R.id.list)).performItemClick(null, 0, 0);
        AppDriver.settle();
        EditText account = pay.findViewById(R.id.etAccountNo), year = pay.findViewById(R.id.etYearofBirth);
        pay.findViewById(R.id.btnNextWingCard).performClick();
        assertEquals("Please enter your account no!", account.getError().toString());
        account.setText("100200300400");
        pay.findViewById(R.id.btnNextWingCard).performClick();
        assertEquals("Please enter your birth year!", year.getError().toString());
        year.setText("1990");
        pay.findViewById(R.id.btnNextWingCard).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.screen(pay), AppDriver.screen(pay).contains("Name: Sok Dara\nAccount: 100200300400\nAmount: " + order.getString("total")));
        pay.findViewById(R.id.btnWingPayNow).performClick();
        AppDriver.settle();
        assertTrue(pay.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        AppDriver.settle();
        return order.getString("order_id");
    }

    @Test
    public void unpaidOrderIsNotConfirmed() throws Exception {
        String id = payOrder();
        assertTrue(ShadowToast.showedToast("Payment declined"));
        assertEquals("Payment for order #" + id + " has not been received.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderIsConfirmed() throws Exception {
        WingServer.setPaying(true);
        String id = payOrder();
        assertEquals("Thank you! Your order #" + id + " has been confirmed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Ced_HomePage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }
}
