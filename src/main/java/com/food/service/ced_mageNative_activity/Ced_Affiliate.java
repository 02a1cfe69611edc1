/*
 * Shows the customer's affiliate form inside the navigation drawer screen. On creation it sends a
 * GET to the affiliate view endpoint, and if the reply holds an affiliate object it fills the form
 * and relabels the submit button "update". Choosing a payment radio button shows that method's
 * input section and sets one of three flags. On submit the code checks the common fields, then the
 * fields for the flagged method, and posts the map to the create or update URL, picked by the
 * button's text. A successful reply stores the returned code in the customer session.
 */
package com.food.service.ced_mageNative_activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.session.CustomerSession;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class Ced_Affiliate extends Ced_NavigationActivity {

    /**
     * Request body shared by the initial GET (still empty then) and every submit; keys written for
     * one payment method stay in it until a successful create replaces the map.
     */
    private HashMap<String, String> params;
    private EditText companyInput;
    private EditText websiteInput;
    private EditText taxIdInput;
    private EditText chequePayeeInput;
    private EditText paypalEmailInput;
    private EditText bankNameInput;
    private EditText bankBranchInput;
    private EditText swiftCodeInput;
    private EditText accountNameInput;
    private LinearLayout chequeLayout;
    private LinearLayout paypalLayout;
    /**
     * Both URLs are built from base_url in onCreate and stay empty strings until then.
     */
    private String createUrl = "";
    private String updateUrl = "";
    private EditText accountNumberInput = null;
    private RadioGroup paymentGroup = null;
    private LinearLayout bankLayout = null;
    private TextView submitButton = null;
    /**
     * These flags mirror the chosen payment radio button; the listener and fillForm always set
     * exactly one true and the other two false, and submit reads them instead of the radio group.
     */
    private boolean chequeSelected = false;
    private boolean paypalSelected = false;
    private boolean bankSelected = false;
    private CustomerSession session = null;

    /**
     * The action string picks the handler for the reply, whose toString is parsed as JSON; a reply
     * for any other action is ignored, and an exception such as a null reply is printed, not
     * rethrown.
     */
    private void sendRequest(String url, final String action, String method, HashMap<String, String> requestParams) {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                try {
                    if (action.equals("affiliateCheck"))
                        handleCheckResponse(o.toString());
                    // Submits in create and update mode both pass "affiliateCreate", so both
                    // replies go through handleCreateResponse.
                    if (action.equals("affiliateCreate"))
                        handleCreateResponse(o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, method, requestParams).execute(url);
    }

    /**
     * Copies company, website and tax, then uses the "payment" value to check the matching radio
     * button by tag, show only that section, set the flags and fill its fields; getString throws
     * on a missing key, which the catch at the end absorbs, leaving the fields after it empty and
     * the button label unchanged.
     */
    private void fillForm(JSONObject checkResponse) {
        try {
            companyInput.setText(checkResponse.getString("company"));
            websiteInput.setText(checkResponse.getString("website"));
            taxIdInput.setText(checkResponse.getString("tax"));
            if (checkResponse.getString("payment").equals("cheque")) {
                ((RadioButton) Objects.requireNonNull(paymentGroup).findViewWithTag("cheque")).setChecked(true);
                chequeLayout.setVisibility(View.VISIBLE);
                paypalLayout.setVisibility(View.GONE);
                Objects.requireNonNull(bankLayout).setVisibility(View.GONE);
                chequeSelected = true;
                paypalSelected = false;
                bankSelected = false;
                chequePayeeInput.setText(checkResponse.getString("cheque"));
            }
            if (checkResponse.getString("payment").equals("paypal")) {
                ((RadioButton) paymentGroup.findViewWithTag("paypal")).setChecked(true);
                chequeLayout.setVisibility(View.GONE);
                paypalLayout.setVisibility(View.VISIBLE);
                bankLayout.setVisibility(View.GONE);
                chequeSelected = false;
                paypalSelected = true;
                bankSelected = false;
                paypalEmailInput.setText(checkResponse.getString("paypal"));
            }
            // The server value "bank" maps to the radio tag "banktransfer", unlike cheque and
            // paypal, where value and tag match.
            if (checkResponse.getString("payment").equals("bank")) {
                ((RadioButton) paymentGroup.findViewWithTag("banktransfer")).setChecked(true);
                chequeLayout.setVisibility(View.GONE);
                paypalLayout.setVisibility(View.GONE);
                bankLayout.setVisibility(View.VISIBLE);
                chequeSelected = false;
                paypalSelected = false;
                bankSelected = true;
                bankNameInput.setText(checkResponse.getString("bank_name"));
                bankBranchInput.setText(checkResponse.getString("bank_branch_number"));
                swiftCodeInput.setText(checkResponse.getString("bank_swift_code"));
                accountNameInput.setText(checkResponse.getString("bank_account_name"));
                Objects.requireNonNull(accountNumberInput).setText(checkResponse.getString("bank_account_number"));
            }
            // An existing affiliate account switches the form to update mode
            Objects.requireNonNull(submitButton).setText("update");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a reply of success true, message "Saved" and code "abc" toasts "Saved", stores
     * "abc" in the session and relabels the button, so the next submit goes to updateUrl; with
     * success false nothing happens, and with no "code" key the toasts still show but the session
     * and button stay unchanged.
     */
    private void handleCreateResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                if (jsonObject.has("transactions")) {
                    Toast.makeText(this, jsonObject.getString("transactions"), Toast.LENGTH_LONG).show();
                }
                if (jsonObject.has("message")) {
                    Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }
                // A fresh empty map means the next submit starts without keys from this one.
                params = new HashMap<>();
                Objects.requireNonNull(session).setAffiliate(jsonObject.getString("code"));
                Objects.requireNonNull(submitButton).setText("update");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The form is filled only when success is true and "affiliate" is a JSON object; any other
     * value, such as false or a string, leaves the form blank and in create mode, and a missing
     * key throws into the catch.
     */
    private void handleCheckResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.getBoolean("success");
            if (success && jsonObject.get("affiliate") instanceof JSONObject) {
                fillForm(jsonObject.getJSONObject("affiliate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false keeps the options menu from showing on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form layout is inflated into the drawer activity's frame container, so the
        // findViewById calls below can find its views.
        final ViewGroup frameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_affilate, frameLayout, true);
        final TextView affiliateHeading = findViewById(R.id.affiliateheading);
        setupDrawer();
        // The heading and toolbar take their title from the launching intent's "text" extra.
        affiliateHeading.setText(getIntent().getStringExtra("text"));
        setToolbarText(getIntent().getStringExtra("text"));
        session = new CustomerSession(this);
        params = new HashMap<>();
        String checkUrl = getResources().getString(R.string.base_url) + "magenative/affiliate/view";
        createUrl = getResources().getString(R.string.base_url) + "magenative/affiliate/create";
        updateUrl = getResources().getString(R.string.base_url) + "magenative/affiliate/update";
        companyInput = findViewById(R.id.company);
        websiteInput = findViewById(R.id.website);
        taxIdInput = findViewById(R.id.taxid);
        chequePayeeInput = findViewById(R.id.checkpayeename);
        paypalEmailInput = findViewById(R.id.paypalemailaccounteditbox);
        bankNameInput = findViewById(R.id.bankname);
        bankBranchInput = findViewById(R.id.branchnumber);
        swiftCodeInput = findViewById(R.id.swiftcode);
        accountNameInput = findViewById(R.id.accountname);
        accountNumberInput = findViewById(R.id.accountnumber);
        paymentGroup = findViewById(R.id.paymentmethod);
        chequeLayout = findViewById(R.id.check);
        paypalLayout = findViewById(R.id.paypalemailaccount);
        bankLayout = findViewById(R.id.banktransferlinear);
        submitButton = findViewById(R.id.submit);
        // The lookup runs before the listeners are attached, as a GET with the still-empty params
        // map.
        sendRequest(checkUrl, "affiliateCheck", "GET", params);
        Objects.requireNonNull(paymentGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                Log.i("currentselection", rg.getCheckedRadioButtonId() + "");
                // The handler looks up the checked button and casts its tag to String, so it
                // relies on every button in the group carrying one of the three string tags.
                RadioButton selected = findViewById(rg.getCheckedRadioButtonId());
                String tag = (String) selected.getTag();
                if (tag.equals("cheque")) {
                    chequeSelected = true;
                    paypalSelected = false;
                    bankSelected = false;
                    chequeLayout.setVisibility(View.VISIBLE);
                    paypalLayout.setVisibility(View.GONE);
                    Objects.requireNonNull(bankLayout).setVisibility(View.GONE);
                }
                if (tag.equals("paypal")) {
                    chequeSelected = false;
                    paypalSelected = true;
                    bankSelected = false;
                    chequeLayout.setVisibility(View.GONE);
                    paypalLayout.setVisibility(View.VISIBLE);
                    bankLayout.setVisibility(View.GONE);
                }
                if (tag.equals("banktransfer")) {
                    chequeSelected = false;
                    paypalSelected = false;
                    bankSelected = true;
                    chequeLayout.setVisibility(View.GONE);
                    paypalLayout.setVisibility(View.GONE);
                    Objects.requireNonNull(bankLayout).setVisibility(View.VISIBLE);
                }
            }
        });
        Objects.requireNonNull(submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusView;
                String affiliateUrl;
                // The mode comes from the button label, which only fillForm or a successful create
                // sets to "update"; any other label posts to createUrl.
                if (Objects.requireNonNull(submitButton).getText().toString().equals("update")) {
                    affiliateUrl = updateUrl;
                } else {
                    affiliateUrl = createUrl;
                }
                // Fields are checked in order, and only the first empty one gets an error and, at
                // the end of the method, the focus, so each tap reports one problem.
                if (companyInput.getText().toString().isEmpty()) {
                    companyInput.setError(getResources().getString(R.string.pleasefill));
                    focusView = companyInput;
                } else if (websiteInput.getText().toString().isEmpty()) {
                    websiteInput.setError(getResources().getString(R.string.pleasefill));
                    focusView = websiteInput;
                } else if (taxIdInput.getText().toString().isEmpty()) {
                    taxIdInput.setError(getResources().getString(R.string.pleasefill));
                    focusView = taxIdInput;
                } else if (paymentGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(Ced_Affiliate.this, "Please select payment method", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The common fields are put before the method checks, so they enter params
                    // even when a later check stops the request.
                    params.put("company", companyInput.getText().toString());
                    params.put("website", websiteInput.getText().toString());
                    params.put("tax", taxIdInput.getText().toString());
                    // Since only one flag is true, at most one of the three branches sends a
                    // request; a failed cheque or PayPal check just marks the field and falls
                    // through to the return below.
                    if (chequeSelected) {
                        if (chequePayeeInput.getText().toString().isEmpty()) {
                            chequePayeeInput.setError(getResources().getString(R.string.pleasefill));
                            chequePayeeInput.requestFocus();
                        } else {
                            params.put("payment", "cheque");
                            params.put("cheque", chequePayeeInput.getText().toString());

                            sendRequest(affiliateUrl, "affiliateCreate", "POST", params);
                        }
                    }

                    if (paypalSelected) {
                        if (paypalEmailInput.getText().toString().isEmpty()) {
                            paypalEmailInput.setError(getResources().getString(R.string.pleasefill));
                            paypalEmailInput.requestFocus();
                        } else {
                            params.put("payment", "paypal");
                            params.put("paypal", paypalEmailInput.getText().toString());

                            sendRequest(affiliateUrl, "affiliateCreate", "POST", params);
                        }
                    }

                    // Bank fields use the same first-empty-wins chain; example: bank name filled
                    // but branch empty marks the branch, focuses it and returns without a request.
                    if (bankSelected) {
                        if (bankNameInput.getText().toString().isEmpty()) {
                            bankNameInput.setError(getResources().getString(R.string.pleasefill));
                            focusView = bankNameInput;
                        } else if (bankBranchInput.getText().toString().isEmpty()) {
                            bankBranchInput.setError(getResources().getString(R.string.pleasefill));
                            focusView = bankBranchInput;
                        } else if (swiftCodeInput.getText().toString().isEmpty()) {
                            swiftCodeInput.setError(getResources().getString(R.string.pleasefill));
                            focusView = swiftCodeInput;
                        } else if (accountNameInput.getText().toString().isEmpty()) {
                            accountNameInput.setError(getResources().getString(R.string.pleasefill));
                            focusView = accountNameInput;
                        } else if (Objects.requireNonNull(accountNumberInput).getText().toString().isEmpty()) {
                            accountNumberInput.setError(getResources().getString(R.string.pleasefill));
                            focusView = accountNumberInput;
                        } else {
                            params.put("payment", "bank");
                            params.put("bank_name", bankNameInput.getText().toString());
                            params.put("bank_branch_number", bankBranchInput.getText().toString());
                            params.put("bank_swift_code", swiftCodeInput.getText().toString());
                            params.put("bank_account_name", accountNameInput.getText().toString());
                            params.put("bank_account_number", accountNumberInput.getText().toString());

                            sendRequest(affiliateUrl, "affiliateCreate", "POST", params);
                            return;
                        }
                        // focusView was set by whichever bank check failed in the chain above.
                        focusView.requestFocus();
                        return;
                    }
                    // This ends the payment branch, so the shared requestFocus below runs only for
                    // the company, website and tax failures, where focusView is assigned.
                    return;
                }
                focusView.requestFocus();
            }
        });
    }
}
