/*
 * Hands checkout to an external payment SDK activity and settles the order from its result.
 * onCreate forwards the amount and order id to that activity with request code 1. onActivityResult
 * reads the returned "result" extra and calls confirmOrder with the transaction id on success, or
 * with "false" otherwise. confirmOrder POSTs to the confirmorder endpoint, and if the JSON reply
 * reports success it restarts the app at the home page. A MyReceiver is registered for the SDK's
 * message action only between onResume and onPause.
 */
package com.food.service.ced_magenative_wing;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.ced_mageNative_activity.Ced_HomePage;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class Wing_Payments extends AppCompatActivity {
    private IntentFilter filter;
    /**
     * Kept from onCreate so that onActivityResult can confirm the same order after the SDK
     * activity returns.
     */
    private String orderId;
    private MyReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdkpayment);
        receiver = new MyReceiver();
        filter = new IntentFilter("com.wingsdk.APIMessageEvent");
        String amount = getIntent().getStringExtra("extra_amount");
        orderId = getIntent().getStringExtra("order_id");
        // Request code 1 is the only one that onActivityResult acts on.
        startActivityForResult(new Intent(this, com.rennovia.paymentsdk.PaymentActivity.class).putExtra("extra_amount", amount).putExtra("order_id", orderId), 1);
    }

    private void confirmOrder(String txnid, String order_id) {
        String url = getResources().getString(R.string.base_url) + "magenative/confirmorder";
        HashMap<String, String> param = new HashMap<>();
        // The text "false" marks a failed payment, and the request body then carries only
        // order_id.
        if (!txnid.equals("false")) {
            param.put("transaction_id", txnid);
        }
        param.put("order_id", order_id);
        ApiRequestTask apiRequestTask = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // A reply that is not JSON, or that lacks a boolean "success" or a string
                    // "message", throws into the catch and shows nothing.
                    if (object.getBoolean("success")) {
                        Toast.makeText(Wing_Payments.this, object.getString("message"), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Wing_Payments.this, Ced_HomePage.class);
                        // NEW_TASK together with CLEAR_TASK drops this activity and the rest of
                        // the back stack, so Back cannot return to the payment screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Wing_Payments.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, this, "POST", param);
        apiRequestTask.execute(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Get the result from the returned Intent
                    String result = data.getStringExtra("result");
                    Log.i("Result", "" + result);
                    Toast.makeText(Wing_Payments.this, "your payment is received, processing your order do not press back button or refresh", Toast.LENGTH_LONG).show();
                    try {
                        JSONObject object = new JSONObject(result);
                        String txnId = object.getString("transaction_id");
                        confirmOrder(txnId, orderId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any other result code that comes with data, including a cancel, shows the SDK's
                // text and reports the order as failed. With no data, nothing is reported.
                if (data != null) {
                    String result = data.getStringExtra("result");
                    Toast.makeText(Wing_Payments.this, result, Toast.LENGTH_SHORT).show();
                    confirmOrder("false", orderId);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so each registration is undone once, and the
        // receiver listens only while this activity is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, filter);
    }
}
