/*
 * Shows a return request form for one order line, fills it in from the server and posts the user's
 * entries back. onCreate builds a prepare URL and an add URL from the order and product ids in the
 * launching Intent, wires the submit button, then sends the prepare request. sendRequest routes
 * each reply by its action tag: the prepare reply goes to fillForm and the add reply goes to
 * handleSubmitResponse. The return-reason radio buttons are made at runtime from the prepare reply
 * and carry the server's reason ids as their view ids, which is how submit reads the chosen
 * reason. One params map is shared by both requests.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class Ced_ReturnForm extends Ced_NavigationActivity {

    /**
     * The map is still empty when it is passed to the prepare GET and is filled only at submit. A
     * second submit writes the same keys again, so earlier values are replaced.
     */
    private HashMap<String, String> params;
    /**
     * Add endpoint with the order and product ids appended in onCreate; it stays empty until then.
     */
    private String actionUrl = "";

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText telephoneField;
    private EditText orderIdField;
    private EditText orderDateField;
    private EditText productNameField;
    private EditText productCodeField;
    private EditText quantityField;
    private EditText faultsField;

    private RadioGroup returnReasonGroup;
    private RadioGroup openCloseGroup;
    private RadioButton yesButton = null;
    private RadioButton noButton = null;

    /**
     * The callback picks the handler by the action tag, not by URL: "returnform" fills the form,
     * "returnadd" handles the submit reply, and any other tag drops the response. Exceptions
     * thrown in a handler are printed and not passed on.
     */
    private void sendRequest(final String url, final String action, String requestMethod, HashMap<String, String> params) {
        ApiRequestTask apiRequestTask = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {

                    if (action.equals("returnform")) {
                        fillForm(response.toString());
                    }
                    if (action.equals("returnadd")) {
                        handleSubmitResponse(response.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, requestMethod, params);
        apiRequestTask.execute(url);
    }

    /**
     * Only a reply with success true gives feedback: its message is toasted and Ced_MyReturns is
     * opened. A false success, a missing key or unparseable text shows nothing and leaves the form
     * on screen.
     */
    private void handleSubmitResponse(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, Ced_MyReturns.class);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the reason radio buttons first, then copies the contact and order values from the
     * "return" object into the text fields. Everything runs under one try, so the first missing
     * key or bad id stops the rest. For example, a reason id of "abc" makes parseInt throw, and no
     * text field is filled. With success false the form stays empty.
     */
    private void fillForm(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                JSONObject returnObj = jsonObject.getJSONObject("return");
                for (int i = 0; i < returnObj.getJSONArray("return_reasons").length(); i++) {
                    JSONObject reasonObj = returnObj.getJSONArray("return_reasons").getJSONObject(i);
                    RadioButton rb = new RadioButton(this);
                    rb.setText(reasonObj.getString("name"));
                    // The server id becomes the view id: return_reason_id "3" gives a button with
                    // id 3, and the submit handler reads 3 back from getCheckedRadioButtonId.
                    rb.setId(Integer.parseInt(reasonObj.getString("return_reason_id")));
                    returnReasonGroup.addView(rb);
                }
                firstNameField.setText(returnObj.getString("firstname"));
                lastNameField.setText(returnObj.getString("lastname"));
                emailField.setText(returnObj.getString("email"));
                telephoneField.setText(returnObj.getString("telephone"));
                orderIdField.setText(returnObj.getString("order_id"));
                orderDateField.setText(returnObj.getString("date_ordered"));
                productNameField.setText(returnObj.getString("product"));
                productCodeField.setText(returnObj.getString("model"));
                quantityField.setText(returnObj.getString("quantity"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        // The form is inflated into the drawer activity's frame container, so the findViewById
        // calls below can find its views.
        getLayoutInflater().inflate(R.layout.create_return_form ,contentFrameLayout, true);
        params = new HashMap<>();
        actionUrl = getResources().getString(R.string.base_url) + "magenative/return/add";
        String getUrl = getResources().getString(R.string.base_url) + "magenative/return/prepare";
        String orderId = getIntent().getStringExtra("orderid");
        String productId = getIntent().getStringExtra("productid");
        // The ids are appended with "&" to the base URL. With order id "12" and product id "5",
        // the add URL ends in "magenative/return/add&order_id=12&product_id=5". A missing extra is
        // joined as the text "null".
        actionUrl = actionUrl + "&order_id=" + orderId + "&product_id=" + productId;
        getUrl = getUrl + "&order_id=" + orderId + "&product_id=" + productId;

        TextView submit = (TextView) findViewById(R.id.submit);
        firstNameField = (EditText) findViewById(R.id.firstname);
        lastNameField = (EditText) findViewById(R.id.lastname);
        emailField = (EditText) findViewById(R.id.email);
        telephoneField = (EditText) findViewById(R.id.telephone);
        orderIdField = (EditText) findViewById(R.id.orderid);
        orderDateField = (EditText) findViewById(R.id.orderdate);
        productNameField = (EditText) findViewById(R.id.productname);
        productCodeField = (EditText) findViewById(R.id.productcode);
        quantityField = (EditText) findViewById(R.id.quantity);
        faultsField = (EditText) findViewById(R.id.faults);

        returnReasonGroup = (RadioGroup) findViewById(R.id.returnreason);
        openCloseGroup = (RadioGroup) findViewById(R.id.openclose);
        noButton = (RadioButton) findViewById(R.id.no);
        yesButton = (RadioButton) findViewById(R.id.yes);


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Required fields are checked in screen order, and only the first empty one is
                // flagged and focused, so the user fixes them one at a time. Quantity and the
                // faults comment are not checked and may be sent empty.
                if (firstNameField.getText().toString().isEmpty()) {
                    firstNameField.setError(getResources().getString(R.string.pleasefill));
                    firstNameField.requestFocus();
                    return;
                }
                if (lastNameField.getText().toString().isEmpty()) {
                    lastNameField.setError(getResources().getString(R.string.pleasefill));
                    lastNameField.requestFocus();
                    return;
                }
                if (emailField.getText().toString().isEmpty()) {
                    emailField.setError(getResources().getString(R.string.pleasefill));
                    emailField.requestFocus();
                    return;
                }
                if (telephoneField.getText().toString().isEmpty()) {
                    telephoneField.setError(getResources().getString(R.string.pleasefill));
                    telephoneField.requestFocus();
                    return;
                }
                if (orderIdField.getText().toString().isEmpty()) {
                    orderIdField.setError(getResources().getString(R.string.pleasefill));
                    orderIdField.requestFocus();
                    return;
                }
                if (orderDateField.getText().toString().isEmpty()) {
                    orderDateField.setError(getResources().getString(R.string.pleasefill));
                    orderDateField.requestFocus();
                    return;
                }
                if (productNameField.getText().toString().isEmpty()) {
                    productNameField.setError(getResources().getString(R.string.pleasefill));
                    productNameField.requestFocus();
                    return;
                }
                if (productCodeField.getText().toString().isEmpty()) {
                    productCodeField.setError(getResources().getString(R.string.pleasefill));
                    productCodeField.requestFocus();
                    return;
                }
                // -1 means no button in the group is checked. If the prepare reply added no
                // reasons, this check cannot pass.
                if (returnReasonGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(Ced_ReturnForm.this, "Please select Return Reason", Toast.LENGTH_LONG).show();
                    return;
                }
                if (openCloseGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(Ced_ReturnForm.this, "Please select Product open or not Reason", Toast.LENGTH_LONG).show();
                    return;
                }
                params.put("firstname", firstNameField.getText().toString());
                params.put("lastname", lastNameField.getText().toString());
                params.put("email", emailField.getText().toString());
                params.put("telephone", telephoneField.getText().toString());
                params.put("order_id", orderIdField.getText().toString());
                params.put("date_ordered", orderDateField.getText().toString());
                params.put("product", productNameField.getText().toString());
                params.put("model", productCodeField.getText().toString());
                // Radio button ids were set to the server's return reason ids
                params.put("return_reason_id", String.valueOf(returnReasonGroup.getCheckedRadioButtonId()));
                // These two checks set opened to "true" or "false", depending on which button is
                // checked. If neither is checked, the key keeps its previous value or stays
                // absent.
                if (Objects.requireNonNull(yesButton).isChecked()) {
                    params.put("opened", "true");
                }
                if (Objects.requireNonNull(noButton).isChecked()) {
                    params.put("opened", "false");
                }
                params.put("quantity", quantityField.getText().toString());
                params.put("comment", faultsField.getText().toString());

                // Posts to the add endpoint; the reply reaches handleSubmitResponse through the
                // "returnadd" tag.
                sendRequest(actionUrl, "returnadd", "POST", params);
            }
        });
        // Fetches the prefill data with the still-empty params map; the reply reaches fillForm
        // through the "returnform" tag.
        sendRequest(getUrl, "returnform", "GET", params);

    }
}
