/*
 * Shows the payer's name and unmasked account from PaymentActivity's static fields, and the amount
 * from the launching intent's extra_amount. Pressing pay may first save the account as the
 * remembered number. CommitTask then posts amount and order_id to the account's commit address,
 * decrypts the reply, sets the activity result and finishes the activity. ACCOUNT_NUMBER and
 * CUSTOMER_NAME must be filled by an earlier screen before this fragment is shown.
 */
package com.rennovia.paymentsdk.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rennovia.paymentsdk.PaymentActivity;
import com.rennovia.paymentsdk.R;
import com.rennovia.paymentsdk.Utils.ApiConstants;
import com.rennovia.paymentsdk.Utils.CryptoUtils;
import com.rennovia.paymentsdk.Utils.HttpRequester;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Wing payment confirmation: shows the payer and the amount, commits the payment and ends
 * PaymentActivity with its result.
 */
public class WingConfirmFragment extends Fragment {

    /**
     * An empty public constructor is required because the fragment manager recreates fragments by
     * reflection.
     */
    public WingConfirmFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wing_confirm, container, false);
        PaymentActivity.setTitleCenter("Confirmation");

        ((TextView) v.findViewById(R.id.txtWingCustomerName)).setText("Name: " + PaymentActivity.CUSTOMER_NAME);
        ((TextView) v.findViewById(R.id.txtWingAccountNumber)).setText("Account: " + PaymentActivity.ACCOUNT_NUMBER);
        ((TextView) v.findViewById(R.id.txtWingAmount)).setText("Amount: " + getActivity().getIntent().getStringExtra("extra_amount"));

        Button btnPay = (Button) v.findViewById(R.id.btnWingPayNow); // pay button
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account is remembered at the moment pay is pressed, before the commit's
                // outcome is known.
                if (PaymentActivity.REMEMBER_ME) {
                    PaymentActivity.PAYER_CARD_NUMBER = PaymentActivity.ACCOUNT_NUMBER;
                }
                new CommitTask().execute();
            }
        });
        return v;
    }

    /**
     * Commits the payment; the service answers a signed token holding the encrypted outcome.
     */
    private class CommitTask extends AsyncTask<Void, Void, String> {
        /**
         * Field initialisers run when the task is constructed on the click. The address and intent
         * therefore reflect the account number at that moment, not when doInBackground runs.
         */
        String url = PaymentActivity.BASEURL + ApiConstants.wingAccountBaseUrl + PaymentActivity.ACCOUNT_NUMBER + ApiConstants.commitSuffix;
        Intent request = getActivity().getIntent();

        @Override
        protected String doInBackground(Void... voids) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("amount", request.getStringExtra("extra_amount")));
            nameValuePairs.add(new BasicNameValuePair("order_id", request.getStringExtra("order_id")));
            // Returns the raw reply body; onPostExecute treats it as encrypted and handles a null
            // reply.
            return new HttpRequester().execute(url, 2, nameValuePairs, true);
        }

        @Override
        protected void onPostExecute(String response) {
            // A null reply skips decryption and leaves result null.
            JSONObject result = response == null ? null : CryptoUtils.decryptToJson(response, ApiConstants.aesKey);
            // Success is judged only by the presence of transaction_id in the decrypted JSON.
            boolean paid = result != null && result.has("transaction_id");
            // There are three outcomes. If paid, RESULT_OK carries the whole decrypted JSON as
            // text. A decrypted reply without transaction_id gives RESULT_CANCELED with its
            // message field, which optString makes empty when absent. No JSON at all gives
            // RESULT_CANCELED with "Unknown error".
            getActivity().setResult(paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtra("result",
                    paid ? result.toString() : result == null ? "Unknown error" : result.optString("message")));
            // Finishing hands the result just set to PaymentActivity's caller.
            getActivity().finish();
        }
    }
}
