/*
 * Drives a logged-in checkout to a payment screen, then acts out the end of the gateway's web page
 * and checks the toast and the screen that follows. placeOrder is the shared entry: it goes
 * through cart, address and review and returns the payment activity, and WingPaymentTest reuses
 * it. endOn hands a store result address straight to the WebView's client, the way the page's last
 * load would. The PostingWebView shadow records what the payment screen posts instead of loading
 * it. The PiPay form test decodes that record, and payWithAba replays it against the ABA checkout
 * that WingServer serves on port 8792.
 */
package com.food.service.ced_magenative_checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import payment.WingServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentTest.PostingWebView.class)
public class PaymentTest {
    /**
     * endOn appends a page name and the order to this base, so the payment screen sees an address
     * on the local store port 8791.
     */
    private static final String STORE = "http://127.0.0.1:8791/index.php?route=magenative/payment/";
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    /** A logged-in checkout with a saved address, paid by this method: gives the payment screen. */
    public static Activity placeOrder(String payment) throws Exception {
        // Every order comes from the same demo customer, so each test starts from this login.
        Activity home = CartTest.login(AppDriver.launch(), "demo@shop.example", "demo123");
        // The 15.00 checked at the end of this method follows from this cart (two of product 204)
        // and the shipping chosen below; changing either changes that amount.
        CartTest.add(home, "product_id=204&quantity=2");
        CheckoutTest.click(CartTest.openCart(home), R.id.MageNative_checkout);
        Activity addresses = AppDriver.follow();
        CheckoutTest.click(addresses, R.id.MageNative_continue);
        // Continue is pressed once with no address to check the validation toast; selecting the
        // group's first child and pressing again is what moves on.
        assertEquals("Please select an address", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) addresses.findViewById(R.id.address_group)).getChildAt(0).performClick();
        CheckoutTest.click(addresses, R.id.MageNative_continue);
        // The next screen gets the shipping code "flat.flat" and the caller's payment code, and
        // returns the review screen.
        Activity review = CheckoutTest.choose(AppDriver.follow(), "flat.flat", payment);
        CheckoutTest.click(review, R.id.MageNative_checkout);
        Activity pay = AppDriver.follow();
        // The payment screen gets the total as a string extra, formatted with two decimals.
        assertEquals("15.00", pay.getIntent().getStringExtra("extra_amount"));
        return pay;
    }

    /** The gateway's page ends on this store address (the payment service's part). */
    private static String endOn(Activity pay, String page, String transaction) {
        // The order id comes from the payment screen's intent, so the address it is sent matches
        // the order just placed.
        String order = pay.getIntent().getStringExtra("order_id");
        WebView web = pay.findViewById(R.id.webview);
        // The client's onLoadResource is called directly with, for example, STORE +
        // "success&order_id=42&transaction_id=T-9", which is how the screen learns the result.
        shadowOf(web).getWebViewClient().onLoadResource(web, STORE + page + "&order_id=" + order + transaction);
        // The toast and the next activity only exist once the work started by that load has run,
        // so the checks come after settle.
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
        // A failure address carries no transaction id, so an empty suffix is passed.
        String order = endOn(placeOrder("pi_pay"), "failure", "");
        assertEquals("Payment for order #" + order + " has not been received.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void piPayPostsTheOrderFormEncoded() throws Exception {
        // Placing the order is enough here: the payment screen's post lands in
        // PostingWebView.data, which the loop below decodes.
        placeOrder("pi_pay");
        Map<String, String> form = new HashMap<>();
        // Pairs are split on '&' and at the first '=' only; values are URL-decoded, so
        // "Extra%20information" reads back as "Extra information".
        for (String pair : new String(PostingWebView.data, "UTF-8").split("&")) {
            String[] field = pair.split("=", 2);
            form.put(field[0], URLDecoder.decode(field[1], "UTF-8"));
        }
        String shop = "https://demo.shop.example/opencart3/index.php?route=magenative/payment/";
        // Both return addresses are expected on the shop's public base URL, not STORE, and each
        // ends in an api_token parameter with no value.
        assertEquals(shop + "success&api_token=", form.get("confirmURL"));
        assertEquals(shop + "failure&api_token=", form.get("cancelURL"));
        assertEquals("Extra information", form.get("var1"));
        // The date must parse with milliseconds and a zone offset, as in
        // "2024-01-01T10:00:00.000+0700"; the 60-second window allows for the time the checkout
        // took.
        long date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(form.get("orderDate")).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - date) < 60000);
    }

    /** Records what the page posts, as the browser would send it on. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * These are static, so a test can read them after placeOrder returns; each postUrl
         * overwrites them and nothing clears them between tests.
         */
        static String url;
        static byte[] data;

        /**
         * postUrl is replaced outright, so the posted page is never loaded; the tests do the
         * browser's part themselves.
         */
        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            data = postData;
        }
    }

    /** Places an ABA order and, as the browser would, posts it to the gateway and loads the store page it sends to. */
    private static String payWithAba(boolean pay) throws Exception {
        // The ABA checkout is served on the same port as WingServer, and the recorded post is
        // expected to target it.
        WingServer gateway = WingServer.start(8792);
        try {
            // The flag is set before the order is placed; AbaGateway reads it when the post
            // arrives and picks the return or the cancel address.
            WingServer.setPaying(pay);
            Activity page = placeOrder("aba_pay");
            assertEquals(ABA_Payments.class, page.getClass());
            HttpURLConnection post = (HttpURLConnection) new URL(PostingWebView.url).openConnection();
            // Redirects are not followed, so the 302 and its Location header, the store address
            // the gateway chose, can be read.
            post.setInstanceFollowRedirects(false);
            post.setDoOutput(true);
            post.getOutputStream().write(PostingWebView.data);
            assertEquals(302, post.getResponseCode());
            String store = post.getHeaderField("Location");
            // The store page at that address is fetched for its text, which the tests match
            // ("Payment received" or "was cancelled").
            String answer = new String(new URL(store).openStream().readAllBytes(), "UTF-8");
            WebView web = page.findViewById(R.id.webview);
            // The same address is handed to the WebView client, as the browser would load it after
            // the redirect.
            shadowOf(web).getWebViewClient().onLoadResource(web, store);
            AppDriver.settle();
            // Returns address and page text joined by a space, for example
            // ".../success&order_id=12&transaction_id=ABA5001 ... Payment received ...", since the
            // gateway's counter starts at 5000.
            return store + " " + answer;
        } finally {
            // Stopping in finally frees port 8792 for the next test, and stop() also resets paying
            // to false.
            gateway.stop();
        }
    }

    @Test
    public void abaGatewayConfirmsOnceSetToPay() throws Exception {
        assertTrue(payWithAba(true).matches(".*payment/success&order_id=\\d+&transaction_id=ABA\\d+ .*Payment received.*"));
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Thank you! Your order #\\d+ has been confirmed."));
        assertEquals(Ced_HomePage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void abaGatewayLeavesTheOrderUnpaidByDefault() throws Exception {
        // Without setPaying the gateway answers with the cancel address, which carries no
        // transaction id.
        assertTrue(payWithAba(false).matches(".*payment/failure&order_id=\\d+ .*was cancelled.*"));
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Payment for order #\\d+ has not been received."));
    }
}
