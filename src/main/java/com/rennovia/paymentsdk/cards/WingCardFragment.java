package com.rennovia.paymentsdk.cards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rennovia.paymentsdk.MaskedEditText.MaskedEditText;
import com.rennovia.paymentsdk.PaymentActivity;
import com.rennovia.paymentsdk.R;
import com.rennovia.paymentsdk.Utils.ApiConstants;
import com.rennovia.paymentsdk.Utils.FragmentUtils;
import com.rennovia.paymentsdk.Utils.HttpRequester;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wing Card Fragment.
 * This creates the wing card payment input fragment.
 */
public class WingCardFragment extends Fragment {

    CheckBox rememberMeCheckBox; // "remember me" checkbox
    MaskedEditText accountNumberInput; //account number input - masked input
    EditText yearOfBirthField; // year of birth input
    /**
     * Copied from the field on the UI thread when Next is pressed, so the background task reads a
     * fixed value instead of touching the view.
     */
    String yearOfBirth;

    /**
     * Kept so the progress dialog's back press can cancel the request; stays null until the first
     * validation starts.
     */
    AsyncTask validationTask; // account validation task

    /**
     * One shared dialog: showProgressDialog reuses it while it is showing, and the retry handlers
     * and onPostExecute dismiss it.
     */
    private ProgressDialog progressDialog; // loading dialog

