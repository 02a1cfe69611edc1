/*
 * Builds an address form from field definitions fetched from the server, collects what the user
 * enters, and submits it as the shipping address and then, with the same data, as the payment
 * address. On start, postRequest asks for the fields, and buildFormFields inflates rows into three
 * sections: static text fields plus the country spinner, a single zone row, and custom fields of
 * several types. Shared state ties the steps together: idLookup turns displayed names back into
 * server ids, zone holds the zones for each country, and selectedFileView and encodedStringView
 * mark which file row receives a picked file. On submit, each section is read back by child
 * position and validated, then the shipping and payment requests run in sequence, and a saved
 * payment address opens Ced_Methods.
 */
package com.food.service.ced_magenative_checkout;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.food.service.ced_mageNative_activity.FilePathResolver;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_BillAddress extends Ced_NavigationActivity {
    /**
     * Results of checkSelfPermission, refreshed in onCreate and again in onResume; the browse
     * handler of a file row compares both with PERMISSION_GRANTED before it opens the file
     * chooser.
     */
    private int writePermission, readPermission;
    /**
     * Built in onCreate from the base_url resource; a submit posts to shippingUrl first and posts
     * to paymentUrl only after the shipping response reports success.
     */
    private String shippingUrl = "", paymentUrl = "";
    private CustomerSession customerSession;
    /**
     * Points at the name label of the file row whose browse button was tapped last;
     * onActivityResult writes the chosen file name here, so only one file row can be pending at a
     * time.
     */
    private TextView selectedFileView = null;
    private LinearLayout staticFieldsSection,agreeFieldsSection;
    /**
     * Hidden view of the same file row that receives the Base64 text of the picked file; the
     * submit loop posts its text as the field value.
     */
    private TextView encodedStringView = null;
    private LinearLayout dynamicFieldsSection;
    /**
     * Maps displayed text to server ids under three key shapes: a country name alone, a zone name
     * followed by its country_id, and an option name followed by its custom_field_id. For example,
     * zone "Ohio" with country_id "223" is stored under "Ohio223". A repeated key keeps the id put
     * last.
     */
    private HashMap<String, String> idLookup = null;
    /**
     * Replaced by the "countries" array from the fields response; each element supplies "name" and
     * "country_id".
     */
    private JSONArray countries;
    /**
     * zone maps a country id to an array of that country's zones; userData is the saved address
     * from the "data" key and is read only while hasUserData is true.
     */
    private JSONObject zone, userData = null;
    private boolean hasUserData = false;
    private EditText emailInput = null, telephoneInput = null;
    /**
     * Set when the intent carries a "user" extra; only then are the email and telephone inputs
     * validated and posted.
     */
    private boolean showGuestFields = false;
    /**
     * Made visible at the end of buildFormFields, so an exception while building leaves its
     * visibility as the layout set it.
     */
    private ScrollView mainScroll = null;
    /**
     * Supplies the button colour; the code prefixes its value with "#" before Color.parseColor.
     */
    SettingsStore settings;


    /**
     * Sends dataMap as a POST to requestUrl and routes the reply by actionType: "getfields" builds
     * the form, "shippingaddress" checks the shipping reply and chains the payment request, and
     * "paymentaddress" finishes the flow. Any other actionType leaves the reply unhandled.
     */
    private void postRequest(String requestUrl, final String actionType, final HashMap<String, String> dataMap) {
        ApiRequestTask apiRequestTask = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                if (actionType.equals("getfields")) {
                    handleFieldsResponse(response.toString());
                }
                if (actionType.equals("shippingaddress")) {
                    // The same dataMap goes along so the payment request repeats exactly the
                    // fields that were sent for shipping.
                    submitAddress(response.toString(),dataMap);

                }
                if (actionType.equals("paymentaddress")) {
                    handleAddressSaved(response.toString());
                }
            }
        }, this, "POST", dataMap);
        apiRequestTask.execute(requestUrl);
    }

    /**
     * Reads the shipping reply; only a "success" value whose string form is exactly "true" shows
     * the message and posts the same dataMap to paymentUrl. Any other value shows the server
     * message, and unparsable JSON or a missing key is printed and ends the flow without feedback.
     */
    private void submitAddress( String json, HashMap<String, String> dataMap) {
        try {
            JSONObject response = new JSONObject(json);
            if (response.getString("success").equals("true")) {
                Toast.makeText(Ced_BillAddress.this, response.getString("message"), Toast.LENGTH_LONG).show();
                postRequest(paymentUrl,"paymentaddress",dataMap);

            } else {
                // Prefixing "" turns whatever JSON type "message" holds into text; a missing
                // "message" throws and lands in the catch below.
                Toast.makeText(Ced_BillAddress.this, "" + response.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns the fields response into views: "data" first, because prefilling reads it, then the
     * static "fields" object, then the "custom_fields" array. Each view goes into
     * staticFieldsSection, agreeFieldsSection or dynamicFieldsSection, and the submit handler
     * reads those sections back by child position, so the row layouts and the order of their
     * children must match what that handler expects.
     */
    private void buildFormFields(JSONObject json) {
        try {
            if (json.has("data")) {
                hasUserData = true;
                userData = json.getJSONObject("data");
            }
            if (json.has("fields")) {
                JSONObject responseFields = json.getJSONObject("fields");
                // Keys are walked in the order JSONObject.names returns them; the "zone" key is
                // only stored here, and the country listener reads the zone field when it fires
                // rather than capturing it now.
                JSONArray staticKeys = responseFields.names();
                if (staticKeys.length() > 0) {
                    for (int f = 0; f < staticKeys.length(); f++) {
                        if (staticKeys.getString(f).equals("countries")) {
                            countries = responseFields.getJSONArray(staticKeys.getString(f));
                            View v = View.inflate(Ced_BillAddress.this, R.layout.select, null);
                            Spinner select = v.findViewById(R.id.select);
                            TextView labelSelect = v.findViewById(R.id.label);
                            TextView key = v.findViewById(R.id.key);
                            TextView type = v.findViewById(R.id.type);
                            // The hidden key view holds "country_id" so the submit loop can tell
                            // this spinner row apart from text rows and post it under that name.
                            key.setText("country_id");
                            type.setText("spinner");
                            labelSelect.setText(getResources().getString(R.string.country));
                            if (countries.length() > 0) {
                                ArrayList<String> country = new ArrayList<>();
                                // Adding the saved country first makes it the spinner's initial
                                // selection; the contains check below then keeps it from being
                                // listed twice.
                                if (hasUserData) {
                                    country.add(userData.getString("country"));
                                    idLookup.put(userData.getString("country"), userData.getString("country_id"));
                                }
                                for (int i = 0; i < countries.length(); i++) {
                                    JSONObject countryItem = countries.getJSONObject(i);
                                    // Only the first occurrence of a name is listed, but the put
                                    // below runs for every item, so when two countries share a
                                    // name the id of the later one is used.
                                    if (!country.contains(countryItem.getString("name"))) {
                                        country.add(countryItem.getString("name"));
                                    }
                                    idLookup.put(countryItem.getString("name"), countryItem.getString("country_id"));
                                }
                                select.setAdapter(new ArrayAdapter<String>(Ced_BillAddress.this, android.R.layout.simple_list_item_1, country));
                                try {
                                    select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            try {
                                                // Rebuild the zone field for the selected country
                                                if (zone.has(idLookup.get(select.getSelectedItem()))) {
                                                    JSONArray zones;
                                                    zones = zone.getJSONArray(idLookup.get(select.getSelectedItem()));
                                                    if (zones.length() > 0) {
                                                        // Clearing first keeps at most one row in
                                                        // agreeFieldsSection, which the submit loop relies
                                                        // on when it reads the zone.
                                                        if (agreeFieldsSection.getChildCount() > 0) {
                                                            agreeFieldsSection.removeAllViews();
                                                        }
                                                        View v = View.inflate(Ced_BillAddress.this, R.layout.select, null);
                                                        // This spinner shadows the country spinner of the
                                                        // enclosing code; it only lists zones and gets no
                                                        // listener of its own.
                                                        Spinner select = v.findViewById(R.id.select);
                                                        TextView labelSelect = v.findViewById(R.id.label);
                                                        TextView key = v.findViewById(R.id.key);
                                                        TextView type = v.findViewById(R.id.type);
                                                        key.setText("zone_id");
                                                        type.setText("spinner");
                                                        labelSelect.setText(getResources().getString(R.string.zone));
                                                        ArrayList<String> zoneNames = new ArrayList<>();
                                                        // The saved zone is offered only under its own
                                                        // country.
                                                        if (hasUserData && userData.getString("country_id").equals(idLookup.get(parent.getSelectedItem()))) {
                                                            // Listed first so the saved zone is preselected, and
                                                            // keyed by zone name plus country_id like the zones
                                                            // below, for example "Ohio" plus "223" gives
                                                            // "Ohio223".
                                                            zoneNames.add(userData.getString("zone"));
                                                            idLookup.put(userData.getString("zone") + userData.getString("country_id"), userData.getString("zone_id"));
                                                        }
                                                        for (int i = 0; i < zones.length(); i++) {
                                                            JSONObject zoneItem = zones.getJSONObject(i);
                                                            if (!zoneNames.contains(zoneItem.getString("name"))) {
                                                                zoneNames.add(zoneItem.getString("name"));
                                                            }
                                                            // The key uses the zone item's own country_id, which
                                                            // the submit loop rebuilds from the selected name
                                                            // plus the country id it has already posted.
                                                            idLookup.put(zoneItem.getString("name") + zoneItem.getString("country_id"), zoneItem.getString("zone_id"));
                                                        }
                                                        select.setAdapter(new ArrayAdapter<String>(Ced_BillAddress.this, android.R.layout.simple_list_item_1, zoneNames));
                                                        agreeFieldsSection.addView(v);
                                                    } else {
                                                        if (agreeFieldsSection.getChildCount() > 0) {
                                                            agreeFieldsSection.removeAllViews();
                                                        }
                                                        View v = View.inflate(Ced_BillAddress.this, R.layout.text, null);
                                                        EditText text = v.findViewById(R.id.text);
                                                        TextView labelText = v.findViewById(R.id.label);
                                                        TextView key = v.findViewById(R.id.key);
                                                        TextView type = v.findViewById(R.id.type);
                                                        key.setText("zone_id_text");
                                                        type.setText("text");
                                                        labelText.setText(getResources().getString(R.string.zone));
                                                        // Prefills the saved zone text only when the
                                                        // selected country is the saved one, matching the
                                                        // rule used for the spinner.
                                                        if (hasUserData && userData.getString("country_id").equals(idLookup.get(parent.getSelectedItem()))) {
                                                            text.setText(userData.getString("zone"));
                                                        }
                                                        agreeFieldsSection.addView(v);
                                                    }
                                                }

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // The country row is added even when the countries array is empty, in
                            // which case the spinner gets no adapter and no listener.
                            staticFieldsSection.addView(v);
                        } else if (staticKeys.getString(f).equals("zone")) {
                            // Stored for the country listener; this key produces no view of its
                            // own.
                            zone = responseFields.getJSONObject(staticKeys.getString(f));
                        } else if (!staticKeys.getString(f).equals("country_id") && !staticKeys.getString(f).equals("zone_id") && !staticKeys.getString(f).equals("countries") && !staticKeys.getString(f).equals("zone") && !staticKeys.getString(f).equals("default")) {
                            View v = View.inflate(Ced_BillAddress.this, R.layout.text, null);
                            EditText text = v.findViewById(R.id.text);
                            TextView labelText = v.findViewById(R.id.label);
                            TextView key = v.findViewById(R.id.key);
                            // Prefills from the saved address only when it has a value under the
                            // same key.
                            if (hasUserData && userData.has(staticKeys.getString(f))) {
                                text.setText(userData.getString(staticKeys.getString(f)));
                            }
                            key.setText(staticKeys.getString(f));
                            labelText.setText(responseFields.getString(staticKeys.getString(f)));
                            staticFieldsSection.addView(v);
                        }
                    }
                }
            }
            // Each custom field supplies "type", "custom_field_id", "required", "name" and, for
            // choice types, a "custom_field_value" list of options. Types are matched one by one,
            // so a type that matches none of them produces no row.
            if (json.has("custom_fields")) {
                JSONArray customFields = json.getJSONArray("custom_fields");
                if (customFields.length() > 0) {
                    for (int i = 0; i < customFields.length(); i++) {
                        JSONObject field = customFields.getJSONObject(i);
                        String type = field.getString("type");

                        // A select row is added only when "custom_field_value" is present; with an
                        // empty option list it is still added but its spinner has no adapter.
                        if (type.equals("select")) {
                            View v = View.inflate(Ced_BillAddress.this, R.layout.select, null);
                            Spinner select = v.findViewById(R.id.select);
                            TextView labelSelect = v.findViewById(R.id.label);
                            TextView key = v.findViewById(R.id.key);
                            TextView fieldType = v.findViewById(R.id.type);
                            TextView required = v.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            fieldType.setText(type);
                            labelSelect.setText(field.getString("name"));
                            if (field.has("custom_field_value")) {
                                JSONArray option = field.getJSONArray("custom_field_value");
                                if (option.length() > 0) {
                                    ArrayList<String> select_option = new ArrayList<>();
                                    for (int j = 0; j < option.length(); j++) {
                                        JSONObject element = option.getJSONObject(j);
                                        select_option.add(element.getString("name"));
                                        // Option ids are keyed by option name plus the field id,
                                        // for example option "Red" of field "5" under "Red5", so
                                        // equal option names in different fields do not clash.
                                        idLookup.put(element.getString("name") + field.getString("custom_field_id"), element.getString("custom_field_value_id"));
                                    }
                                    select.setAdapter(new ArrayAdapter<String>(Ced_BillAddress.this, android.R.layout.simple_list_item_1, select_option));
                                }
                                dynamicFieldsSection.addView(v);
                            }
                        }
                        // One RadioButton per option is created in code; the submit loop finds the
                        // checked one and rebuilds its key from its text plus the field id.
                        if (type.equals("radio")) {
                            View v = View.inflate(Ced_BillAddress.this, R.layout.radio, null);
                            RadioGroup radio = v.findViewById(R.id.radio);
                            TextView labelRadio = v.findViewById(R.id.label);
                            TextView key = v.findViewById(R.id.key);
                            TextView fieldType = v.findViewById(R.id.type);
                            TextView required = v.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            fieldType.setText(type);
                            labelRadio.setText(field.getString("name"));
                            if (field.has("custom_field_value")) {
                                JSONArray option = field.getJSONArray("custom_field_value");
                                if (option.length() > 0) {
                                    for (int j = 0; j < option.length(); j++) {
                                        JSONObject element = option.getJSONObject(j);
                                        RadioButton button = new RadioButton(this);
                                        button.setText(element.getString("name"));
                                        idLookup.put(element.getString("name") + field.getString("custom_field_id"), element.getString("custom_field_value_id"));
                                        radio.addView(button);
                                    }

                                }
                                dynamicFieldsSection.addView(v);
                            }
                        }
                        // One CheckBox per option goes into the row's inner LinearLayout; the
                        // submit loop posts the ids of the checked boxes joined with commas.
                        if (type.equals("checkbox")) {
                            View v = View.inflate(Ced_BillAddress.this, R.layout.checkbox, null);
                            LinearLayout checkbox = v.findViewById(R.id.checkbox);
                            TextView labelCheckbox = v.findViewById(R.id.label);
                            TextView key = v.findViewById(R.id.key);
                            TextView fieldType = v.findViewById(R.id.type);
                            TextView required = v.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            fieldType.setText(type);
                            labelCheckbox.setText(field.getString("name"));
                            if (field.has("custom_field_value")) {
                                JSONArray option = field.getJSONArray("custom_field_value");
                                if (option.length() > 0) {
                                    for (int j = 0; j < option.length(); j++) {
                                        JSONObject element = option.getJSONObject(j);
                                        CheckBox checkBox = new CheckBox(this);
                                        checkBox.setText(element.getString("name"));
                                        idLookup.put(element.getString("name") + field.getString("custom_field_id"), element.getString("custom_field_value_id"));
                                        checkbox.addView(checkBox);
                                    }

                                }
                                dynamicFieldsSection.addView(v);
                            }
                        }
                        // Text and textarea use the same single-line text layout and are never
                        // prefilled.
                        if (type.equals("text") || type.equals("textarea")) {
                            View v = View.inflate(Ced_BillAddress.this, R.layout.text, null);
                            TextView key = v.findViewById(R.id.key);
                            TextView fieldType = v.findViewById(R.id.type);
                            TextView required = v.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            fieldType.setText(type);
                            TextView labelText = v.findViewById(R.id.label);
                            labelText.setText(field.getString("name"));
                            dynamicFieldsSection.addView(v);
                        }
                        // The browse handler records this row's views in the shared fields and
                        // then either requests storage permissions or opens the chooser; the
                        // picked file is handled later in onActivityResult.
                        if (type.equals("file")) {
                            View v = View.inflate(Ced_BillAddress.this, R.layout.file, null);
                            TextView selectedItem = v.findViewById(R.id.selecteditem);
                            TextView ecodedString = v.findViewById(R.id.ecodedstring);
                            TextView browse = v.findViewById(R.id.browse);
                            TextView labelFile = v.findViewById(R.id.label);
                            TextView key = v.findViewById(R.id.key);
                            TextView fieldType = v.findViewById(R.id.type);
                            TextView required = v.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            fieldType.setText(type);
                            labelFile.setText(field.getString("name"));
                            browse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Must be set before the chooser or the permission request
                                    // starts, because the result callbacks write into whatever
                                    // views these fields point at when they run.
                                    selectedFileView = selectedItem;
                                    encodedStringView = ecodedString;
                                    if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
                                        // Both permissions are requested unless the system reports
                                        // that a rationale should be shown for both of them, in
                                        // which case only the toast appears and nothing is
                                        // requested.
                                        if (!(ActivityCompat.shouldShowRequestPermissionRationale(Ced_BillAddress.this,
                                                Manifest.permission.READ_EXTERNAL_STORAGE)) ||
                                                !(ActivityCompat.shouldShowRequestPermissionRationale(Ced_BillAddress.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                                            ActivityCompat.requestPermissions(Ced_BillAddress.this,
                                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                        } else {
                                            Toast.makeText(Ced_BillAddress.this, "Storage permission allows us to access data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.setType("*/*");
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        try {
                                            // Request code 1 is not checked in onActivityResult,
                                            // which treats any RESULT_OK result as a picked file.
                                            startActivityForResult(
                                                    Intent.createChooser(intent, "Select a File to Upload"), 1);
                                        } catch (ActivityNotFoundException ex) {
                                            ex.printStackTrace();
                                            Toast.makeText(Ced_BillAddress.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                                        }
                                    }


                                }
                            });
                            dynamicFieldsSection.addView(v);
                        }
                        // The date dialog always opens on the current date, not on the text
                        // already entered.
                        if (type.equals("date")) {
                            View v = View.inflate(Ced_BillAddress.this, R.layout.date, null);
                            EditText datePicker = v.findViewById(R.id.datepicker);
                            TextView key = v.findViewById(R.id.key);
                            TextView fieldType = v.findViewById(R.id.type);
                            TextView required = v.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            fieldType.setText(type);
                            datePicker.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final Calendar c = Calendar.getInstance();
                                    int year = c.get(Calendar.YEAR);
                                    int month = c.get(Calendar.MONTH);
                                    int day = c.get(Calendar.DAY_OF_MONTH);

                                    DatePickerDialog datePickerDialog = new DatePickerDialog(Ced_BillAddress.this,
                                            new DatePickerDialog.OnDateSetListener() {

                                                @Override
                                                public void onDateSet(DatePicker view, int year,
                                                                      int monthOfYear, int dayOfMonth) {

                                                    // monthOfYear is zero-based, so it is raised by one;
                                                    // parts are not zero-padded, so day 5 of month index
                                                    // 2 gives "5-3-" followed by the year.
                                                    datePicker.setText(dayOfMonth + "-"
                                                            + (monthOfYear + 1) + "-" + year);

                                                }
                                            }, year, month, day);
                                    datePickerDialog.show();

                                }
                            });
                            TextView labelDate = v.findViewById(R.id.label);
                            labelDate.setText(field.getString("name"));
                            dynamicFieldsSection.addView(v);

                        }
                        if (type.equals("time")) {
                            View v = View.inflate(Ced_BillAddress.this, R.layout.time, null);
                            EditText timePicker = v.findViewById(R.id.timepicker);
                            TextView key = v.findViewById(R.id.key);
                            TextView fieldType = v.findViewById(R.id.type);
                            TextView required = v.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            fieldType.setText(type);
                            //open dialog on clicking of time picker

                            timePicker.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final Calendar c = Calendar.getInstance();
                                    // Hours come from HOUR_OF_DAY, so the starting value is 0 to
                                    // 23, while the false argument below makes the dialog show a
                                    // 12-hour clock.
                                    int hour = c.get(Calendar.HOUR_OF_DAY);
                                    int minute = c.get(Calendar.MINUTE);


                                    TimePickerDialog timePickerDialog = new TimePickerDialog(Ced_BillAddress.this, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                            //set hour and minute to edit text
                                            timePicker.setText(hourOfDay + ":" + minute);
                                        }
                                    }, hour, minute, false);
                                    // The picked time is written as hour and minute without
                                    // padding, so 09:05 becomes "9:5".
                                    timePickerDialog.show();
                                }
                            });
                            TextView labelTime = v.findViewById(R.id.label);
                            labelTime.setText(field.getString("name"));
                            dynamicFieldsSection.addView(v);
                        }
                        // Date and time go into two separate text fields, which the submit loop
                        // joins with a single space; both buttons take the colour from settings.
                        if (type.equals("datetime")) {
                            View v = View.inflate(Ced_BillAddress.this, R.layout.datetime, null);
                            Button datePicker = v.findViewById(R.id.btn_date);
                            Button timePicker = v.findViewById(R.id.btn_time);
                            // settings.getButtonColor must give a hex colour without "#", or
                            // parseColor throws and the outer catch stops building every later
                            // field.
                            timePicker.setBackgroundColor(Color.parseColor("#"+settings.getButtonColor()));
                            datePicker.setBackgroundColor(Color.parseColor("#"+settings.getButtonColor()));
                            EditText dateText = v.findViewById(R.id.in_date);
                            EditText timeText = v.findViewById(R.id.in_time);
                            TextView key = v.findViewById(R.id.key);
                            TextView fieldType = v.findViewById(R.id.type);
                            TextView required = v.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            fieldType.setText(type);
                            datePicker.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final Calendar c = Calendar.getInstance();
                                    int year = c.get(Calendar.YEAR);
                                    int month = c.get(Calendar.MONTH);
                                    int day = c.get(Calendar.DAY_OF_MONTH);

                                    DatePickerDialog datePickerDialog = new DatePickerDialog(Ced_BillAddress.this,
                                            new DatePickerDialog.OnDateSetListener() {

                                                @Override
                                                public void onDateSet(DatePicker view, int year,
                                                                      int monthOfYear, int dayOfMonth) {

                                                    dateText.setText(dayOfMonth + "-"
                                                            + (monthOfYear + 1) + "-" + year);

                                                }
                                            }, year, month, day);
                                    datePickerDialog.show();

                                }
                            });
                            timePicker.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final Calendar c = Calendar.getInstance();
                                    int hour = c.get(Calendar.HOUR_OF_DAY);
                                    int minute = c.get(Calendar.MINUTE);


                                    TimePickerDialog timePickerDialog = new TimePickerDialog(Ced_BillAddress.this, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                            //set hour and minute to edit text
                                            timeText.setText(hourOfDay + ":" + minute);
                                        }
                                    }, hour, minute, false);
                                    timePickerDialog.show();
                                }
                            });
                            TextView labelDateTime = v.findViewById(R.id.label);
                            labelDateTime.setText(field.getString("name"));
                            dynamicFieldsSection.addView(v);
                        }
                    }
                }
            }
            // Reached only if nothing above threw; an exception anywhere skips this and every
            // field after the failing one.
            mainScroll.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the whole file into an array sized from File.length(). read may return fewer bytes
     * than asked, so the loop advances pos until the array is full or the stream ends. For
     * example, a 10-byte file read as 6 and then 4 bytes ends with pos at 10. An empty file
     * returns a zero-length array.
     */
    private byte[] readFileBytes(File file) throws IOException {
        int size = (int) file.length();
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[size];
        int pos = 0;
        try {
            while(pos < size) {
                int read = in.read(buffer, pos, size - pos);
                if(read < 0) {
                    break;
                }
                pos += read;
            }
        } finally {
            // The stream is closed in finally, so a failing read does not leave it open.
            in.close();
        }
        // A stream that ends before the expected length turns into an IOException instead of a
        // partly filled array.
        if(pos < size) {
            throw new IOException("Could not completely read file " + file.getName());
        }
        return buffer;
    }

    private static boolean isValidEmail(String email) {
        return email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
    }

    /**
     * Reads the payment reply; on a "true" success it stores the "address" text of the "addresse"
     * object in the customer session and opens Ced_Methods. A missing key or bad JSON is printed
     * and nothing else happens.
     */
    private void handleAddressSaved(String json) {
        try {
            JSONObject response = new JSONObject(json);
            if (response.getString("success").equals("true")) {
                Toast.makeText(Ced_BillAddress.this, response.getString("message"), Toast.LENGTH_LONG).show();
                JSONObject addresse = response.getJSONObject("addresse");
                customerSession.setAddress(addresse.getString("address"));
                startActivity(new Intent(Ced_BillAddress.this, Ced_Methods.class));

            } else {
                Toast.makeText(Ced_BillAddress.this, "" + response.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a reply whose "success" is "true" builds the form; otherwise the server message is
     * shown and the sections stay empty.
     */
    private void handleFieldsResponse(String json) {
        try {
            JSONObject response = new JSONObject(json);
            if (response.getString("success").equals("true")) {
                buildFormFields(response);
            } else {
                Toast.makeText(Ced_BillAddress.this, "" + response.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any RESULT_OK result is treated as a picked file. The URI is resolved to a path by
     * FilePathResolver, and a null path makes requireNonNull throw into the catch. The file is
     * read fully and Base64-encoded, and the text after the last "/" of the path becomes the shown
     * name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri fileUri = data.getData();
                File file = new File(Objects.requireNonNull(FilePathResolver.getPath(Ced_BillAddress.this, fileUri)));
                String[] filename = Objects.requireNonNull(FilePathResolver.getPath(Ced_BillAddress.this, fileUri)).split("/");
                Log.i("pathfile", "" + FilePathResolver.getPath(Ced_BillAddress.this, fileUri));
                byte[] buffer = readFileBytes(file);
                // Base64.DEFAULT wraps lines, so the posted value contains line breaks for longer
                // files.
                String encodedString = Base64.encodeToString(buffer, Base64.DEFAULT);
                encodedStringView.setText(encodedString);
                // The name is shown only once the file is read, so a file that cannot be read
                // leaves the field as it was.
                selectedFileView.setText(filename[filename.length - 1]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Inflates the form into the frame container set up by the parent activity, builds the three
     * endpoint URLs from base_url, resets the shared lookup state, and requests the field
     * definitions. The request runs asynchronously, so the submit listener may be registered
     * before any field row exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup frameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.billing_add, frameLayout, true);
        setupDrawer();
        setToolbarText(getResources().getString(R.string.ShippingAddress));
        final LinearLayout guestSection = findViewById(R.id.guest_section);
        mainScroll = findViewById(R.id.main);
        emailInput = findViewById(R.id.email_data);
        this.settings = new SettingsStore(this);
        telephoneInput = findViewById(R.id.telephone_data);
        shippingUrl = getResources().getString(R.string.base_url) + "magenative/shipping/address";
        paymentUrl = getResources().getString(R.string.base_url) + "magenative/payment/address";
        String fieldsUrl = getResources().getString(R.string.base_url) + "magenative/customer/getaddressfields";
        dynamicFieldsSection = findViewById(R.id.dynamic_fields_section);
        staticFieldsSection = findViewById(R.id.static_fields_section);
        agreeFieldsSection=findViewById(R.id.agree_fields_section);
        Button registerButton = findViewById(R.id.MageNative_register);
        countries = new JSONArray();
        zone = new JSONObject();
        // Used only for the fields request, which therefore sends an empty body; the submit
        // handler builds its own fresh map on each press.
        final HashMap<String, String> dataMap = new HashMap<>();
        idLookup = new HashMap<>();
        customerSession = new CustomerSession(this);
        writePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readPermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        registerButton.setBackgroundColor(Color.parseColor("#"+settings.getButtonColor()));
        if (getIntent().getStringExtra("user") != null) {
            guestSection.setVisibility(View.VISIBLE);
            showGuestFields = true;
        }
        postRequest(fieldsUrl, "getfields", dataMap);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failed check clears this flag. A break leaves only the current section's
                // loop, so later sections are still read and can flag their own errors in the same
                // press.
                boolean executeRequest = true;
                HashMap<String, String> dataMap = new HashMap<>();
                // Checks run in order: empty email, empty telephone, then email format, and only
                // the first failure is marked.
                if (showGuestFields) {
                    if (emailInput.getText().toString().isEmpty()) {
                        executeRequest = false;
                        emailInput.setError(getResources().getString(R.string.pleasefill));
                        emailInput.requestFocus();
                    } else if (telephoneInput.getText().toString().isEmpty()) {
                        executeRequest = false;
                        telephoneInput.setError(getResources().getString(R.string.pleasefill));
                        telephoneInput.requestFocus();
                    } else if (!isValidEmail(emailInput.getText().toString())) {
                        executeRequest = false;
                        emailInput.setError(getResources().getString(R.string.invalidemail));
                        emailInput.requestFocus();
                    } else {
                        dataMap.put("email", emailInput.getText().toString());
                        dataMap.put("telephone", telephoneInput.getText().toString());
                    }
                }
                // Each row is read by position: child 0 is the hidden key, child 3 a nested layout
                // whose child 0 is the label and child 1 the input. A row that does not fit this
                // shape throws, is printed and is skipped.
                if (staticFieldsSection.getChildCount() > 0) {
                    for (int i = 0; i < staticFieldsSection.getChildCount(); i++) {

                        try{
                        LinearLayout layout = (LinearLayout) staticFieldsSection.getChildAt(i);
                        TextView key = (TextView) layout.getChildAt(0);

                        LinearLayout layoutIn = (LinearLayout) layout.getChildAt(3);

                        TextView label = (TextView) layoutIn.getChildAt(0);
                        Log.i("key","IN"+ key.getText().toString() );
                        // The country is posted as the id looked up from the selected name.
                        if (key.getText().toString().equals("country_id")) {
                            Spinner select = (Spinner) layoutIn.getChildAt(1);

                            dataMap.put(key.getText().toString(), idLookup.get(select.getSelectedItem()));
                        } else {
                            // Every static text row is treated as required, whatever the server
                            // said.
                            EditText text = (EditText) layoutIn.getChildAt(1);
                            if (text.getText().toString().isEmpty()) {
                                executeRequest = false;
                                text.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                text.requestFocus();
                                break;
                            }
                            dataMap.put(key.getText().toString(), text.getText().toString());
                        }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    Log.i("static_fields_section", "" + dataMap);
                }
                // The zone lookup below appends dataMap's "country_id", so the static section must
                // be read first; for example, zone "Ohio" with country "223" is looked up as
                // "Ohio223".
                if (agreeFieldsSection.getChildCount() > 0) {
                    for (int i = 0; i < agreeFieldsSection.getChildCount(); i++) {
                        try {
                            LinearLayout layout = (LinearLayout) agreeFieldsSection.getChildAt(i);
                            TextView key = (TextView) layout.getChildAt(0);

                            LinearLayout layoutIn = (LinearLayout) layout.getChildAt(3);

                            TextView label = (TextView) layoutIn.getChildAt(0);
                            Log.i("key2", "IN" + key.getText().toString());
                            if (key.getText().toString().equals("zone_id")) {
                                // zone ids are looked up by zone name plus country id
                                Spinner select = (Spinner) layoutIn.getChildAt(1);
                                dataMap.put(key.getText().toString(), idLookup.get(select.getSelectedItem()+dataMap.get("country_id")));
                            } else {
                                EditText text = (EditText) layoutIn.getChildAt(1);
                                if (text.getText().toString().isEmpty()) {
                                    executeRequest = false;
                                    text.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                    text.requestFocus();
                                    break;
                                }
                                // A typed zone is sent under "zone_id" as plain text, not as an
                                // id.
                                if(key.getText().toString().equals("zone_id_text")){
                                    dataMap.put("zone_id", text.getText().toString());
                                }
                                else{
                                    dataMap.put(key.getText().toString(), text.getText().toString());
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("static_fields_section", "" + dataMap);
                }

                // Custom rows share one shape: child 0 key, 1 type, 2 required flag, 3 a nested
                // layout with the label and then the input. Values are posted as
                // custom_field[account][id], and a field counts as required only when its flag
                // text is exactly "true".
                if (dynamicFieldsSection.getChildCount() > 0) {
                    for (int i = 0; i < dynamicFieldsSection.getChildCount(); i++) {
                        try {
                            LinearLayout row = (LinearLayout) dynamicFieldsSection.getChildAt(i);
                            TextView key = (TextView) row.getChildAt(0);
                            TextView type = (TextView) row.getChildAt(1);
                            TextView required = (TextView) row.getChildAt(2);
                            LinearLayout child = (LinearLayout) row.getChildAt(3);
                            TextView label = (TextView) child.getChildAt(0);
                            Log.i("type", "" + type.getText().toString());
                            if (type.getText().toString().equals("select")) {
                                Spinner select = (Spinner) child.getChildAt(1);
                                // Selects are not checked for required; whatever option is
                                // selected is posted.
                                dataMap.put("custom_field[account][" + key.getText().toString() + "]", idLookup.get(select.getSelectedItem() + key.getText().toString()));
                            }
                            if (type.getText().toString().equals("radio")) {
                                RadioGroup radio = (RadioGroup) child.getChildAt(1);
                                if (required.getText().toString().equals("true")) {
                                    // getCheckedRadioButtonId returns -1 when no button in the
                                    // group is checked.
                                    if (radio.getCheckedRadioButtonId() == -1) {
                                        Toast.makeText(Ced_BillAddress.this, getResources().getString(R.string.pleaseselectany) + " " + label.getText().toString(), Toast.LENGTH_LONG).show();
                                        executeRequest = false;
                                        break;
                                    } else {
                                        // The id is found again from the button's text plus the
                                        // field key, using the same key shape as when the options
                                        // were built.
                                        RadioButton selectedItem = (RadioButton) radio.findViewById(radio.getCheckedRadioButtonId());
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", idLookup.get(selectedItem.getText() + key.getText().toString()));
                                    }
                                } else {
                                    if (radio.getCheckedRadioButtonId() != -1) {

                                        RadioButton selectedItem = (RadioButton) radio.findViewById(radio.getCheckedRadioButtonId());
                                        Log.i("radiotext", "" + selectedItem.getText());

                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", idLookup.get(selectedItem.getText() + key.getText().toString()));
                                    }
                                }

                            }
                            // Every checked id is followed by a comma, so ids "7" and "9" are
                            // posted as "7,9,".
                            if (type.getText().toString().equals("checkbox")) {
                                LinearLayout checkbox = (LinearLayout) child.getChildAt(1);
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int j = 0; j < checkbox.getChildCount(); j++) {
                                    CheckBox check = (CheckBox) checkbox.getChildAt(j);
                                    if (check.isChecked()) {

                                        stringBuilder.append(idLookup.get(check.getText().toString() + key.getText().toString()));
                                        stringBuilder.append(",");
                                    }
                                }
                                if (required.getText().toString().equals("true")) {
                                    if (stringBuilder.length() == 0) {
                                        Toast.makeText(Ced_BillAddress.this, getResources().getString(R.string.pleaseselectany) + " " + label.getText().toString(), Toast.LENGTH_LONG).show();
                                        executeRequest = false;
                                        break;
                                    } else {
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", stringBuilder.toString());
                                    }
                                } else {
                                    if (stringBuilder.length() > 0) {
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", stringBuilder.toString());
                                    }
                                }

                            }
                            if (type.getText().toString().equals("text") || type.getText().toString().equals("textarea")) {
                                EditText text = (EditText) child.getChildAt(1);
                                if (required.getText().toString().equals("true")) {
                                    if (text.getText().toString().isEmpty()) {
                                        executeRequest = false;
                                        text.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                        text.requestFocus();
                                        break;
                                    } else {
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", text.getText().toString());
                                    }
                                } else {
                                    if (!text.getText().toString().isEmpty()) {
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", text.getText().toString());
                                    }
                                }


                            }
                            if (type.getText().toString().equals("file")) {
                                // "insert file" is the placeholder shown until a file is chosen
                                LinearLayout fileHolder = (LinearLayout) child.getChildAt(1);
                                // Child 0 of the file holder is the hidden encoded text and child
                                // 1 the shown name; the encoded text is posted, never the name.
                                TextView fileName = (TextView) fileHolder.getChildAt(1);
                                TextView encodedString = (TextView) fileHolder.getChildAt(0);
                                if (required.getText().toString().equals("true")) {
                                    if (fileName.getText().toString().equals("insert file")) {
                                        Toast.makeText(Ced_BillAddress.this, getResources().getString(R.string.pleaseselectany) + " " + label.getText().toString(), Toast.LENGTH_LONG).show();
                                        executeRequest = false;
                                        break;
                                    } else {
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", encodedString.getText().toString());
                                    }
                                } else {
                                    if (!fileName.getText().toString().equals("insert file"))
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", encodedString.getText().toString());

                                }

                            }
                            if (type.getText().toString().equals("date")) {
                                EditText text = (EditText) child.getChildAt(1);
                                if (required.getText().toString().equals("true")) {
                                    if (text.getText().toString().isEmpty()) {
                                        executeRequest = false;
                                        text.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                        text.requestFocus();
                                        break;
                                    } else {
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", text.getText().toString());
                                    }
                                } else {
                                    if (!text.getText().toString().isEmpty()) {
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", text.getText().toString());
                                    }
                                }
                            }
                            if (type.getText().toString().equals("time")) {
                                EditText text = (EditText) child.getChildAt(1);
                                if (required.getText().toString().equals("true")) {
                                    if (text.getText().toString().isEmpty()) {
                                        executeRequest = false;
                                        text.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                        text.requestFocus();
                                        break;
                                    } else
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", text.getText().toString());
                                } else {
                                    if (!text.getText().toString().isEmpty()) {
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", text.getText().toString());
                                    }

                                }
                            }

                            // Child 0 of the holder is the date text and child 2 the time text. A
                            // required field stops at the first empty part, while an optional one
                            // is posted only when both parts are filled, for example "5-3-" plus
                            // the year, then a space and "9:5".
                            if (type.getText().toString().equals("datetime")) {
                                RelativeLayout hold = (RelativeLayout) child.getChildAt(1);
                                EditText date = (EditText) hold.getChildAt(0);
                                EditText time = (EditText) hold.getChildAt(2);
                                if (required.getText().toString().equals("true")) {
                                    if (date.getText().toString().isEmpty()) {
                                        executeRequest = false;
                                        date.setError(getResources().getString(R.string.pleasefill));
                                        date.requestFocus();
                                        break;
                                    }
                                    if (time.getText().toString().isEmpty()) {
                                        executeRequest = false;
                                        time.setError(getResources().getString(R.string.pleasefill));
                                        time.requestFocus();
                                        break;
                                    } else {
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", date.getText().toString() + " " + time.getText().toString());
                                    }

                                } else {
                                    if (!date.getText().toString().isEmpty() && !time.getText().toString().isEmpty()) {
                                        dataMap.put("custom_field[account][" + key.getText().toString() + "]", date.getText().toString() + " " + time.getText().toString());
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    Log.i("dynamic_fields_section", "" + dataMap);
                }
                // Nothing is sent while any check failed; a successful shipping reply then
                // triggers the payment request from submitAddress.
                if (executeRequest) {
                    postRequest(shippingUrl, "shippingaddress", dataMap);
                }
            }
        });
    }

    /**
     * Returning false means no options menu is shown for this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Only the first result decides; in the request made by the browse handler that is
     * READ_EXTERNAL_STORAGE. A grant opens the chooser right away, and the file is written into
     * the row recorded before the request because selectedFileView was already set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(
                        Intent.createChooser(intent, "Select a File to Upload"), 1);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                Toast.makeText(Ced_BillAddress.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rereading both permissions here lets a permission granted through the dialog or in the app
     * settings take effect on the next browse tap without recreating the screen.
     */
    @Override
    protected void onResume() {
        writePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readPermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        super.onResume();
    }
}
