/*
 * Runs the ABA payment inside a WebView. onCreate posts the order id, amount and two return
 * addresses as a form body to the gateway. The WebViewClient then watches every resource the pages
 * load. When one hits the store's success or failure path, it calls the inherited confirmOrder
 * with a transaction id or "false". orderId is a field so those callbacks can still read it later.
 */
package com.food.service.ced_magenative_abapayments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;

import java.net.URLEncoder;

/**
 * ABA checkout in a WebView: the order is posted to the gateway, which ends on the store's
 * payment/success or payment/failure page; the order is then confirmed.
 */
public class ABA_Payments extends Ced_NavigationActivity {
    private String orderId;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.main, contentFrameLayout, true);
        setupDrawer();
        setToolbarText("Checkout");
        String amount = getIntent().getStringExtra("extra_amount");
        // Kept for the client callbacks, which run long after onCreate returns.
        orderId = getIntent().getStringExtra("order_id");

        final WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i("URL", "" + url);
                if (url.contains("magenative/payment/success")) {
                    // The gateway adds its transaction_id to the return address; without one the
                    // order is confirmed with no transaction.
                    String transactionId = Uri.parse(url).getQueryParameter("transaction_id");
                    Toast.makeText(ABA_Payments.this, "your payment is received, processing your order ,do not press back button or refresh", Toast.LENGTH_LONG).show();
                    confirmOrder(transactionId == null ? "false" : transactionId, orderId);
                }
                if (url.contains("magenative/payment/failure")) {
                    Toast.makeText(ABA_Payments.this, "Transaction Canceled! Please Try again", Toast.LENGTH_LONG).show();
                    confirmOrder("false", orderId);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The gateway returns to the store's page for this order, which marks it paid or cancelled.
        String store = getResources().getString(R.string.base_url) + "magenative/payment/";
        String order = "&order_id=" + orderId;
        try {
            // The return and cancel addresses are percent-encoded so their "/" and "&" do not
            // break the form body; tran_id and amount are sent as they are. For order 42 and
            // amount 10.00 the body starts "tran_id=42&amount=10.00&return_url=" followed by the
            // encoded store address.
            String data = "tran_id=" + orderId +
                    "&amount=" + amount +
                    "&return_url=" + URLEncoder.encode(store + "success" + order, "UTF-8") +
                    "&cancel_url=" + URLEncoder.encode(store + "failure" + order, "UTF-8");
            Log.d("postData", data);
            // postUrl sends the bytes as the body of a POST; getBytes uses the platform default
            // charset, which is UTF-8 on Android.
            webView.postUrl(getResources().getString(R.string.aba_gateway_url), data.getBytes());
        } catch (Exception e) {
            // If building the body fails, nothing is posted and the WebView stays empty.
            e.printStackTrace();
        }
    }
}
