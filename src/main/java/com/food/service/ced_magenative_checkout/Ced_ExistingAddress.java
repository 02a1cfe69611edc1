/*
 * onCreate sends a GET for the address list. Every answer comes back through sendRequest's
 * callback, where actionType picks the next step: "addresses" fills the radio group,
 * "shippingaddress" sends the payment-address request with the same params, and "paymentaddress"
 * saves the returned address text in CustomerSession and opens Ced_Methods. Each radio's tag
 * carries the address id that the proceed button sends.
 */
package com.food.service.ced_magenative_checkout;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.food.service.session.CustomerSession;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logged-in checkout step: one saved address is picked and posted as the shipping address, then
 * as the payment address, before the methods screen opens. A new address goes through
 * Ced_BillAddress instead.
 */
public class Ced_ExistingAddress extends Ced_NavigationActivity {
    /**
     * Set in onCreate before any request. The callback reads paymentUrl when the shipping step
     * succeeds.
     */
    private String shippingUrl = "", paymentUrl = "";
    private CustomerSession customerSession;
    private RadioGroup addressGroup;

    /**
     * One helper serves every call. actionType is only a local label that picks the branch in the
     * callback and is not sent. params is final because the shipping answer forwards the same map.
     */
    private void sendRequest(String url, final String actionType, String method, final HashMap<String, String> params) {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // success is read with getString, so both true and "true" pass. Any other
                    // value shows the message and stops the chain at this step.
                    if (!json.getString("success").equals("true")) {
                        Toast.makeText(Ced_ExistingAddress.this, "" + json.get("message"), Toast.LENGTH_LONG).show();
                    } else if (actionType.equals("addresses")) {
                        showAddresses(json.getJSONArray("addresses"));
                    } else if (actionType.equals("shippingaddress")) {
                        Toast.makeText(Ced_ExistingAddress.this, json.getString("message"), Toast.LENGTH_LONG).show();
                        // The same address id becomes the payment address.
                        sendRequest(paymentUrl, "paymentaddress", "POST", params);
                    } else if (actionType.equals("paymentaddress")) {
                        Toast.makeText(Ced_ExistingAddress.this, json.getString("message"), Toast.LENGTH_LONG).show();
                        // The answer must hold an "addresse" object with an "address" string. If
                        // either is missing, the exception skips opening Ced_Methods.
                        customerSession.setAddress(json.getJSONObject("addresse").getString("address"));
                        startActivity(new Intent(Ced_ExistingAddress.this, Ced_Methods.class));
                    }
                } catch (Exception e) {
                    // Errors are only logged, and the screen stays where it is.
                    e.printStackTrace();
                }
            }
        }, this, method, params).execute(url);
    }

    /**
     * One radio per saved address: its HTML as text, its address_id as tag.
     */
    private void showAddresses(JSONArray addresses) throws Exception {
        // An empty list only shows the toast. No radios are added, so proceed keeps asking for a
        // selection.
        if (addresses.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.noaddress), Toast.LENGTH_LONG).show();
        }
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject address = addresses.getJSONObject(i);
            RadioButton radio = new RadioButton(this);
            // The server's HTML markup is rendered as styled text.
            radio.setText(Html.fromHtml(address.getString("address")));
            radio.setTag(address.getString("address_id"));
            // RadioGroup gives each added button without an id a generated one, which
            // getCheckedRadioButtonId later returns.
            addressGroup.addView(radio);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup frameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_existing_address, frameLayout, true);
        setupDrawer();
        setToolbarText(getResources().getString(R.string.ShippingAddress));
        customerSession = new CustomerSession(this);
        shippingUrl = getResources().getString(R.string.base_url) + "magenative/shipping/address";
        paymentUrl = getResources().getString(R.string.base_url) + "magenative/payment/address";
        String listUrl = getResources().getString(R.string.base_url) + "magenative/customer/getaddresses";
        addressGroup = findViewById(R.id.address_group);
        TextView addAddress = findViewById(R.id.addaddress);
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the separate new-address flow, with this screen still below it.
                startActivity(new Intent(Ced_ExistingAddress.this, Ced_BillAddress.class));
            }
        });
        Button proceed = findViewById(R.id.MageNative_continue);
        proceed.setBackgroundColor(Color.parseColor("#" + new SettingsStore(this).getButtonColor()));
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioGroup reports -1 when nothing is checked.
                int checked = addressGroup.getCheckedRadioButtonId();
                if (checked == -1) {
                    Toast.makeText(Ced_ExistingAddress.this, getResources().getString(R.string.selectaddress), Toast.LENGTH_LONG).show();
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                // The checked radio is found by its id inside the group, and String.valueOf turns
                // its tag back into the address id text.
                params.put("address_id", String.valueOf(addressGroup.findViewById(checked).getTag()));
                sendRequest(shippingUrl, "shippingaddress", "POST", params);
            }
        });
        // The address list is requested once, when the screen is created.
        sendRequest(listUrl, "addresses", "GET", new HashMap<String, String>());
    }
}
