/*
 * Pays a checkout order through the payment SDK's Wing screens against WingServer, which is
 * started on port 8792 before each test and stopped after it. payOrder reuses
 * PaymentTest.placeOrder to reach the Wing host screen. It starts the SDK's PaymentActivity with
 * the intent the host sent, fills the account form and confirms. It then hands the SDK's result
 * back to the host by hand. The two tests differ only in whether WingServer is set to pay, which
 * decides the toast the host shows.
 */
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
import com.food.service.ced_magenative_checkout.PaymentTest;
import com.rennovia.paymentsdk.PaymentActivity;
import com.rennovia.paymentsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        // stop() also sets paying back to false, so a test that does not call setPaying sees
        // declined payments.
        wing.stop();
    }

    /** Places a Wing order for the demo customer through the checkout; pays it through the Wing screens. */
    private String payOrder() throws Exception {
        Activity host = PaymentTest.placeOrder("wing_pay");
        assertEquals(Wing_Payments.class, host.getClass());
        // Robolectric records the host's start of the SDK screen without running it, so the test
        // starts PaymentActivity itself with that same intent.
        Intent request = AppDriver.nextStarted();
        PaymentActivity pay = AppDriver.start(PaymentActivity.class, request);
        ((ListView) pay.findViewById(R.id.list)).performItemClick(null, 0, 0);
        AppDriver.settle();
        EditText account = pay.findViewById(R.id.etAccountNo), year = pay.findViewById(R.id.etYearofBirth);
        // Validation goes in order: an empty account is flagged first, and the year is only
        // checked once an account is given.
        pay.findViewById(R.id.btnNextWingCard).performClick();
        assertEquals("Please enter your account no!", account.getError().toString());
        // The account and year must match an entry WingServer knows (100200300400 with 1990), or
        // its validate call answers "Account not found".
        account.setText("100200300400");
        pay.findViewById(R.id.btnNextWingCard).performClick();
        assertEquals("Please enter your birth year!", year.getError().toString());
        year.setText("1990");
        pay.findViewById(R.id.btnNextWingCard).performClick();
        AppDriver.settle();
        // The whole screen text is the failure message; the name shown is the customer_name
        // WingServer returned for the account.
        assertTrue(AppDriver.screen(pay), AppDriver.screen(pay).contains("Name: Sok Dara\nAccount: 100200300400\nAmount: " + host.getIntent().getStringExtra("extra_amount")));
        pay.findViewById(R.id.btnWingPayNow).performClick();
        AppDriver.settle();
        assertTrue(pay.isFinishing());
        // Robolectric does not deliver results on its own, so the SDK's result code and intent are
        // passed to the host here.
        shadowOf(host).receiveResult(request, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        AppDriver.settle();
        return host.getIntent().getStringExtra("order_id");
    }

    @Test
    public void unpaidOrderIsNotConfirmed() throws Exception {
        String id = payOrder();
        // With WingServer declining, the SDK's toast "Payment declined" comes first and the host's
        // unpaid message is the latest.
        assertTrue(ShadowToast.showedToast("Payment declined"));
        assertEquals("Payment for order #" + id + " has not been received.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderIsConfirmed() throws Exception {
        // Set after @Before has started the server and before the order is paid; the @After stop()
        // resets it.
        WingServer.setPaying(true);
        String id = payOrder();
        assertEquals("Thank you! Your order #" + id + " has been confirmed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Ced_HomePage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }
}
