/*
 * Builds a customer registration form from a server description and posts the filled-in values
 * back to create an account. onCreate requests the field list. buildFormFields then turns the
 * response into rows in three containers: fixed account fields, typed custom fields, and
 * newsletter or agreement rows. The register button walks those same rows by child position to
 * check them and gather their values into one parameter map. While building, option names are
 * mapped to server value ids in customFieldIds, and those ids are looked up again when choices are
 * read. File fields go through a permission and picker flow whose result is Base64 text held
 * inside the row. A successful create response is copied into the customer session before moving
 * on to checkout data or the home screen.
 */
package com.food.service.ced_mageNative_activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.food.service.session.CustomerSession;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs inside the navigation activity's frame. Each form row is a view tree whose leading
 * TextViews carry the field key and, for custom fields, the type and required flag. The submit
 * handler therefore reads all form state back from the views rather than from separate model
 * objects.
 */
public class Ced_Register extends Ced_NavigationActivity {
    /**
     * Source of the button color, read in onCreate for the register button and again for the
     * datetime buttons; each time a '#' is prepended before parsing.
     */
    SettingsStore settings;
    private CustomerSession session;
    /**
     * Both endpoints stay empty until onCreate builds them by appending a path to the base_url
     * string resource.
     */
    private String createUrl = "",formFieldsUrl = "";
    /**
     * Filled by buildFormFields: static holds the keys from the fields object, dynamic the
     * custom_fields rows, and agree the newsletter and text_agree rows. On submit they are scanned
     * in that order, static first.
     */
    private LinearLayout staticFieldsSection, dynamicFieldsSection, agreeFieldsSection;
    /**
     * Permission states as returned by checkSelfPermission. They are taken in onCreate and
     * refreshed in onResume, and the browse handler compares both to PERMISSION_GRANTED before it
     * opens the picker.
     */
    private int writeStoragePermission;
    private int readStoragePermission;
    /**
     * Point at the name view and the encoded-content view of whichever file row last had its
     * browse control tapped. onActivityResult writes into these, so only one pick can be pending
     * at a time, and a later tap redirects it.
     */
    private TextView selectedFileText = null, encodedFileText = null;
    // option name + custom field id -> custom field value id
    private HashMap<String, String> customFieldIds = null;
    /**
     * Set when the launching intent carries any non-null isfromcheckout extra; saveLoginDetails
     * uses it to choose where to go after a successful create.
     */
    private boolean fromCheckout = false;
    /**
     * Made visible only as the last step of buildFormFields.
     */
    private ScrollView mainScroll = null;