    /**
     * creates network error dialog
     */
    private void showNetworkErrorDialog() {

        // get reference of the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Retry here dismisses any progress dialog and reruns PaymentActivity.Validate directly,
        // with no network check first.
        builder.setMessage("Your internet connectivity is weak. Try Again")
                .setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // retry merchant validation
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                PaymentActivity.Validate tokenGet = new PaymentActivity.Validate();
                                tokenGet.execute();
                            }
                        }
                )
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                progressDialog.dismiss(); // dismiss the progress dialog
                                dialog.cancel();
                            }
                        }
                );
        // Create the AlertDialog object
        AlertDialog dialog = builder.create();

        // show dialog when network connectivity error occurred
        dialog.show();
    }

    /**
     * Show validation failed dialog
     */
    private void showValidationFailedDialog() {

        // get reference of the alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Merchant Validation Failed")
                .setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Dispose the previous progress dialog
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // With no network, a retry shows the network error dialog instead,
                                // whose own Retry starts validation without checking again.
                                if (PaymentActivity.isNetworkAvailable(getContext())) { // Check whether the network is available
                                    PaymentActivity.Validate validation = new PaymentActivity.Validate(); // retry validation task
                                    validation.execute();
                                } else {
                                    showNetworkErrorDialog(); // show network error message
                                }
                            }
                        }
                )
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                progressDialog.dismiss(); // dismiss the progress dialog
                                dialog.cancel();
                            }
                        }
                );
        // Create the AlertDialog object
        AlertDialog dialog = builder.create();

        // show dialog when merchant validation failed
        dialog.show();
    }

    public WingCardFragment() {
    }

    /**
     * Builds the Wing account form, resets REMEMBER_ME, then prefills the account number from
     * PAYER_CARD_NUMBER when ASK_REMEMBER is on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_wing_card, container, false);

        PaymentActivity.setTitleCenter("Wing Card"); // set action bar title

        LinearLayout rememberMe = (LinearLayout) v.findViewById(R.id.linearRememberMe); // "remember me checkbox" container

        rememberMeCheckBox = (CheckBox) v.findViewById(R.id.cbRemeber); // get reference of the confirmation checkbox
        accountNumberInput = (MaskedEditText) v.findViewById(R.id.etAccountNo); // get reference of the account number field
        yearOfBirthField = (EditText) v.findViewById(R.id.etYearofBirth); // get reference of the year of birth field
        Button nextButton = (Button) v.findViewById(R.id.btnNextWingCard); // get reference of the "next" button

        // REMEMBER_ME is static, so clearing it on every view build drops a choice from an earlier
        // visit.
        PaymentActivity.REMEMBER_ME = false;

        // Attached before the prefill below, so if the box starts unchecked, setChecked(true)
        // there also sets REMEMBER_ME back to true.
        rememberMeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PaymentActivity.REMEMBER_ME = isChecked;
            }
        });

        // check whether to ask "remember me" or not
        if (!PaymentActivity.ASK_REMEMBER) {
            rememberMe.setVisibility(View.GONE);
        }
        // remember me feature enabled
        if (PaymentActivity.ASK_REMEMBER) {
            // a payer card number is present
            if (PaymentActivity.PAYER_CARD_NUMBER != null) {
                // the stored card number is not empty
                if (!PaymentActivity.PAYER_CARD_NUMBER.equals("")) {
                    // An empty stored number leaves the field blank and the box as it was; only a
                    // null number unchecks it.
                    accountNumberInput.setText(PaymentActivity.PAYER_CARD_NUMBER); // set account number edit text
                    rememberMeCheckBox.setChecked(true); // set the remember me check box to checked
                }
            } else {
                rememberMeCheckBox.setChecked(false); // remember me checkbox not checked
            }
        }

        // Checks run in order: account number, year of birth, merchant validation, network. Only
        // the first that fails is reported.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // payer account number is set by the user
                if (!TextUtils.isEmpty(accountNumberInput.getText())) {
                    // year of birth is set by the user
                    if (!TextUtils.isEmpty(yearOfBirthField.getText())) {

                        // Shown before the merchant and network checks, so their error dialogs
                        // appear over it; both dialogs' Retry buttons dismiss it first.
                        showProgressDialog();

                        // check whether merchant SDK is validated or not
                        if (PaymentActivity.SHOP_VALIDATED) {

                            // check whether the network is available
                            if (PaymentActivity.isNetworkAvailable(getContext())) {
                                // set payer card number
                                PaymentActivity.ACCOUNT_NUMBER = accountNumberInput.getUnMaskedText();
                                // Both values are captured here on the UI thread before the task
                                // starts; the account number is stored without mask characters.
                                yearOfBirth = yearOfBirthField.getText().toString();
                                // The task reference lets the progress dialog's back press cancel
                                // it.
                                validationTask = new AccountValidationTask().execute();
                            } else {
                                showNetworkErrorDialog();
                            }
                        } else {
                            showValidationFailedDialog();
                        }
                    } else {
                        yearOfBirthField.setError("Please enter your birth year!");
                    }
                } else {
                    accountNumberInput.setError("Please enter your account no!");
                }
            }
        });

        return v;
    }

    // start processing animation
    public void showProgressDialog() {

        // progress dialog is currently showing, no need to create new one
        if(progressDialog != null && progressDialog.isShowing()){
            // Stops a second dialog being stacked when Next is pressed while one is already
            // showing.
            return;
        }

        // setCancelable(false) stops outside touches; this back press override is how the user
        // leaves, and it also cancels a running validation.
        progressDialog = new ProgressDialog(getContext()) {
            // when back pressed.
            @Override
            public void onBackPressed() {
                // the task is not started when validation or network checks failed
                if (validationTask != null) {
                    // A cancelled AsyncTask skips onPostExecute, so no toast or screen change
                    // follows.
                    validationTask.cancel(true); // cancel the validation task
                }
                progressDialog.dismiss(); // dismiss the progress dialog
                Toast.makeText(getContext(), "Operation Cancelled",
                        Toast.LENGTH_LONG).show(); // show appropriate message to user
            }
        };
        // initiate progress dialog properties
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Waiting....");
        progressDialog.show();
    }

    /**
     * Validation task for account number and year of birth. Runs the request off the UI thread.
     */
    private class AccountValidationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute; null means the requester returned
         * nothing.
         */
        String accountResponse; // validation task response

        @Override
        protected Void doInBackground(Void... voids) {
            HttpRequester httpRequester = new HttpRequester();
            String url = PaymentActivity.BASEURL + ApiConstants.validateUrl;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("cus_wing_acc", PaymentActivity.ACCOUNT_NUMBER)); // add payer account number
            nameValuePairs.add(new BasicNameValuePair("year_of_birth", yearOfBirth)); // add payer year of birth
            accountResponse = httpRequester.execute(url, 2, nameValuePairs, true); // send http request
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // remove the progress dialog
            if (progressDialog != null && progressDialog.isShowing()) {
                // Dismissed before any outcome so the toast or the next screen is not covered.
                progressDialog.dismiss();
            }
            // response is valid
            if (accountResponse != null) {
                // A body that is not JSON, or a success without customer_name, throws
                // JSONException: "Unknown error" is shown and the user stays on this screen.
                try {
                    // Any response holding an error_code key counts as a failure whatever its
                    // value, and the server's message is shown.
                    JSONObject jsonResponse = new JSONObject(accountResponse); // create json object from the string
                    // response contains error code
                    if (jsonResponse.has("error_code")) {
                        // show the error message from the server
                        Toast.makeText(getContext(), jsonResponse.getString("message"),
                                Toast.LENGTH_LONG).show();
                    } else { // no error code
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // continue payment process..replace fragment...
                        WingConfirmFragment wingConfirmFragment = new WingConfirmFragment();
                        // Set before the screen change so it is already in place when the next
                        // fragment is added.
                        PaymentActivity.CUSTOMER_NAME = jsonResponse.getString("customer_name"); // set received customer name
                        FragmentUtils.addFragment(wingConfirmFragment, getFragmentManager());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Unknown error",
                            Toast.LENGTH_LONG).show();
                }
            } else { // unknown error
                Toast.makeText(getContext(), "Unknown error",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Clears the year field, the captured year and the stored account number; the account field
     * and REMEMBER_ME keep their values.
     */
    @Override
    public void onResume() {
        super.onResume();
        // clear all text
        yearOfBirthField.setText("");
        yearOfBirth = "";
        PaymentActivity.ACCOUNT_NUMBER = "";

    }


}
