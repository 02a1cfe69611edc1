/*
 * Runs a card checkout inside a WebView. onCreate reads the amount and order id from the launching
 * intent, signs merchant id, order id and amount with computeDigest, and POSTs a form to the
 * gateway's start-transaction page. The WebViewClient keeps every navigation inside the same
 * WebView. It also checks each loaded resource for the success or failure route that the form
 * sends as confirmURL and cancelURL. On a match it hands confirmOrder either the transaction id or
 * the text "false", together with the stored orderId.
 */
package com.food.service.ced_magenative_pipaypayments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.food.service.session.CustomerSession;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PiPay_Payments extends Ced_NavigationActivity {
    /**
     * Set in onCreate from the intent and read later by the WebViewClient callbacks, which run
     * after onCreate has returned.
     */
    private String orderId;

    /**
     * Helper method for generation of digest parameter
     */
    private String computeDigest(
            String merchantId
            , String orderId
            , String amount){

        // The three values are hashed as one string with no separators, so merchant "M1", order
        // "42" and amount "10.00" hash the text "M14210.00". A null argument is concatenated as
        // the text "null".
        try {
            String message = merchantId + orderId + amount;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(message.getBytes());
            // Signum 1 makes the 16 digest bytes read as a non-negative number, and toString(16)
            // writes lowercase hex but drops leading zero digits.
            BigInteger bigInt = new BigInteger(1,digest);
            String hashtext = bigInt.toString(16);
            // Zero pad it to the full 32 chars.
            while(hashtext.length() < 32 ){
                // If the first digest byte is 0x0a, toString(16) gives 31 digits starting with
                // "a", so one "0" is prepended. A leading 0x00 byte loses at least two digits.
                hashtext = "0"+hashtext;
            }
            return hashtext;
        } catch (java.security.NoSuchAlgorithmException e) {
            // A failed MD5 lookup is rethrown unchecked, so computeDigest needs no throws clause
            // and onCreate would stop rather than post an unsigned form.
            throw new RuntimeException(e);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        // The checkout layout is inflated into the drawer activity's frame container, and this
        // must happen before findViewById looks up the webview below.
        getLayoutInflater().inflate(R.layout.main, contentFrameLayout, true);
        setupDrawer();
        setToolbarText("Checkout");
        // Either extra may be absent. A null amount or order id then appears as "null" in the
        // digest, in the description "Order.null" and in the posted form.
        String amount = getIntent().getStringExtra("extra_amount");
        orderId = getIntent().getStringExtra("order_id");
        String orderdesc = "Order." + orderId;

        final SettingsStore settingsStore = new SettingsStore(PiPay_Payments.this);
        CustomerSession session = new CustomerSession(this);

        final WebView webView = findViewById(R.id.webview);
        // JavaScript stays enabled for every page loaded here, including the pages reached after
        // the post.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i("URL", "" + url);
                // Every resource load is tested by substring. The confirmURL posted below carries
                // this route, so a load of that URL is caught here.
                if (url.contains("magenative/payment/success")) {
                    // The transaction id is taken by position: the third &-separated piece, split
                    // on "=". For "...?route=magenative/payment/success&api_token=&x=9" the pieces
                    // are the route, "api_token=" and "x=9", which gives "9".
                    String[] params = url.split("&");
                    Log.i("firstdata", "" + params[2]);
                    String[] txnid = params[2].split("=");

                    Log.i("firstdata", "" + txnid[1]);
                    Toast.makeText(PiPay_Payments.this, "your payment is received, processing your order ,do not press back button or refresh", Toast.LENGTH_LONG).show();
                    confirmOrder(txnid[1], orderId);
                }
                // The cancelURL posted below carries this route, and "false" is passed in place of
                // a transaction id.
                if (url.contains("magenative/payment/failure")) {
                    Toast.makeText(PiPay_Payments.this, "Transaction Canceled! Please Try again", Toast.LENGTH_LONG).show();
                    confirmOrder("false", orderId);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                String host = request.getUrl().getHost();
                String scheme = request.getUrl().getScheme();
                // Every link is loaded back into the same WebView and true is returned, so no
                // navigation is handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String scheme = uri.getScheme();
                webView.loadUrl(url);
                return true;
            }
        });
        // The digest and the mid field both use this one value, so changing it here changes both.
        String merchantId = "YOUR_MERCHANT_ID";
        String digest = this.computeDigest(
                merchantId
                , orderId
                , amount);

        try {
            // Form body for the POST. Only orderDate, the two return URLs and var1 go through
            // URLEncoder; the other values are concatenated as they stand. In orderDate, ':'
            // becomes %3A and a '+' offset sign becomes %2B, so form decoding does not turn the
            // plus into a space.
            String data = "mid=" + merchantId +
                    "&lang=en" +
                    "&orderid=" + orderId +
                    "&orderDesc=" + orderdesc +
                    "&orderAmount=" + amount +
                    "&currency=USD" +
                    "&sid=YOUR_SID" +
                    "&did=YOUR_DID" +
                    "&orderDate=" + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date()), "UTF-8") +
                    "&payMethod=visa" +
                    "&trType=2" +
                    "&confirmURL=" + URLEncoder.encode("https://demo.shop.example/opencart3/index.php?route=magenative/payment/success&api_token=", "UTF-8") +
                    "&cancelURL=" + URLEncoder.encode("https://demo.shop.example/opencart3/index.php?route=magenative/payment/failure&api_token=", "UTF-8") +
                    "&var1=" + URLEncoder.encode("Extra information", "UTF-8") +
                    "&digest=" + digest;
            Log.d("postData", data);
            // postUrl sends the bytes as the body of a POST to the start-transaction page, and the
            // WebView then shows whatever that page returns.
            webView.postUrl("https://onlinepayment-test.pipay.com/starttransaction", data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("error: ", e.getMessage());
        }

    }


}