    /**
     * Parses the create response. With success true, each customer_info value is copied into the
     * session in turn. A missing key throws JSONException out to submitRegistration's catch, and
     * the setters that already ran stay applied. getBoolean accepts a JSON boolean or the strings
     * true and false.
     */
    private void saveLoginDetails(String succMsg) throws JSONException {
        JSONObject JSmessage = new JSONObject(succMsg);
        if (JSmessage.getBoolean("success")) {
            session.setCustomerId(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("customer_id"));
            session.setCustomerGroupId(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("customer_group_id"));
            session.setStoreId(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("store_id"));
            session.setLanguageId(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("language_id"));
            session.setFirstname(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("firstname"));
            session.setLastname(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("lastname"));
            session.setEmail(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("email"));
            session.setTelephone(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("telephone"));
            session.setFax(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("fax"));
            session.setCart(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("cart"));
            session.setWishlist(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("wishlist"));
            session.setNewsletter(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("newsletter"));
            session.setAddressId(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("address_id"));
            session.setCustomField(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("custom_field"));
            session.setIp(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("ip"));
            session.setStatus(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("status"));
            session.setDateAdded(JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("date_added"));
            // The login is recorded with the email from the server response rather than the text
            // typed into the form.
            String email = JSmessage.getJSONObject("customer").getJSONObject("customer_info").getString("email");
            session.saveLogin(email, "FromRegister");
            // With fromCheckout set, control passes to submitCustomerData instead of opening the
            // home page.
            if (fromCheckout) {
                submitCustomerData();
            } else {
                startActivity(new Intent(this, Ced_HomePage.class));
                // Applies the slide animations to the home page transition that was just started.
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        } else {
            // On failure, shows the server's message. get throws JSONException if message is
            // absent, and that exception is caught and logged in submitRegistration's callback.
            Toast.makeText(this, "" + JSmessage.get("message"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The registration layout is inflated into the drawer's frame container first, because the
        // findViewById calls below only find its views once they are attached.
        super.onCreate(savedInstanceState);
        ViewGroup viewGroup = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_registration, viewGroup, true);
        mainScroll = findViewById(R.id.main);
        setupDrawer();
        settings = new SettingsStore(this);
        // No separator is inserted, so base_url must end with the slash that joins it to
        // magenative/customer/create; the same holds for the form fields URL below.
        createUrl = getResources().getString(R.string.base_url) + "magenative/customer/create";
        formFieldsUrl = getResources().getString(R.string.base_url) + "magenative/customer/getformfields";
        dynamicFieldsSection = findViewById(R.id.dynamic_fields_section);
        staticFieldsSection = findViewById(R.id.static_fields_section);
        agreeFieldsSection = findViewById(R.id.agree_fields_section);
        Button register = findViewById(R.id.MageNative_register);
        // Created before loadFormFields starts its request, because buildFormFields fills this map
        // when the response arrives.
        customFieldIds = new HashMap<>();
        // The session is written only by saveLoginDetails after a successful create.
        session = new CustomerSession(this);
        // Initial permission states; the browse handler relies on these until onResume refreshes
        // them.
        writeStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // The stored color is kept without '#', since one is added here. For example, a stored
        // value of FF0000 parses as #FF0000.
        register.setBackgroundColor(Color.parseColor("#" + settings.getButtonColor()));
        // Only presence matters here: any non-null value for the extra sets fromCheckout.
        if (getIntent().getStringExtra("isfromcheckout") != null) {
            fromCheckout=true;
        }
        // Starts the field request. Rows from the response are added only when its callback runs
        // buildFormFields, so the click listener below reads whatever rows exist at the moment of
        // the tap.
        loadFormFields();
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One map gathers everything: static keys as they are, custom fields under
                // custom_field[account][id], and agree keys. A later put with the same key
                // replaces the earlier value.
                HashMap<String, String> paramMap = new HashMap<>();
                if (staticFieldsSection.getChildCount() > 0) {
                    // Every static row is treated as required, so an empty field stops the
                    // submission with a please-fill error. Each row is read by position: the key
                    // is child 0, and the content layout is child 3, holding the label and then
                    // the EditText.
                    for (int i = 0; i < staticFieldsSection.getChildCount(); i++) {
                        try {
                            LinearLayout row = (LinearLayout) staticFieldsSection.getChildAt(i);
                            TextView key = (TextView) row.getChildAt(0);
                            LinearLayout rowContent = (LinearLayout) row.getChildAt(3);
                            EditText edittext = (EditText) rowContent.getChildAt(1);
                            TextView label = (TextView) rowContent.getChildAt(0);
                            if (!edittext.getText().toString().isEmpty()) {
                                // Only the row whose key text is email gets the pattern check;
                                // every other static row is accepted with whatever non-empty text
                                // was typed.
                                if (!key.getText().toString().equals("email")) {
                                    paramMap.put(key.getText().toString(), edittext.getText().toString());
                                } else if (isValidEmail(edittext.getText().toString())) {
                                    paramMap.put(key.getText().toString(), edittext.getText().toString());
                                } else {
                                    edittext.setError(getResources().getString(R.string.invalid) + " " + label.getText().toString());
                                    edittext.requestFocus();
                                    // Stops at the first bad field, sending nothing, so its error
                                    // and focus are not replaced by a later row.
                                    return;
                                }
                            } else {
                                // An empty static field shows the please-fill text with the row's
                                // label, takes focus, and ends the click without sending anything.
                                edittext.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                edittext.requestFocus();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("static_fields_section", "" + paramMap.keySet());
                }
                // Custom rows also carry the type text at child 1 and the required text at child
                // 2. The separate ifs below each match one type, and a row whose type matches none
                // of them adds nothing.
                if (dynamicFieldsSection.getChildCount() > 0) {
                    for (int i = 0; i < dynamicFieldsSection.getChildCount(); i++) {
                        try {
                            LinearLayout row = (LinearLayout) dynamicFieldsSection.getChildAt(i);
                            TextView key = (TextView) row.getChildAt(0);
                            TextView typeField = (TextView) row.getChildAt(1);
                            TextView reqField = (TextView) row.getChildAt(2);
                            LinearLayout rowContent = (LinearLayout) row.getChildAt(3);
                            TextView label = (TextView) rowContent.getChildAt(0);
                            Log.i("type", "" + typeField.getText().toString());
                            // Select rows have no required check. The selected option's text plus
                            // the field id is looked up in customFieldIds. For example, option Red
                            // on field 4 sends custom_field[account][4] with the value id stored
                            // under Red4.
                            if (typeField.getText().toString().equals("select")) {
                                final Spinner spinner = (Spinner) rowContent.getChildAt(1);
                                paramMap.put("custom_field[account][" + key.getText().toString() + "]", customFieldIds.get(spinner.getSelectedItem() + key.getText().toString()));
                            }
                            if (typeField.getText().toString().equals("radio")) {
                                RadioGroup radiogroup = (RadioGroup) rowContent.getChildAt(1);
                                // Required means the exact text true, so a row whose required
                                // value arrived as any other text, for example 1, takes the
                                // optional branch.
                                if (reqField.getText().toString().equals("true")) {
                                    // getCheckedRadioButtonId returns -1 when no button in the
                                    // group is checked.
                                    if (radiogroup.getCheckedRadioButtonId() != -1) {
                                        RadioButton radioButton = radiogroup.findViewById(radiogroup.getCheckedRadioButtonId());
                                        // The checked button's text rebuilds the same name-plus-id
                                        // key that buildFormFields used when it stored the value
                                        // id.
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", customFieldIds.get(radioButton.getText() + key.getText().toString()));
                                    } else {
                                        Toast.makeText(Ced_Register.this, getResources().getString(R.string.pleaseselectany) + " " + label.getText().toString(), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } else {
                                    // An optional radio group with nothing checked simply adds no
                                    // key.
                                    if (radiogroup.getCheckedRadioButtonId() != -1) {
                                        RadioButton radioButton = radiogroup.findViewById(radiogroup.getCheckedRadioButtonId());
                                        Log.i("radiotext", radioButton.getText() + "");
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", customFieldIds.get(radioButton.getText() + key.getText().toString()));
                                    }
                                }
                            }
                            if (typeField.getText().toString().equals("checkbox")) {
                                LinearLayout checklayout = (LinearLayout) rowContent.getChildAt(1);
                                // Each checked box contributes its value id followed by a comma.
                                // For example, checking boxes whose ids are 7 and 9 yields 7,9,
                                // and the trailing comma is kept in the sent value.
                                StringBuilder checkboxStringBuilder = new StringBuilder();
                                for (int j = 0; j < checklayout.getChildCount(); j++) {
                                    CheckBox checkBox = (CheckBox) checklayout.getChildAt(j);
                                    if (checkBox.isChecked()) {
                                        checkboxStringBuilder.append(customFieldIds.get(checkBox.getText().toString() + key.getText().toString()));
                                        checkboxStringBuilder.append(",");
                                    }
                                }
                                if (reqField.getText().toString().equals("true")) {
                                    // An empty builder means no box in the row was checked.
                                    if (checkboxStringBuilder.length() != 0) {
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", checkboxStringBuilder.toString());
                                    } else {
                                        Toast.makeText(Ced_Register.this, getResources().getString(R.string.pleaseselectany) + " " + label.getText().toString(), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } else {
                                    if (checkboxStringBuilder.length() > 0) {
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", checkboxStringBuilder.toString());
                                    }
                                }
                            }
                            // text and textarea share one layout and one read path, with the
                            // EditText at content child 1.
                            if (typeField.getText().toString().equals("text") || typeField.getText().toString().equals("textarea")) {
                                EditText edittext = (EditText) rowContent.getChildAt(1);
                                if (reqField.getText().toString().equals("true")) {
                                    if (!edittext.getText().toString().isEmpty()) {
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", edittext.getText().toString());
                                    } else {
                                        edittext.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                        edittext.requestFocus();
                                        return;
                                    }
                                } else {
                                    if (!edittext.getText().toString().isEmpty()) {
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", edittext.getText().toString());
                                    }
                                }
                            }
                            // Inside the file row, the encoded text sits at child 0 and the shown
                            // file name at child 1. While the name still reads insert file, no
                            // file counts as chosen. Once a file is chosen, the Base64 text itself
                            // is sent as the value.
                            if (typeField.getText().toString().equals("file")) {
                                LinearLayout llFile = (LinearLayout) rowContent.getChildAt(1);
                                TextView selectedItem = (TextView) llFile.getChildAt(1);
                                TextView encodedString = (TextView) llFile.getChildAt(0);
                                if (reqField.getText().toString().equals("true")) {
                                    if (!selectedItem.getText().toString().equals("insert file")) {
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", encodedString.getText().toString());
                                    } else {
                                        Toast.makeText(Ced_Register.this, getResources().getString(R.string.pleaseselectany) + " " + label.getText().toString(), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } else {
                                    if (!selectedItem.getText().toString().equals("insert file")) {
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", encodedString.getText().toString());
                                    }
                                }
                            }
                            // The value sent is the day-month-year text that the date picker wrote
                            // into the field.
                            if (typeField.getText().toString().equals("date")) {
                                EditText aDate = (EditText) rowContent.getChildAt(1);
                                if (reqField.getText().toString().equals("true")) {
                                    if (!aDate.getText().toString().isEmpty()) {
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", aDate.getText().toString());
                                    } else {
                                        aDate.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                        aDate.requestFocus();
                                        return;
                                    }
                                } else {
                                    if (!aDate.getText().toString().isEmpty()) {
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", aDate.getText().toString());
                                    }
                                }
                            }
                            if (typeField.getText().toString().equals("time")) {
                                EditText aTime = (EditText) rowContent.getChildAt(1);
                                if (reqField.getText().toString().equals("true")) {
                                    if (!aTime.getText().toString().isEmpty()) {
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", aTime.getText().toString());
                                    } else {
                                        aTime.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                        aTime.requestFocus();
                                        return;
                                    }
                                } else {
                                    if (!aTime.getText().toString().isEmpty()) {
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", aTime.getText().toString());
                                    }
                                }
                            }
                            // The date and time edits sit at positions 0 and 2 of the inner
                            // RelativeLayout. On a required row the date is checked before the
                            // time, so an empty date gets the error first. The value sent is the
                            // date, one space, then the time.
                            if (typeField.getText().toString().equals("datetime")) {
                                RelativeLayout lay = (RelativeLayout) rowContent.getChildAt(1);
                                EditText date = (EditText) lay.getChildAt(0);
                                EditText time = (EditText) lay.getChildAt(2);
                                if (reqField.getText().toString().equals("true")) {
                                    if (date.getText().toString().isEmpty()) {
                                        date.setError(getResources().getString(R.string.pleasefill));
                                        date.requestFocus();
                                        return;
                                    }
                                    if (time.getText().toString().isEmpty()) {
                                        time.setError(getResources().getString(R.string.pleasefill));
                                        time.requestFocus();
                                        return;
                                    }
                                    paramMap.put("custom_field[account][" + key.getText().toString() + "]", (date.getText().toString()) + " " + (time.getText().toString()));
                                } else {
                                    // An optional datetime with either half empty is skipped
                                    // through continue, so a half-filled value is never sent.
                                    if (date.getText().toString().isEmpty() || time.getText().toString().isEmpty()) {
                                        continue;
                                    } else {
                                        paramMap.put("custom_field[account][" + key.getText().toString() + "]", (date.getText().toString()) + " " + (time.getText().toString()));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("dynamic_fields_section", "" + paramMap.keySet());
                }
                // The whole loop sits inside one try, so an exception ends the reading of the
                // remaining agree rows instead of skipping just one. Each row's checkbox is read
                // at child 2.
                if (agreeFieldsSection.getChildCount() > 0) {
                    try {
                        for (int i = 0; i < agreeFieldsSection.getChildCount(); i++) {
                            LinearLayout row = (LinearLayout) agreeFieldsSection.getChildAt(i);
                            TextView key = (TextView) row.getChildAt(0);
                            CheckBox check = (CheckBox) row.getChildAt(2);
                            // newsletter is sent as true only when its box is checked; an
                            // unchecked box leaves the key out rather than sending false.
                            if (key.getText().toString().equals("newsletter")) {
                                if (check.isChecked()) {
                                    paramMap.put(key.getText().toString(), "true");
                                }
                            }
                            // text_agree must be checked before submitting. When checked it is
                            // sent as 1; when unchecked, a toast appears and the click ends.
                            if (key.getText().toString().equals("text_agree")) {
                                if (check.isChecked()) {
                                    paramMap.put(key.getText().toString(), "1");
                                } else {
                                    Toast.makeText(Ced_Register.this, "Please Select the privacy policy", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.i("agree_fields_section", "" + paramMap.keySet());
                }
                // Reached only when the static, dynamic and agree sections have all been read into
                // the same map without a failed check.
                submitRegistration(paramMap);
            }
        });
    }

    /**
     * POSTs the collected map to createUrl through ApiRequestTask. The callback hands the response
     * text to saveLoginDetails. A JSONException from parsing or from a missing key is only logged,
     * so the user sees no message in that case.
     */
    private void submitRegistration(HashMap<String, String> hashMap) {
        ApiRequestTask submitRegistration = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                try {
                    // data.toString() is the text parsed as the create response; the outcome
                    // depends on its success flag.
                    saveLoginDetails(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Ced_Register.this, "POST", hashMap);
        submitRegistration.execute(createUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without calling the superclass or inflating a menu, so this activity adds
        // no menu items of its own.
        return true;
    }

    @SuppressLint({"RestrictedApi", "SetTextI18n"})
    private void buildFormFields(JSONObject data) {
        try {
            View dynamic;
            if (data.has("fields")) {
                JSONObject fields = data.getJSONObject("fields");
                // names() returns null for an object with no keys; the length call then throws,
                // and the outer catch handles it. Rows are added in the order names() returns.
                JSONArray names = fields.names();
                if (names.length() > 0) {
                    for (int i = 0; i < names.length(); i++) {
                        // newsletter and text_agree go to the agree section and every other key
                        // goes to the static section. That is why each static row is mandatory
                        // when the form is submitted.
                        if (names.getString(i).equals("newsletter")) {
                            dynamic = View.inflate(this, R.layout.registercheck, null);
                            CheckBox checkBox = dynamic.findViewById(R.id.checklabel);
                            TextView key = dynamic.findViewById(R.id.key);
                            TextView type = dynamic.findViewById(R.id.registertype);
                            key.setText(names.getString(i));
                            // The agree rows get the type text checkbox, but the submit handler
                            // branches only on their key, never on this text.
                            type.setText("checkbox");
                            // For newsletter, the server text becomes the checkbox's own label.
                            checkBox.setText(fields.getString(names.getString(i)));
                            agreeFieldsSection.addView(dynamic);
                        } else if (names.getString(i).equals("text_agree")) {
                            dynamic = View.inflate(this, R.layout.registerwebview, null);
                            WebView textAgree = dynamic.findViewById(R.id.webview);
                            TextView key = dynamic.findViewById(R.id.key);
                            TextView type = dynamic.findViewById(R.id.webviewtype);
                            key.setText(names.getString(i));
                            type.setText("checkbox");
                            // The text_agree value is rendered as HTML in the WebView, with no
                            // base URL and no history URL.
                            textAgree.loadDataWithBaseURL(null, fields.getString(names.getString(i)), "text/html", "utf-8", null);
                            agreeFieldsSection.addView(dynamic);
                        } else if (names.getString(i).equals("email")) {
                            dynamic = View.inflate(this, R.layout.registeremailtext, null);
                            TextView label = dynamic.findViewById(R.id.emaillabel);
                            TextView key = dynamic.findViewById(R.id.key);
                            TextView type = dynamic.findViewById(R.id.emailtype);
                            key.setText(names.getString(i));
                            // email and telephone each use their own layout. The email row's key
                            // text is what triggers the pattern validation on submit.
                            type.setText("text");
                            label.setText(fields.getString(names.getString(i)));
                            staticFieldsSection.addView(dynamic);
                        } else if (names.getString(i).equals("telephone")) {
                            dynamic = View.inflate(this, R.layout.registertelephonetext, null);
                            TextView label = dynamic.findViewById(R.id.label);
                            TextView key = dynamic.findViewById(R.id.key);
                            TextView type = dynamic.findViewById(R.id.telephonetype);
                            key.setText(names.getString(i));
                            type.setText("text");
                            label.setText(fields.getString(names.getString(i)));
                            staticFieldsSection.addView(dynamic);
                        } else if (names.getString(i).equals("password")) {
                            // password and confirm share the passwordtext layout and differ only
                            // in their key, so each is submitted under its own key with its own
                            // text.
                            dynamic = View.inflate(this, R.layout.passwordtext, null);
                            TextView label = dynamic.findViewById(R.id.label);
                            TextView key = dynamic.findViewById(R.id.key);
                            key.setText(names.getString(i));
                            label.setText(fields.getString(names.getString(i)));
                            staticFieldsSection.addView(dynamic);
                        } else if (names.getString(i).equals("confirm")) {
                            dynamic = View.inflate(this, R.layout.passwordtext, null);
                            TextView label = dynamic.findViewById(R.id.label);
                            TextView key = dynamic.findViewById(R.id.key);
                            key.setText(names.getString(i));
                            label.setText(fields.getString(names.getString(i)));
                            staticFieldsSection.addView(dynamic);
                        } else {
                            // Any other key gets the generic emailtext layout, with the server's
                            // label and the key as the parameter name.
                            dynamic = View.inflate(this, R.layout.emailtext, null);
                            TextView label = dynamic.findViewById(R.id.label);
                            TextView key = dynamic.findViewById(R.id.key);
                            key.setText(names.getString(i));
                            label.setText(fields.getString(names.getString(i)));
                            staticFieldsSection.addView(dynamic);
                        }
                    }
                }
            }
            // Each entry is tested against the types with separate ifs. A type string can equal at
            // most one of them, so an entry adds at most one row, and an unknown type adds none.
            if (data.has("custom_fields")) {
                JSONArray custom_fields = data.getJSONArray("custom_fields");
                if (custom_fields.length() > 0) {
                    for (int i = 0; i < custom_fields.length(); i++) {
                        JSONObject jsonObject = custom_fields.getJSONObject(i);
                        String type = jsonObject.getString("type");
                        if (type.equals("select")) {
                            dynamic = View.inflate(this, R.layout.select, null);
                            Spinner select = dynamic.findViewById(R.id.select);
                            TextView label = dynamic.findViewById(R.id.label);
                            TextView key = dynamic.findViewById(R.id.key);
                            TextView typefield = dynamic.findViewById(R.id.type);
                            TextView reqfield = dynamic.findViewById(R.id.required);
                            // key holds custom_field_id. The submit handler uses it inside the
                            // parameter name and as the suffix in customFieldIds lookups.
                            key.setText(jsonObject.getString("custom_field_id"));
                            reqfield.setText(jsonObject.getString("required"));
                            typefield.setText(type);
                            label.setText(jsonObject.getString("name"));
                            // Select, radio and checkbox rows are added only when
                            // custom_field_value is present. A present but empty array still adds
                            // the row, just without any options.
                            if (jsonObject.has("custom_field_value")) {
                                JSONArray custom_field_value = jsonObject.getJSONArray("custom_field_value");
                                if (custom_field_value.length() > 0) {
                                    ArrayList<String> optionList = new ArrayList<>();
                                    for (int j = 0; j < custom_field_value.length(); j++) {
                                        JSONObject v = custom_field_value.getJSONObject(j);
                                        optionList.add(v.getString("name"));
                                        // Each option's value id is stored under the option name
                                        // followed by the field id. This is exactly the key the
                                        // submit handler rebuilds from the chosen option's text,
                                        // so two options with the same name on one field share one
                                        // entry.
                                        customFieldIds.put(v.getString("name") + jsonObject.getString("custom_field_id"), v.getString("custom_field_value_id"));
                                    }
                                    // simple_list_item_1 shows each option name as a plain text
                                    // row in the spinner.
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(Ced_Register.this, android.R.layout.simple_list_item_1, optionList);
                                    select.setAdapter(adapter);
                                }
                                dynamicFieldsSection.addView(dynamic);
                            }
                        }
                        if (type.equals("radio")) {
                            dynamic = View.inflate(this, R.layout.radio, null);
                            RadioGroup radioGroup = dynamic.findViewById(R.id.radio);
                            TextView label = dynamic.findViewById(R.id.label);
                            TextView key = dynamic.findViewById(R.id.key);
                            TextView typefield = dynamic.findViewById(R.id.type);
                            TextView reqfield = dynamic.findViewById(R.id.required);
                            key.setText(jsonObject.getString("custom_field_id"));
                            reqfield.setText(jsonObject.getString("required"));
                            typefield.setText(type);
                            label.setText(jsonObject.getString("name"));
                            if (jsonObject.has("custom_field_value")) {
                                JSONArray custom_field_value = jsonObject.getJSONArray("custom_field_value");
                                if (custom_field_value.length() > 0) {
                                    for (int j = 0; j < custom_field_value.length(); j++) {
                                        JSONObject jsonObject1 = custom_field_value.getJSONObject(j);
                                        AppCompatRadioButton rb = new AppCompatRadioButton(this);
                                        // Both the unchecked and checked states map to black, so
                                        // the radio circle stays black in either state.
                                        rb.setSupportButtonTintList(new ColorStateList(
                                                new int[][]{
                                                        new int[]{-android.R.attr.state_checked},
                                                        new int[]{android.R.attr.state_checked},
                                                },
                                                new int[]{
                                                        Color.BLACK,
                                                        Color.BLACK
                                                }
                                        ));
                                        rb.setText(jsonObject1.getString("name"));
                                        // Uses the same name-plus-id key scheme as the select
                                        // options, so the checked button's text is enough to find
                                        // the value id later.
                                        customFieldIds.put(jsonObject1.getString("name") + jsonObject.getString("custom_field_id"), jsonObject1.getString("custom_field_value_id"));
                                        radioGroup.addView(rb);
                                    }
                                }
                                dynamicFieldsSection.addView(dynamic);
                            }
                        }
                        if (type.equals("checkbox")) {
                            dynamic = View.inflate(this, R.layout.checkbox, null);
                            LinearLayout checkboxLayout = dynamic.findViewById(R.id.checkbox);
                            TextView label = dynamic.findViewById(R.id.label);
                            TextView key = dynamic.findViewById(R.id.key);
                            TextView typefield = dynamic.findViewById(R.id.type);
                            TextView reqfield = dynamic.findViewById(R.id.required);
                            key.setText(jsonObject.getString("custom_field_id"));
                            reqfield.setText(jsonObject.getString("required"));
                            typefield.setText(type);
                            label.setText(jsonObject.getString("name"));
                            if (jsonObject.has("custom_field_value")) {
                                JSONArray custom_field_value = jsonObject.getJSONArray("custom_field_value");
                                if (custom_field_value.length() > 0) {
                                    for (int j = 0; j < custom_field_value.length(); j++) {
                                        JSONObject jsonObject1 = custom_field_value.getJSONObject(j);
                                        // Each option is its own inflated checkbutton view added
                                        // straight to the checkbox layout. The submit handler
                                        // casts each child of that layout to CheckBox, so the
                                        // checkbutton layout's root must be the CheckBox itself.
                                        View checkbox = View.inflate(this, R.layout.checkbutton, null);
                                        CheckBox button = checkbox.findViewById(R.id.button);
                                        button.setText(jsonObject1.getString("name"));
                                        customFieldIds.put(jsonObject1.getString("name") + jsonObject.getString("custom_field_id"), jsonObject1.getString("custom_field_value_id"));
                                        checkboxLayout.addView(checkbox);
                                    }
                                }
                                dynamicFieldsSection.addView(dynamic);
                            }
                        }
                        // Text rows carry no option list; only key, type, required and label are
                        // filled in.
                        if (type.equals("text") || type.equals("textarea")) {
                            dynamic = View.inflate(this, R.layout.text, null);
                            TextView key = dynamic.findViewById(R.id.key);
                            TextView typefield = dynamic.findViewById(R.id.type);
                            TextView reqfield = dynamic.findViewById(R.id.required);
                            key.setText(jsonObject.getString("custom_field_id"));
                            reqfield.setText(jsonObject.getString("required"));
                            typefield.setText(type);
                            TextView label = dynamic.findViewById(R.id.label);
                            label.setText(jsonObject.getString("name"));
                            dynamicFieldsSection.addView(dynamic);
                        }
                        if (type.equals("file")) {
                            dynamic = View.inflate(this, R.layout.file, null);
                            TextView selectedItem = dynamic.findViewById(R.id.selecteditem);
                            TextView encodestring = dynamic.findViewById(R.id.ecodedstring);
                            TextView browse = dynamic.findViewById(R.id.browse);
                            TextView label = dynamic.findViewById(R.id.label);
                            TextView key = dynamic.findViewById(R.id.key);
                            TextView typefield = dynamic.findViewById(R.id.type);
                            TextView reqfield = dynamic.findViewById(R.id.required);
                            key.setText(jsonObject.getString("custom_field_id"));
                            reqfield.setText(jsonObject.getString("required"));
                            typefield.setText(type);
                            label.setText(jsonObject.getString("name"));
                            browse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Captures this row's two views into the shared fields before
                                    // anything else, so the picker result is written into this row
                                    // whenever it arrives.
                                    selectedFileText = selectedItem;
                                    encodedFileText = encodestring;
                                    // Both permissions must be granted. The chooser then asks for
                                    // openable content of any MIME type, using request code 1.
                                    if (writeStoragePermission == PackageManager.PERMISSION_GRANTED && readStoragePermission == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.setType("*/*");
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        try {
                                            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
                                        } catch (android.content.ActivityNotFoundException ex) {
                                            Toast.makeText(Ced_Register.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        // When the system says a rationale should be shown for
                                        // both permissions, only a toast appears and no request is
                                        // made. Otherwise both are requested together, and
                                        // onRequestPermissionsResult continues from there.
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(Ced_Register.this, Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(Ced_Register.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            Toast.makeText(Ced_Register.this, "Storage permission allows us to access data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
                                        } else {
                                            ActivityCompat.requestPermissions(Ced_Register.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                        }
                                    }
                                }
                            });
                            dynamicFieldsSection.addView(dynamic);
                        }
                        if (type.equals("date")) {
                            dynamic = View.inflate(this, R.layout.date, null);
                            EditText aDate = dynamic.findViewById(R.id.datepicker);
                            TextView key = dynamic.findViewById(R.id.key);
                            TextView typefield = dynamic.findViewById(R.id.type);
                            TextView reqfield = dynamic.findViewById(R.id.required);
                            key.setText(jsonObject.getString("custom_field_id"));
                            reqfield.setText(jsonObject.getString("required"));
                            typefield.setText(type);
                            aDate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The picker opens on today's date. monthOfYear is zero-based,
                                    // hence the +1 below.
                                    final Calendar c = Calendar.getInstance();
                                    int mYear = c.get(Calendar.YEAR);
                                    int mMonth = c.get(Calendar.MONTH);
                                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                                    DatePickerDialog datePickerDialog = new DatePickerDialog(Ced_Register.this,
                                            new DatePickerDialog.OnDateSetListener() {
                                                @Override
                                                public void onDateSet(DatePicker view, int year,
                                                                      int monthOfYear, int dayOfMonth) {
                                                    // Parts are not zero-padded, so day 5 of month index
                                                    // 2 is written as 5-3- followed by the year.
                                                    String dob = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                                                    aDate.setText(dob);
                                                }
                                            }, mYear, mMonth, mDay);
                                    datePickerDialog.show();
                                }
                            });
                            TextView label = dynamic.findViewById(R.id.label);
                            label.setText(jsonObject.getString("name"));
                            dynamicFieldsSection.addView(dynamic);
                        }
                        if (type.equals("time")) {
                            dynamic = View.inflate(this, R.layout.time, null);
                            EditText aTime = dynamic.findViewById(R.id.timepicker);
                            TextView key = dynamic.findViewById(R.id.key);
                            TextView typefield = dynamic.findViewById(R.id.type);
                            TextView reqfield = dynamic.findViewById(R.id.required);
                            key.setText(jsonObject.getString("custom_field_id"));
                            reqfield.setText(jsonObject.getString("required"));
                            typefield.setText(type);
                            aTime.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Calendar c = Calendar.getInstance();
                                    int mHour = c.get(Calendar.HOUR_OF_DAY);
                                    int mMinute = c.get(Calendar.MINUTE);
                                    // The dialog uses 12-hour display because the last argument is
                                    // false, but onTimeSet still delivers hourOfDay from 0 to 23.
                                    TimePickerDialog timePickerDialog = new TimePickerDialog(Ced_Register.this,
                                            new TimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                    // The text is unpadded: hour 9 and minute 5 give
                                                    // 9:5, and hour 21 and minute 30 give 21:30.
                                                    String time = hourOfDay + ":" + minute;
                                                    aTime.setText(time);
                                                }
                                            }, mHour, mMinute, false);
                                    timePickerDialog.show();
                                }
                            });
                            TextView label = dynamic.findViewById(R.id.label);
                            label.setText(jsonObject.getString("name"));
                            dynamicFieldsSection.addView(dynamic);
                        }
                        if (type.equals("datetime")) {
                            dynamic = View.inflate(this, R.layout.datetime, null);
                            Button btnDate = dynamic.findViewById(R.id.btn_date);
                            Button btnTime = dynamic.findViewById(R.id.btn_time);
                            // Both datetime buttons use the same stored color as the register
                            // button, with the same '#' prefix.
                            btnTime.setBackgroundColor(Color.parseColor("#" + settings.getButtonColor()));
                            btnDate.setBackgroundColor(Color.parseColor("#" + settings.getButtonColor()));
                            EditText inDate = dynamic.findViewById(R.id.in_date);
                            EditText inTime = dynamic.findViewById(R.id.in_time);
                            TextView key = dynamic.findViewById(R.id.key);
                            TextView typefield = dynamic.findViewById(R.id.type);
                            TextView reqfield = dynamic.findViewById(R.id.required);
                            key.setText(jsonObject.getString("custom_field_id"));
                            reqfield.setText(jsonObject.getString("required"));
                            typefield.setText(type);
                            // The date and time buttons fill separate EditTexts, which the submit
                            // handler later joins with a space. Their formats match the standalone
                            // date and time rows.
                            btnDate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Calendar c = Calendar.getInstance();
                                    int mYear = c.get(Calendar.YEAR);
                                    int mMonth = c.get(Calendar.MONTH);
                                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                                    DatePickerDialog datePickerDialog = new DatePickerDialog(Ced_Register.this,
                                            new DatePickerDialog.OnDateSetListener() {
                                                @Override
                                                public void onDateSet(DatePicker view, int year,
                                                                      int monthOfYear, int dayOfMonth) {
                                                    // Same unpadded day-month-year format as the
                                                    // standalone date row.
                                                    String dob = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                                                    inDate.setText(dob);
                                                }
                                            }, mYear, mMonth, mDay);
                                    datePickerDialog.show();
                                }
                            });
                            btnTime.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Calendar c = Calendar.getInstance();
                                    int mHour = c.get(Calendar.HOUR_OF_DAY);
                                    int mMinute = c.get(Calendar.MINUTE);
                                    TimePickerDialog timePickerDialog = new TimePickerDialog(Ced_Register.this,
                                            new TimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                    // Same unpadded hour:minute format as the standalone
                                                    // time row.
                                                    String time = hourOfDay + ":" + minute;
                                                    inTime.setText(time);
                                                }
                                            }, mHour, mMinute, false);
                                    timePickerDialog.show();
                                }
                            });
                            TextView label = dynamic.findViewById(R.id.label);
                            label.setText(jsonObject.getString("name"));
                            dynamicFieldsSection.addView(dynamic);
                        }
                    }
                }
            }
            // Reached only if nothing above threw.
            mainScroll.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFormFields() {
        // Uses the two-argument ApiRequestTask constructor, with no method or parameter map,
        // against formFieldsUrl.
        ApiRequestTask request = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                try {
                    JSONObject message = new JSONObject(data.toString());
                    // success is compared as the string true. getString also turns a JSON boolean
                    // into that text, so both forms pass.
                    if (message.getString("success").equals("true")) {
                        buildFormFields(message);
                    } else {
                        // On failure, only the server message is shown and no rows are built. A
                        // parse error or missing key is caught and logged below.
                        Toast.makeText(Ced_Register.this, "" + message.get("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },this);
        request.execute(formFieldsUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not compared, so any OK result is handled
        // as the file pick. A null intent or path throws and is caught below, which leaves the row
        // unchanged.
        if (resultCode == RESULT_OK) {
            try {
                // The picked URI is resolved to a file path through FilePathResolver.getPath,
                // which is called three times with the same arguments.
                Uri selectedFileUri = data.getData();
                File selectedfile = new File(Objects.requireNonNull(FilePathResolver.getPath(Ced_Register.this, selectedFileUri)));
                String[] path = Objects.requireNonNull(FilePathResolver.getPath(Ced_Register.this, selectedFileUri)).split("/");
                Log.i("pathfile", "" + FilePathResolver.getPath(Ced_Register.this, selectedFileUri));
                // The last path segment becomes the shown name, so a path ending in /docs/id.pdf
                // shows id.pdf. This also moves the row's name text away from insert file, which
                // the submit handler reads as a file being chosen.
                selectedFileText.setText(path[path.length - 1]);
                byte[] fileBytes = readFileBytes(selectedfile);
                // The whole file is read into memory and encoded with DEFAULT flags, which wrap
                // the output into lines. That text is what the submit handler sends for the field.
                String encodedtext = Base64.encodeToString(fileBytes, Base64.DEFAULT);
                encodedFileText.setText(encodedtext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole file into one buffer sized from file.length(). It loops because read may
     * return fewer bytes than requested.
     */
    private byte[] readFileBytes(File file) throws IOException {
        InputStream ios = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        int offset = 0;
        int numRead;
        // For example, with a 10-byte file, a first read of 6 leaves offset at 6 and a second read
        // of 4 fills the buffer. A zero-length file skips the loop and returns an empty array.
        while (offset < buffer.length && (numRead = ios.read(buffer, offset, buffer.length - offset)) >= 0) {
            offset += numRead;
        }
        // If the stream ends early, read returns -1 and the loop stops short of the buffer size,
        // which leads to this IOException.
        if (offset < buffer.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }
        ios.close();
        return buffer;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // requestCode is not compared, and only grantResults[0] decides the outcome; for the
        // browse request, that entry is the read permission. An empty result array, as when the
        // request is interrupted, takes the denied branch.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Opens the same chooser as the browse handler. The result is written into the file
            // row captured before the permission request.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(Ced_Register.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(this.getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isValidEmail(final String email) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    protected void onResume() {
        // Both permission states are read again before super.onResume. The browse handler then
        // sees grants or revocations made while the activity was in the background, such as in App
        // Settings as the rationale toast suggests.
        writeStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        super.onResume();
    }
}
