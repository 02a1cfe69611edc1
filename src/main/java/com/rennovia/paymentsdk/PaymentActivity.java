/*
 * Hosts the payment flow. onCreate reads the service base address, presets a cancelled result,
 * puts CardSelectFragment into content_frame on first creation, and starts Validate in the
 * background. Validate stores an access token in ApiConstants.authToken and then sets
 * SHOP_VALIDATED from a second call. Fragments share state with this activity through its public
 * static fields and setTitleCenter. Those fields therefore describe only the one running payment,
 * and txtTitle must be bound by onCreate before any fragment sets a title.
 */
package com.rennovia.paymentsdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.rennovia.paymentsdk.Utils.ApiConstants;
import com.rennovia.paymentsdk.Utils.HttpRequester;
import com.rennovia.paymentsdk.cards.CardSelectFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Payment host: shows the card screens in content_frame and returns "result" to its caller.
 */
public class PaymentActivity extends FragmentActivity {

    public static String BASEURL; // payment service address
    public static boolean SHOP_VALIDATED = false; // merchant validated by Validate
    public static boolean ASK_REMEMBER = true; // show the "remember me" row
    public static boolean REMEMBER_ME = false; // user's "remember me" choice
    public static String PAYER_CARD_NUMBER; // remembered account number
    public static String ACCOUNT_NUMBER; // payer account, unmasked
    public static String CUSTOMER_NAME; // account holder named by the service
    /**
     * Static so that fragments can reach it through setTitleCenter; it points at the view of the
     * most recently created instance.
     */
    private static TextView txtTitle; // centred title

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        BASEURL = getString(R.string.payment_base_url);
        // the result until a payment is committed
        setResult(RESULT_CANCELED, new Intent().putExtra("result", "Payment cancelled"));
        // On recreation the fragment manager restores the shown fragment itself, so adding
        // CardSelectFragment again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new CardSelectFragment()).commit();
        }
        // Runs on every creation, including recreation after rotation, so the token is fetched
        // again each time.
        new Validate().execute();
    }

    public static void setTitleCenter(String title) {
        // Throws if called before any onCreate has bound txtTitle.
        txtTitle.setText(title);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Returns false when there is no active network at all, because getActiveNetworkInfo then
        // returns null.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Gets the service token with the merchant's client key, then validates the merchant with it.
     */
    public static class Validate extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("client_key", ApiConstants.clientKey));
            try {
                // Both requests send the same single client_key pair. The token is stored before
                // the second request is made. Any exception in either call is printed, and
                // SHOP_VALIDATED keeps its previous value.
                ApiConstants.authToken = new JSONObject(new HttpRequester().execute(BASEURL + ApiConstants.tokenUrl, 2, nameValuePairs, true)).getString("access_token");
                // The merchant counts as validated whenever the reply parses as JSON and has no
                // error_code key. For example, {"status":"ok"} gives true and {"error_code":5}
                // gives false.
                SHOP_VALIDATED = !new JSONObject(new HttpRequester().execute(BASEURL + ApiConstants.paymentValidateUrl, 2, nameValuePairs, true)).has("error_code");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
