/*
 * Two GETs at creation load the shipping and payment method lists. Proceed sends the chosen
 * shipping code, and only after that succeeds, the chosen payment code. Both go through
 * sendRequest, whose callback branches on actionType. When the payment method is accepted,
 * openReview writes the two radio labels into CustomerSession and starts Ced_ReviewCart. The radio
 * groups are the only state between steps, and their checked buttons are read again in the
 * callback.
 */
package com.food.service.ced_magenative_checkout;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.food.service.session.CustomerSession;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checkout step after the addresses: the store's shipping and payment methods for this cart. The
 * chosen pair is saved with the store and in the session, then Ced_ReviewCart opens.
 */
public class Ced_Methods extends Ced_NavigationActivity {
    /**
     * A field because the callback needs it after shipping succeeds; the shipping URL is used only
     * in onCreate.
     */
    private String paymentMethodUrl = "";
    private CustomerSession customerSession;
    private RadioGroup shippingGroup, paymentGroup;

    /**
     * Same pattern as the address screen. params need not be final because the shipping branch
     * builds a new map for the payment call.
     */
    private void sendRequest(String url, final String actionType, String method, HashMap<String, String> params) {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // success must be true or "true"; otherwise the message is shown and the chain
                    // stops at this step.
                    if (!json.getString("success").equals("true")) {
                        Toast.makeText(Ced_Methods.this, "" + json.get("message"), Toast.LENGTH_LONG).show();
                    } else if (actionType.equals("shippingmethods")) {
                        // Each list answer fills only its own group, so the order in which the two
                        // GETs answer does not matter.
                        addMethods(shippingGroup, json.getJSONArray("methods"));
                    } else if (actionType.equals("paymentmethods")) {
                        addMethods(paymentGroup, json.getJSONArray("methods"));
                    } else if (actionType.equals("shippingmethod")) {
                        HashMap<String, String> payment = new HashMap<>();
                        // The payment radio is read when the shipping answer arrives, not when
                        // proceed was tapped.
                        payment.put("code", String.valueOf(checked(paymentGroup).getTag()));
                        sendRequest(paymentMethodUrl, "paymentmethod", "POST", payment);
                    } else if (actionType.equals("paymentmethod")) {
                        openReview();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, method, params).execute(url);
    }

    /**
     * One radio per method, showing title and cost (payment methods have none), with the method
     * code as tag.
     */
    private void addMethods(RadioGroup group, JSONArray methods) throws Exception {
        for (int i = 0; i < methods.length(); i++) {
            JSONObject method = methods.getJSONObject(i);
            RadioButton radio = new RadioButton(this);
            // optString gives "" when there is no cost, and trim drops the trailing space.
            // {"title":"Flat Rate","cost":"$5.00"} shows "Flat Rate $5.00", and {"title":"Cash"}
            // shows "Cash".
            radio.setText((method.getString("title") + " " + method.optString("cost")).trim());
            // The tag is the code sent to the store as "code".
            radio.setTag(method.getString("code"));
            group.addView(radio);
        }
    }

    /**
     * With nothing checked the id is -1 and the result is null. Callers run only after proceed has
     * checked that both groups have a selection.
     */
    private RadioButton checked(RadioGroup group) {
        return group.findViewById(group.getCheckedRadioButtonId());
    }

    /**
     * The review screen shows both choices from the session. The three own payment screens are
     * chosen there through "custom_payment".
     */
    private void openReview() {
        // The session keeps the displayed labels, cost included, not the method codes.
        customerSession.setShipping(checked(shippingGroup).getText().toString());
        customerSession.setPayment(checked(paymentGroup).getText().toString());
        String code = String.valueOf(checked(paymentGroup).getTag());
        Intent review = new Intent(this, Ced_ReviewCart.class);
        // Only these three codes add the extra; any other method opens the review without it.
        if (Arrays.asList("aba_pay", "pi_pay", "wing_pay").contains(code)) {
            review.putExtra("custom_payment", code);
        }
        startActivity(review);
        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup frameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_methods, frameLayout, true);
        setupDrawer();
        setToolbarText(getResources().getString(R.string.methods_title));
        customerSession = new CustomerSession(this);
        final String shippingMethodUrl = getResources().getString(R.string.base_url) + "magenative/shipping/method";
        paymentMethodUrl = getResources().getString(R.string.base_url) + "magenative/payment/method";
        shippingGroup = findViewById(R.id.shipping_methods);
        paymentGroup = findViewById(R.id.payment_methods);
        Button proceed = findViewById(R.id.MageNative_continue);
        proceed.setBackgroundColor(Color.parseColor("#" + new SettingsStore(this).getButtonColor()));
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both groups need a selection before any request is sent.
                if (shippingGroup.getCheckedRadioButtonId() == -1 || paymentGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(Ced_Methods.this, getResources().getString(R.string.selectmethods), Toast.LENGTH_LONG).show();
                    return;
                }
                HashMap<String, String> shipping = new HashMap<>();
                shipping.put("code", String.valueOf(checked(shippingGroup).getTag()));
                sendRequest(shippingMethodUrl, "shippingmethod", "POST", shipping);
            }
        });
        // Both lists are requested when the screen is created, and each answer adds its radios to
        // a group that starts empty.
        sendRequest(getResources().getString(R.string.base_url) + "magenative/shipping/methods", "shippingmethods", "GET", new HashMap<String, String>());
        sendRequest(getResources().getString(R.string.base_url) + "magenative/payment/methods", "paymentmethods", "GET", new HashMap<String, String>());
    }
}
