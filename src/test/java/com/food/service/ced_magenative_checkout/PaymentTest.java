package com.food.service.ced_magenative_checkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.food.service.AppDriver;
import com.food.service.R;
import com.food.service.ced_mageNative_activity.CartTest;
import com.food.service.ced_mageNative_activity.Ced_HomePage;
import com.food.service.ced_magenative_abapayments.ABA_Payments;
import com.food.service.ced_magenative_pipaypayments.PiPay_Payments;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String STORE = "http://127.0.0.1:8791/index.php?route=magenative/payment/";
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    /** A logged-in checkout with a saved address, paid by this method: gives the payment screen. */
    private static Activity placeOrder(String payment) throws Exception {
        Activity home = CartTest.login(AppDriver.launch(), "demo@shop.example", "demo123");
        CartTest.add(home, "product_id=204&quantity=2");
        CheckoutTest.click(CartTest.openCart(home), R.id.MageNative_checkout);
        Activity addresses = AppDriver.follow();
        CheckoutTest.click(addresses, R.id.MageNative_continue);
        assertEquals("Please select an address", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) addresses.findViewById(R.id.address_group)).getChildAt(0).performClick();
        CheckoutTest.click(addresses, R.id.MageNative_continue);
        Activity review = CheckoutTest.choose(AppDriver.follow(), "flat.flat", payment);
        CheckoutTest.click(review, R.id.MageNative_checkout);
        Activity pay = AppDriver.follow();
        assertEquals("15.00", pay.getIntent().getStringExtra("extra_amount"));
        return pay;
    }

    /** The gateway's page ends on this store address (the payment service's part). */
    private static String endOn(Activity pay, String page, String transaction) {
        String order = pay.getIntent().getStringExtra("order_id");
        WebView web = pay.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onLoadResource(web, STORE + page + "&order_id=" + order + transaction);
        AppDriver.settle();
        return order;
    }

    @Test
    public void piPayConfirmsOnSuccess() throws Exception {
        Activity pay = placeOrder("pi_pay");
        assertEquals(PiPay_Payments.class, pay.getClass());
        String order = endOn(pay, "success", "&transaction_id=T-9");
        assertEquals("Thank you! Your order #" + order + " has been confirmed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Ced_HomePage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void piPayUnpaidOnFailure() throws Exception {
        String order = endOn(placeOrder("pi_pay"), "failure", "");
        assertEquals("Payment for order #" + order + " has not been received.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void abaConfirmsOnSuccess() throws Exception {
        Activity pay = placeOrder("aba_pay");
        assertEquals(ABA_Payments.class, pay.getClass());
        String order = endOn(pay, "success", "&transaction_id=T-9");
        assertEquals("Thank you! Your order #" + order + " has been confirmed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Ced_HomePage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void abaUnpaidOnFailure() throws Exception {
        String order = endOn(placeOrder("aba_pay"), "failure", "");
        assertEquals("Payment for order #" + order + " has not been received.", ShadowToast.getTextOfLatestToast());
    }
}
