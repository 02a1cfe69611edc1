/*
 * Shows a checkout review screen inside the navigation activity's frame. onCreate inflates the
 * review layout, binds its views, builds the cart and order URLs from base_url and requests the
 * cart through fetchJson. fetchJson routes each reply by its tag: "Cart" goes to showCartResponse
 * and "order" goes to handleOrderResponse. showCartResponse fills in the address, shipping,
 * payment, product rows and totals, then arms the checkout button to send the order request.
 * handleOrderResponse either hands off to one of three payment activities, chosen by the
 * custom_payment extra, or shows a success or failure page in place. The orderPlaced and orderId
 * fields carry a placed order over to onResume, which then calls confirmOrder.
 */
package com.food.service.ced_magenative_checkout;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.food.service.session.CustomerSession;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;
import com.food.service.ced_mageNative_activity.Ced_HomePage;
import com.food.service.ced_magenative_abapayments.ABA_Payments;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.ced_magenative_pipaypayments.PiPay_Payments;
import com.food.service.ced_magenative_wing.Wing_Payments;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_ReviewCart extends Ced_NavigationActivity {
    /**
     * Created empty in onCreate and sent unchanged with both the cart and the order requests;
     * nothing in this class adds entries to it.
     */
    private HashMap<String, String> requestParams = null;
    private CustomerSession session = null;
    /**
     * Set in onCreate to base_url plus magenative/order/add; the checkout click sends it through
     * fetchJson under the "order" tag.
     */
    private String orderUrl = "";
    /**
     * Stays empty unless the custom_payment extra is present; handleOrderResponse compares it with
     * aba_pay, pi_pay and wing_pay, and any other value, including empty, leads to the in-place
     * success page.
     */
    private String customPayment = "";
    private WebView addressView = null;
    private TextView shippingText;
    private TextView paymentText = null;
    private LinearLayout productsContainer = null;
    private LinearLayout footerContainer = null;
    private Button checkoutButton = null;
    /**
     * Only a successful order reply sets this to true, and nothing here sets it back, so every
     * later onResume of this instance calls confirmOrder.
     */
    private boolean orderPlaced = false;
    /**
     * Order id from the last successful order reply, passed to confirmOrder in onResume.
     */
    private String orderId = null;
    SettingsStore appConfig;

    /**
     * Returning false keeps the options menu from being shown on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Sends a GET through ApiRequestTask with the given params and dispatches the reply by
     * requestFor; the tag must be exactly "Cart" or "order", and any other tag means the reply is
     * ignored. Any exception from the handler calls is caught and only printed.
     */
    private void fetchJson(String urlPath, final String requestFor, HashMap<String, String> params) {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(final Object response) {
                try {
                    if (requestFor.equals("Cart")) {
                        showCartResponse(response.toString());
                    }
                    if(requestFor.equals("order")){
                        handleOrderResponse(response.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "GET", params).execute(urlPath);
    }

    /**
     * On success, the reply's total and order_id are required; a missing key throws, and the catch
     * below only prints it. A matching custom payment starts that payment activity with
     * extra_amount and order_id. Without one, success_page is shown in place. On failure, the
     * reply's message is shown as a toast over the same page in its failure form.
     */
    private void handleOrderResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                // Set before any payment activity starts so that, when the user comes back to this
                // screen, onResume sees it and confirms the order.
                orderPlaced=true;
                String total = jsonObject.getString("total");
                orderId = jsonObject.getString("order_id");
                // Example: custom_payment "pi_pay" with a reply total of "12.50" starts
                // PiPay_Payments with extra_amount "12.50" and the reply's order_id.
                if(customPayment.equals("aba_pay")){
                    Intent intent = new Intent(this, ABA_Payments.class);
                    intent.putExtra("extra_amount",total);
                    intent.putExtra("order_id",jsonObject.getString("order_id"));
                    startActivity(intent);
                }else if(customPayment.equals("pi_pay")){
                    Intent intent = new Intent(this, PiPay_Payments.class);
                    intent.putExtra("extra_amount",total);
                    intent.putExtra("order_id",jsonObject.getString("order_id"));
                    startActivity(intent);
                }
                else if(customPayment.equals("wing_pay")){
                    Intent intent = new Intent(this, Wing_Payments.class);
                    intent.putExtra("extra_amount",total);
                    intent.putExtra("order_id",jsonObject.getString("order_id"));
                    startActivity(intent);
                }
                else{
                    Toast.makeText(this, "your order has been placed successfully with order id #" + jsonObject.getString("order_id"), Toast.LENGTH_LONG).show();
                    ViewGroup parent = findViewById(R.id.MageNative_frame_container);
                    // attachToRoot true adds success_page to the same container that already holds
                    // the review layout, without removing the review views.
                    getLayoutInflater().inflate(R.layout.success_page, parent, true);
                    Button btnContinue = findViewById(R.id.continue_shopping);
                    TextView orderDetail = findViewById(R.id.order_detail_text);
                    TextView success = findViewById(R.id.text_success);
                    ImageView tickMark = findViewById(R.id.success_tick);
                    // The text is joined as yourpaymentof, a space, the SettingsStore currency, a
                    // space, then the total, with wassuccessfullycompleted appended with no space
                    // before it.
                    orderDetail.setText(getResources().getString(R.string.yourpaymentof)+ " " + appConfig.getCurrency() + " " + jsonObject.getString("total") + getResources().getString(R.string.wassuccessfullycompleted));
                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), Ced_HomePage.class);
                            // NEW_TASK together with CLEAR_TASK clears the current task so the
                            // home page starts as its only activity, and finish then ends this
                            // screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            finish();
                        }
                    });

                }

            } else {

                // The empty-string concatenation turns the message value into text; get throws if
                // message is absent, and then the failure page below is not shown.
                Toast.makeText(this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
                ViewGroup parent = findViewById(R.id.MageNative_frame_container);
                getLayoutInflater().inflate(R.layout.success_page, parent, true);
                Button btnContinue = findViewById(R.id.continue_shopping);
                TextView orderDetail = findViewById(R.id.order_detail_text);
                TextView success = findViewById(R.id.text_success);
                ImageView tickMark = findViewById(R.id.success_tick);
                // success_page is reused for failure: the tick becomes a red cross and both detail
                // texts are hidden, leaving the icon and the continue button.
                tickMark.setImageDrawable(getResources().getDrawable(R.drawable.redcross));
                success.setVisibility(View.GONE);
                orderDetail.setVisibility(View.GONE);
                btnContinue.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), Ced_HomePage.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Address, shipping and payment come from CustomerSession, while products and totals come from
     * the reply. Totals and the checkout click handler are only set when the products array has at
     * least one entry. So an empty cart leaves the button with no listener.
     */
    private void showCartResponse(String response) {
        try {
            JSONObject cartJson = new JSONObject(response);
            if (cartJson.getBoolean("success")) {
                // The session address is loaded as HTML markup with a null base URL; a null
                // addressView or session throws here and the catch stops all rendering.
                Objects.requireNonNull(addressView).loadDataWithBaseURL(null, Objects.requireNonNull(session).getAddress(), "text/html", "utf-8", null);
                shippingText.setText(session.getShipping());
                Objects.requireNonNull(paymentText).setText(session.getPayment());
                JSONArray products = cartJson.getJSONArray("products");
                if (products.length() > 0) {
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject prod = products.getJSONObject(i);
                        // Each product gets its own reviewview_products row, inflated with no
                        // parent and appended to productsContainer once it is filled in.
                        View view = View.inflate(this, R.layout.reviewview_products, null);
                        ImageView image = view.findViewById(R.id.image);
                        TextView product_id = view.findViewById(R.id.product_id);
                        TextView name = view.findViewById(R.id.name);
                        TextView price_quantity = view.findViewById(R.id.price_quantity);
                        TextView totalP = view.findViewById(R.id.total);
                        LinearLayout options = view.findViewById(R.id.options);

                        Glide.with(this).load(prod.getString("image")).asBitmap().placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder).into(image);
                        product_id.setText(prod.getString("product_id"));
                        name.setText(prod.getString("name"));
                        price_quantity.setText("Quantity :" + prod.getString("quantity"));
                        totalP.setText(" Total : " + prod.getString("total"));
                        // The options area is hidden when the option key is missing or its array
                        // is empty; otherwise one attribute row of name and value is added per
                        // entry, so two options give two rows.
                        if (prod.has("option")) {
                            Log.i("Option", "1");
                            if (prod.getJSONArray("option").length() > 0) {
                                Log.i("Option", "2");
                                for (int k = 0; k < prod.getJSONArray("option").length(); k++) {
                                    JSONObject optionObj = prod.getJSONArray("option").getJSONObject(k);
                                    View viewOption = View.inflate(this, R.layout.attribute, null);
                                    TextView key = viewOption.findViewById(R.id.key);
                                    TextView value = viewOption.findViewById(R.id.value);
                                    key.setText(optionObj.getString("name"));
                                    value.setText(optionObj.getString("value"));
                                    Log.i(optionObj.getString("name"), optionObj.getString("value"));
                                    options.addView(viewOption);

                                }
                            } else {
                                Log.i("Option", "3");
                                options.setVisibility(View.GONE);
                            }
                        } else {
                            Log.i("Option", "4");
                            options.setVisibility(View.GONE);

                        }
                        Objects.requireNonNull(productsContainer).addView(view);
                    }
                    // totals is required: a reply without it throws after the product rows are
                    // already added, and the checkout listener below is then never set.
                    JSONArray totals = cartJson.getJSONArray("totals");
                    for (int j = 0; j < totals.length(); j++) {
                        JSONObject tot = totals.getJSONObject(j);
                        View footerView = View.inflate(this, R.layout.key_value, null);
                        TextView key = footerView.findViewById(R.id.key);
                        TextView value = footerView.findViewById(R.id.value);
                        key.setText(tot.getString("title"));
                        value.setText(tot.getString("text"));
                        Objects.requireNonNull(footerContainer).addView(footerView);
                    }
                    // Until a successful cart reply with products has been shown, checkout cannot
                    // send an order; each click sends a new order request with the same params.
                    Objects.requireNonNull(checkoutButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            fetchJson(orderUrl, "order", requestParams);

                        }
                    });
                }
            } else {
                Toast.makeText(this, "" + cartJson.get("message"), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Asks for the options menu to be rebuilt before the default back handling runs.
        invalidateOptionsMenu();
        super.onBackPressed();
    }


    /**
     * super.onCreate must come first because it provides the frame container the review layout is
     * inflated into. Views are bound before fetchJson since showCartResponse writes to them. If
     * any line throws, the catch prints it and skips everything after it, including the cart
     * request.
     */
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ViewGroup frameLayout = findViewById(R.id.MageNative_frame_container);
            getLayoutInflater().inflate(R.layout.review_cart, frameLayout, true);
            setupDrawer();
            setToolbarText("Review Your Cart");


            footerContainer = findViewById(R.id.footersection);
            appConfig = new SettingsStore(this);
            checkoutButton = findViewById(R.id.MageNative_checkout);
            addressView = findViewById(R.id.address);
            shippingText = findViewById(R.id.shipping);
            paymentText = findViewById(R.id.payment);
            productsContainer = findViewById(R.id.products);
            session = new CustomerSession(this);
            String url = getResources().getString(R.string.base_url) + "magenative/cart/products";
            orderUrl = getResources().getString(R.string.base_url) + "magenative/order/add";
            // The stored button colour gets a leading # before parsing, so it must be a bare hex
            // value such as "FF5722" or an eight-digit value with alpha.
            checkoutButton.setBackgroundColor(Color.parseColor("#" + appConfig.getButtonColor()));

            requestParams = new HashMap<>();

            // The extra is read only when present, so customPayment keeps its empty default
            // otherwise.
            if(getIntent().getStringExtra("custom_payment") != null) {
                customPayment = getIntent().getStringExtra("custom_payment");
                Log.i("custompayment", customPayment);
            }
            // The cart request uses the "Cart" tag, so its reply is rendered by showCartResponse.
            fetchJson(url, "Cart", requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a successful order reply, such as when returning from a payment screen, is
        // confirmOrder called with "false" and the stored order id.
        if(orderPlaced) {
           confirmOrder("false",orderId);
        }
    }
}
