/*
 * Shows an address form whose fields come from the server, then posts the entered values to add a
 * new address or update an existing one. onCreate requests the field list, and sendRequest routes
 * the reply through handleFieldsResponse to populateFields. populateFields inflates rows into
 * three sections: fixed fields with a country spinner, a zone row rebuilt whenever the country
 * changes, and custom fields of several input types. Shown labels are tied to the ids the server
 * expects through valueLookup, whose keys are display text, with a field or country id appended
 * where names could clash. The save button reads the rows section by section, stops a section at
 * its first missing required value, and posts to the add or the update URL; a success reply opens
 * Ced_MyAddressList and closes this screen. File fields go through a browse button, the storage
 * permission flow and onActivityResult, which stores the chosen file's name and Base64 content in
 * that row's hidden views.
 */
package com.food.service.ced_mageNative_activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

/**
 * Extends the navigation activity, so the form is inflated into its frame container and the drawer
 * and toolbar come from setupDrawer and setToolbarText.
 */
public class Ced_AddAddress extends Ced_NavigationActivity {
    /**
     * Row containers filled by populateFields: static gets the country spinner and plain text
     * fields from "fields", agree gets the single zone row for the selected country, and dynamic
     * gets the custom fields. The save handler reads every row by child position, so each row
     * layout must keep the key at child 0, type at 1, required at 2 and a label-plus-input
     * container at child 3.
     */
    private LinearLayout dynamicFieldsSection, staticFieldsSection, agreeFieldsSection;
    /**
     * Country objects with "name" and "country_id", replaced as a whole when the "countries" entry
     * of the fields reply is read.
     */
    private JSONArray countriesArray;
    /**
     * Maps a country id to its array of zone objects. It stays empty until the "zone" entry is
     * read; while it has no entry for the selected country, each selection empties the zone
     * section.
     */
    private JSONObject zonesObject;
    /**
     * Both are set in onCreate from the base_url resource, and the save handler picks one by the
     * button text.
     */
    private String addUrl = "", updateUrl = "";
    /**
     * Point at the name and Base64 views of the file row whose browse button was tapped last.
     * onActivityResult writes into whatever these hold, so a later tap on another row's browse
     * button sends the next result to that row instead.
     */
    private TextView selectedFileView = null, encodedFileView = null;
    /**
     * Maps display text to the id the server expects. Keys are a country name, a zone name plus
     * its country id, or an option name plus its custom field id; for example option "Red" of
     * field "7" is stored under "Red7" and mapped to that option's custom_field_value_id.
     */
    private HashMap<String, String> valueLookup = null;
    /**
     * Stays empty in add mode; set from the intent in update mode and sent back as "address_id"
     * when saving.
     */
    private String addressId = "";
    /**
     * The saved address from the "data" entry of the fields reply, used to prefill the country,
     * zone and text fields; read only when hasAddressData is true.
     */
    private JSONObject addressData = null;
    private boolean hasAddressData = false;
    SettingsStore settings;
    /**
     * Made visible at the end of populateFields, only when no step in it threw.
     */
    private ScrollView formView = null;
    /**
     * Its text also acts as the mode flag: onCreate sets the update string in update mode, and the
     * save handler compares against that string to choose the endpoint.
     */
    private Button saveButton;
    /**
     * Cached results of checkSelfPermission, taken here in onCreate and again in onResume; the
     * browse handler reads these values rather than checking again at tap time.
     */
    private int writePermissionState;
    private int readPermissionState;

    /**
     * Inflates the address layout into the drawer frame, builds the three endpoint URLs and starts
     * the fields request; the form itself is built later in the network callback. The click
     * listener set here reads whatever rows exist when the button is tapped.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.address_add, contentFrameLayout, true);
        formView = findViewById(R.id.form);
        // All three endpoints share the base_url prefix; only the fields URL changes between
        // modes, by having the address id appended below.
        addUrl = getResources().getString(R.string.base_url) + "magenative/customer/addaddress";
        updateUrl = getResources().getString(R.string.base_url) + "magenative/customer/updateaddress";
        String url = getResources().getString(R.string.base_url) + "magenative/customer/getaddressfields";
        TextView accountText = findViewById(R.id.MageNative_createaccounttext);
        dynamicFieldsSection = findViewById(R.id.dynamic_fields_section);
        staticFieldsSection = findViewById(R.id.static_fields_section);
        agreeFieldsSection = findViewById(R.id.agree_fields_section);
        saveButton = findViewById(R.id.MageNative_register);
        // Used later for the background colour of the datetime buttons.
        settings = new SettingsStore(this);
        countriesArray = new JSONArray();
        zonesObject = new JSONObject();
        // Title for add mode; replaced below when an address id is present.
        String toolbarText = getResources().getString(R.string.CreateAddress);
        HashMap<String, String> params = new HashMap<>();
        // Created before the fields request so populateFields and the listeners can fill it.
        valueLookup = new HashMap<>();
        writePermissionState = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readPermissionState = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // An "address_id" extra switches the screen to update mode: the fields request carries the
        // id, and the button and both titles switch to the update strings, which the save handler
        // later relies on.
        Intent intent = getIntent();
        if (intent.getStringExtra("address_id") != null) {
            addressId = intent.getStringExtra("address_id");
            url += "&address_id=" + addressId;
            saveButton.setText(getResources().getString(R.string.update));
            accountText.setText(getResources().getString(R.string.updateaddress));
            toolbarText = getResources().getString(R.string.updateaddress);
        }
        // The drawer and toolbar are set up before the fields request, so the title is already
        // shown while the reply is awaited.
        setupDrawer();
        setToolbarText(toolbarText);
        // The params map is empty for this request; the reply is handled in sendRequest's
        // callback.
        sendRequest(url, "getfields", params);

        // Collects all three sections into one map in a fixed order: static, then zone, then
        // custom fields. Each section's loop stops at its first empty required value and clears
        // ok, but the later sections are still read; nothing is sent unless ok is still true at
        // the end.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean ok = true;
                // One map for all sections, so a later put under the same key replaces an earlier
                // value.
                HashMap<String, String> params1 = new HashMap<>();
                //Static Fields
                if (staticFieldsSection.getChildCount() > 0) {
                    for (int i = 0; i < staticFieldsSection.getChildCount(); i++) {
                        try {
                            LinearLayout linearLayout = (LinearLayout) staticFieldsSection.getChildAt(i);
                            TextView key = (TextView) linearLayout.getChildAt(0);
                            LinearLayout linearLayout1 = (LinearLayout) linearLayout.getChildAt(3);
                            TextView label = (TextView) linearLayout1.getChildAt(0);
                            Log.i("key", "IN" + key.getText().toString());
                            // The country row holds a spinner whose shown name is mapped back to
                            // its id; for example a name whose "countries" entry has country_id
                            // "12" is sent as country_id=12.
                            if(key.getText().toString().equals("country_id")){
                                Spinner spinner = (Spinner) linearLayout1.getChildAt(1);
                                params1.put(key.getText().toString(), valueLookup.get(spinner.getSelectedItem()));
                            }else {
                                // Every other static field is treated as required, since these
                                // rows have no required flag set.
                                EditText editText = (EditText) linearLayout1.getChildAt(1);
                                if (editText.getText().toString().isEmpty()){
                                    editText.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
                                    editText.requestFocus();
                                    ok = false;
                                    // Leaves only this section's loop, so the error and focus stay
                                    // on the first empty field of this section.
                                    break;
                                }else {
                                    params1.put(key.getText().toString(), editText.getText().toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("static_fields_section",""+params1);
                }
                //Dependent Fields
                if (agreeFieldsSection.getChildCount() > 0) {
                    for (int i = 0; i < agreeFieldsSection.getChildCount(); i++) {
                        try {
                            LinearLayout linearLayout = (LinearLayout) agreeFieldsSection.getChildAt(i);
                            TextView key = (TextView) linearLayout.getChildAt(0);
                            LinearLayout linearLayout1 = (LinearLayout) linearLayout.getChildAt(3);
                            TextView label = (TextView) linearLayout1.getChildAt(0);
                            Log.i("key2", "IN" + key.getText().toString());
                            // The spinner value is looked up as zone name plus the country_id
                            // already put by the static loop, the same form the country listener
                            // used to fill valueLookup; zone "North" under country "12" is found
                            // at "North12". This needs the static section to be read first.
                            if(key.getText().toString().equals("zone_id")){
                                Spinner spinner = (Spinner) linearLayout1.getChildAt(1);
                                params1.put(key.getText().toString(), valueLookup.get(spinner.getSelectedItem()+params1.get("country_id")));
                            }else {
                                EditText editText = (EditText) linearLayout1.getChildAt(1);
                                if (editText.getText().toString().isEmpty()){
                                    editText.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
                                    editText.requestFocus();
                                    ok = false;
                                    break;
                                }else {
                                    // A free-text zone, shown when the selected country has an
                                    // empty zone list, is still sent under "zone_id".
                                    if(key.getText().toString().equals("zone")){
                                        params1.put("zone_id", editText.getText().toString());
                                    }else {
                                        params1.put(key.getText().toString(), editText.getText().toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("static_fields_section",""+params1);
                }
                //Dynamic Fields
                if (dynamicFieldsSection.getChildCount() > 0) {
                    for (int i = 0; i < dynamicFieldsSection.getChildCount(); i++) {
                        TextView label;
                        try {
                            LinearLayout linearLayout = (LinearLayout) dynamicFieldsSection.getChildAt(i);
                            TextView key = (TextView) linearLayout.getChildAt(0);
                            TextView type = (TextView) linearLayout.getChildAt(1);
                            TextView required = (TextView) linearLayout.getChildAt(2);
                            LinearLayout linearLayout1 = (LinearLayout) linearLayout.getChildAt(3);
                            label = (TextView) linearLayout1.getChildAt(0);
                            Log.i("type", ""+type.getText().toString());
                            // Select rows get no required check; the selected option name plus the
                            // field id gives the value id sent under custom_field[account][id].
                            if (type.getText().toString().equals("select")) {
                                Spinner spinner = (Spinner) linearLayout1.getChildAt(1);
                                params1.put("custom_field[account][" + key.getText().toString() + "]", valueLookup.get(spinner.getSelectedItem() + key.getText().toString()));
                            }
                            if (type.getText().toString().equals("radio")) {
                                RadioGroup radioGroup = (RadioGroup) linearLayout1.getChildAt(1);
                                // getCheckedRadioButtonId returns -1 when nothing is checked, so a
                                // required group with no choice stops this section with a toast.
                                if (required.getText().toString().equals("true")) {
                                    int selectedId = radioGroup.getCheckedRadioButtonId();
                                    if (selectedId == -1) {
                                        Toast.makeText(Ced_AddAddress.this, getResources().getString(R.string.pleaseselectany) + " " + label.getText().toString(), Toast.LENGTH_LONG).show();
                                        ok = false;
                                        break;

                                    }else {
                                        // The checked button's text plus the field id is the same
                                        // key populateFields stored for that option.
                                        RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", valueLookup.get(radioButton.getText() + key.getText().toString()));
                                    }
                                } else {
                                    // An optional group with nothing checked sends no value at all
                                    // for that field.
                                    if(radioGroup.getCheckedRadioButtonId() != -1){
                                        int selectedId = radioGroup.getCheckedRadioButtonId();
                                        RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
                                        Log.i("radiotext", ""+radioButton.getText());
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", valueLookup.get(radioButton.getText() + key.getText().toString()));
                                    }
                                }

                            }
                            if (type.getText().toString().equals("checkbox")) {
                                LinearLayout checkboxGroup = (LinearLayout) linearLayout1.getChildAt(1);
                                // Value ids of the checked boxes, each followed by a comma, so ids
                                // 4 and 9 give "4,9,"; an empty builder means nothing was checked.
                                StringBuilder checkedIds = new StringBuilder();

                                for (int j = 0; j < checkboxGroup.getChildCount(); j++) {
                                    CheckBox checkBox = (CheckBox) checkboxGroup.getChildAt(j);
                                    if (checkBox.isChecked()) {
                                        checkedIds.append(valueLookup.get(checkBox.getText().toString() + key.getText().toString()));
                                        checkedIds.append(",");
                                    }
                                }
                                // A required group with no box checked stops the section; an
                                // optional one with none checked sends nothing.
                                if (required.getText().toString().equals("true")) {
                                    if (checkedIds.length() == 0) {
                                        Toast.makeText(Ced_AddAddress.this, getResources().getString(R.string.pleaseselectany) + " " + label.getText().toString(), Toast.LENGTH_LONG).show();
                                        ok = false;
                                        break;
                                    } else {
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", checkedIds.toString());
                                    }
                                } else {
                                    if (checkedIds.length() > 0) {
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", checkedIds.toString());
                                    }

                                }
                            }
                            // Text and textarea rows share the same check: a required empty field
                            // stops the section, an optional empty field is left out.
                            if (type.getText().toString().equals("text") || type.getText().toString().equals("textarea")) {
                                EditText editText = (EditText) linearLayout1.getChildAt(1);
                                if (required.getText().toString().equals("true")) {
                                    if (editText.getText().toString().isEmpty()){
                                        editText.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                        editText.requestFocus();
                                        ok = false;
                                        break;
                                    }else {
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", editText.getText().toString());
                                    }
                                } else {
                                    if (!editText.getText().toString().isEmpty()) {
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", editText.getText().toString());
                                    }
                                }
                            }
                            // File rows hold the Base64 content at child 0 and the shown file name
                            // at child 1; the text "insert file" in the name view counts as no
                            // file chosen.
                            if(type.getText().toString().equals("file")){
                                LinearLayout linearLayoutfile = (LinearLayout) linearLayout1.getChildAt(1);
                                TextView selected =(TextView)linearLayoutfile.getChildAt(1);
                                TextView encoded =(TextView)linearLayoutfile.getChildAt(0);
                                // The value sent is the Base64 text written by onActivityResult,
                                // not the file name.
                                if (required.getText().toString().equals("true")) {
                                    if (selected.getText().toString().equals("insert file")){
                                        Toast.makeText(Ced_AddAddress.this, getResources().getString(R.string.pleaseselectany) + " " + label.getText().toString(), Toast.LENGTH_LONG).show();
                                        ok = false;
                                        break;
                                    }else {
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", encoded.getText().toString());
                                    }
                                }else {
                                    if (!selected.getText().toString().equals("insert file")) {
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", encoded.getText().toString());
                                    }
                                }
                            }
                            // Sent in the day-month-year form written by the date picker listener
                            // in populateFields.
                            if (type.getText().toString().equals("date")) {
                                EditText editText = (EditText) linearLayout1.getChildAt(1);
                                if (required.getText().toString().equals("true")) {
                                    if (editText.getText().toString().isEmpty()){
                                        editText.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                        editText.requestFocus();
                                        ok = false;
                                        break;
                                    }else {
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", editText.getText().toString());
                                    }
                                } else {
                                    if (!editText.getText().toString().isEmpty()) {
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", editText.getText().toString());
                                    }
                                }
                            }
                            // Sent in the hour:minute form written by the time picker listener in
                            // populateFields.
                            if (type.getText().toString().equals("time")) {
                                EditText editText = (EditText) linearLayout1.getChildAt(1);
                                if (required.getText().toString().equals("true")) {
                                    if (editText.getText().toString().isEmpty()){
                                        editText.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
                                        editText.requestFocus();
                                        ok = false;
                                        break;
                                    }else {
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", editText.getText().toString());
                                    }
                                } else {
                                    if (!editText.getText().toString().isEmpty()) {
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", editText.getText().toString());
                                    }
                                }
                            }
                            // Datetime rows keep the date input at child 0 and the time input at
                            // child 2 of a RelativeLayout, and the two are sent joined by a space.
                            // A required row stops at whichever part is empty first.
                            if(type.getText().toString().equals("datetime")){
                                RelativeLayout relativeLayout = (RelativeLayout) linearLayout1.getChildAt(1);
                                EditText date = (EditText)relativeLayout.getChildAt(0);
                                EditText time = (EditText)relativeLayout.getChildAt(2);
                                if (required.getText().toString().equals("true")) {
                                    if (date.getText().toString().isEmpty()){
                                        date.setError(getResources().getString(R.string.pleasefill));
                                        date.requestFocus();
                                        ok = false;
                                        break;
                                    }else {
                                        if(time.getText().toString().isEmpty()){
                                            time.setError(getResources().getString(R.string.pleasefill));
                                            time.requestFocus();
                                            ok = false;
                                            break;
                                        }else {
                                            params1.put("custom_field[account][" + key.getText().toString() + "]", date.getText().toString()+" "+time.getText().toString());
                                        }
                                    }
                                } else {
                                    // An optional row with only one of the two parts filled sends
                                    // nothing.
                                    if (!date.getText().toString().isEmpty() && !time.getText().toString().isEmpty()) {
                                        params1.put("custom_field[account][" + key.getText().toString() + "]", date.getText().toString()+" "+time.getText().toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.i("dynamic_fields_section",""+params1);
                }
                // The mode is read from the button text set in onCreate; only the update path adds
                // address_id to the map.
                if(ok == true){
                    if(saveButton.getText().toString().equals(getResources().getString(R.string.update))){
                        params1.put("address_id",addressId);
                        sendRequest(updateUrl, "updateaddress", params1);
                    }else{
                        sendRequest(addUrl, "addaddress", params1);
                    }
                }

            }
        });


    }
    /**
     * Returning false keeps this screen without an options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Posts the params to the given url and hands the response on by request type.
     */
    private void sendRequest(String url, final String type, HashMap<String, String> params) {

        // The callback dispatches on the request type captured here: "getfields" builds the form,
        // while "addaddress" and "updateaddress" share one handler; any other type leaves the
        // reply unused.
        ApiRequestTask requestTask = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                if (type.equals("getfields")) {
                    handleFieldsResponse(result.toString());
                }
                if (type.equals("addaddress")) {
                    handleSaveResponse(result.toString());
                }
                if (type.equals("updateaddress")) {
                    handleSaveResponse(result.toString());
                }


            }
        }, this, "POST", params);
        requestTask.execute(url);

    }

    /**
     * Builds the address form from the fields response.
     */
    @SuppressLint("SetTextI18n")
    private void populateFields(final JSONObject val) {
        // Reads three optional parts of the reply: "data" for the saved address, "fields" for the
        // fixed fields with "countries" and "zone" as special entries, and "custom_fields".
        JSONArray keys;
        final JSONArray arr;
        JSONObject jObj;
        try {
            // Read before "fields" is walked, since the country list and the text prefills check
            // hasAddressData.
            if (val.has("data")) {
                hasAddressData = true;
                addressData = val.getJSONObject("data");
            }
            if (val.has("fields")) {
                jObj = val.getJSONObject("fields");
                // Each name in "fields" is "countries", "zone", one of the skipped keys, or a
                // plain field whose value is its label.
                keys = jObj.names();
                if (keys.length() > 0) {
                    for (int i = 0; i < keys.length(); i++) {
                        if (keys.getString(i).equals("countries")) {
                            countriesArray = jObj.getJSONArray(keys.getString(i));
                            View countryselect = View.inflate(this, R.layout.select, null);
                            final Spinner select = countryselect.findViewById(R.id.select);
                            TextView label = countryselect.findViewById(R.id.label);
                            TextView key = countryselect.findViewById(R.id.key);
                            TextView type = countryselect.findViewById(R.id.type);
                            // The hidden key "country_id" is what the save handler checks to read
                            // this row as a spinner.
                            key.setText("country_id");
                            type.setText("spinner");
                            label.setText(getResources().getString(R.string.country));
                            if (countriesArray.length() > 0) {
                                ArrayList<String> countrylist = new ArrayList<>();
                                // The saved country goes first so it is the spinner's initial
                                // item; the contains check then drops its later copy from the
                                // list, while every name is still mapped to its id.
                                if (hasAddressData) {
                                    countrylist.add(addressData.getString("country"));
                                    valueLookup.put(addressData.getString("country"), addressData.getString("country_id"));
                                }
                                for (int j = 0; j < countriesArray.length(); j++) {
                                    JSONObject obj = countriesArray.getJSONObject(j);
                                    if (!countrylist.contains(obj.getString("name"))) {
                                        countrylist.add(obj.getString("name"));
                                    }
                                    valueLookup.put(obj.getString("name"), obj.getString("country_id"));
                                }
                                // Uses a plain list item layout both for the closed spinner and
                                // its dropdown rows.
                                ArrayAdapter adapter = new ArrayAdapter(this,
                                        android.R.layout.simple_list_item_1, countrylist);
                                select.setAdapter(adapter);
                                try {
                                    // Selecting a country rebuilds the agree section. The zone
                                    // list is read from zonesObject at selection time, so "zone"
                                    // may follow "countries" in "fields". If the country id has no
                                    // entry in zonesObject, the agree section is emptied.
                                    select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                                            try {
                                                // The selected name is mapped to its country id,
                                                // which is the key into zonesObject.
                                                if (zonesObject.has(valueLookup.get(select.getSelectedItem()))) {
                                                    JSONArray stateArray = zonesObject.getJSONArray(valueLookup.get(select.getSelectedItem()));
                                                    if (stateArray.length() > 0) {

                                                        // Clearing first keeps the section at a single zone
                                                        // row however often the country changes.
                                                        if (agreeFieldsSection.getChildCount() > 0)
                                                            agreeFieldsSection.removeAllViews();
                                                        View stateselect = View.inflate(Ced_AddAddress.this, R.layout.select, null);
                                                        final Spinner select = stateselect.findViewById(R.id.select);
                                                        TextView label = stateselect.findViewById(R.id.label);
                                                        TextView key = stateselect.findViewById(R.id.key);
                                                        TextView type = stateselect.findViewById(R.id.type);
                                                        key.setText("zone_id");
                                                        type.setText("spinner");
                                                        label.setText(getResources().getString(R.string.zone));
                                                        ArrayList<String> statelist = new ArrayList<>();
                                                        // In update mode the saved zone is put first
                                                        // while the saved country is selected. It is keyed
                                                        // with the saved country id.
                                                        if (hasAddressData && addressData.getString("country_id").equals(valueLookup.get(arg0.getSelectedItem()))) {
                                                            statelist.add(addressData.getString("zone"));
                                                            valueLookup.put(addressData.getString("zone") + addressData.getString("country_id"), addressData.getString("zone_id"));
                                                        }
                                                        // Each zone is keyed by its name plus its own
                                                        // country_id, the same form the save handler builds
                                                        // from the chosen country.
                                                        for (int a = 0; a < stateArray.length(); a++) {
                                                            JSONObject stateObj = stateArray.getJSONObject(a);
                                                            if (!statelist.contains(stateObj.getString("name"))) {
                                                                statelist.add(stateObj.getString("name"));
                                                            }
                                                            valueLookup.put(stateObj.getString("name") + stateObj.getString("country_id"), stateObj.getString("zone_id"));

                                                        }
                                                        ArrayAdapter stateAdapter = new ArrayAdapter(Ced_AddAddress.this,
                                                                android.R.layout.simple_list_item_1, statelist);
                                                        select.setAdapter(stateAdapter);
                                                        agreeFieldsSection.addView(stateselect);
                                                    } else {
                                                        // An empty zone list gives a free-text field with
                                                        // key "zone", which the save handler sends as
                                                        // zone_id.
                                                        if (agreeFieldsSection.getChildCount() > 0)
                                                            agreeFieldsSection.removeAllViews();
                                                        View zoneEdittext = View.inflate(Ced_AddAddress.this, R.layout.text, null);
                                                        TextView text = zoneEdittext.findViewById(R.id.text);
                                                        TextView label = zoneEdittext.findViewById(R.id.label);
                                                        TextView key = zoneEdittext.findViewById(R.id.key);
                                                        TextView type = zoneEdittext.findViewById(R.id.type);
                                                        key.setText("zone");
                                                        type.setText("text");
                                                        label.setText(getResources().getString(R.string.zone));
                                                        // The saved zone text is prefilled whenever saved
                                                        // data exists, even if a different country is now
                                                        // selected.
                                                        if (hasAddressData) {
                                                            text.setText(addressData.getString("zone"));
                                                        }
                                                        agreeFieldsSection.addView(zoneEdittext);
                                                    }
                                                } else {
                                                    // A country with no entry in zonesObject removes any
                                                    // zone row left from an earlier selection.
                                                    agreeFieldsSection.removeAllViews();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> arg0) {
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Added even when countriesArray is empty, in which case the spinner
                            // has no adapter.
                            staticFieldsSection.addView(countryselect);
                        } else if (keys.getString(i).equals("zone")) {
                            // Only stored here; zone rows are built in the country listener.
                            zonesObject = jObj.getJSONObject(keys.getString(i));
                        } else {
                            // Id keys, the two special entries and "default" never become text
                            // rows. For the others the entry's value becomes the label, and the
                            // saved address value under the same name, if present, becomes the
                            // text.
                            if (!keys.getString(i).equals("country_id") && !keys.getString(i).equals("zone_id") && !keys.getString(i).equals("countries") && !keys.getString(i).equals("zone") && !keys.getString(i).equals("default")) {
                                View edittext = View.inflate(this, R.layout.text, null);
                                EditText text = edittext.findViewById(R.id.text);
                                TextView label = edittext.findViewById(R.id.label);
                                TextView key = edittext.findViewById(R.id.key);

                                if (hasAddressData && addressData.has(keys.getString(i))) {
                                    text.setText(addressData.getString(keys.getString(i)));
                                }
                                key.setText(keys.getString(i));
                                label.setText(jObj.getString(keys.getString(i)));
                                staticFieldsSection.addView(edittext);
                            }
                        }
                    }
                }
            }
            // Each entry carries "type", "custom_field_id", "required" and "name"; the id, type
            // and required flag are written into hidden views so the save handler can read them
            // back. A type not handled below adds no row.
            if (val.has("custom_fields")) {
                arr = val.getJSONArray("custom_fields");
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        final JSONObject obj = arr.getJSONObject(i);
                        String type = obj.getString("type");
                        if (type.equals("select")) {
                            View select = View.inflate(this, R.layout.select, null);
                            Spinner customSelect = select.findViewById(R.id.select);
                            TextView customLabel = select.findViewById(R.id.label);
                            TextView customkey = select.findViewById(R.id.key);
                            TextView customType = select.findViewById(R.id.type);
                            TextView customRequired = select.findViewById(R.id.required);
                            customkey.setText(obj.getString("custom_field_id"));
                            customRequired.setText(obj.getString("required"));
                            customType.setText(type);
                            customLabel.setText(obj.getString("name"));
                            // Select, radio and checkbox rows are added only when the field has
                            // "custom_field_value"; a select whose option list is empty is added
                            // without an adapter.
                            if (obj.has("custom_field_value")) {
                                final JSONArray options = obj.getJSONArray("custom_field_value");
                                if (options.length() > 0) {
                                    ArrayList<String> rowItems = new ArrayList<>();
                                    for (int j = 0; j < options.length(); j++) {
                                        JSONObject optObj = options.getJSONObject(j);
                                        rowItems.add(optObj.getString("name"));
                                        // Option names are keyed with the field id so equal names
                                        // in different fields map to their own value ids.
                                        valueLookup.put(optObj.getString("name") + obj.getString("custom_field_id"), optObj.getString("custom_field_value_id"));
                                    }
                                    ArrayAdapter selectAdapter = new ArrayAdapter(this,
                                            android.R.layout.simple_list_item_1, rowItems);
                                    customSelect.setAdapter(selectAdapter);
                                }
                                dynamicFieldsSection.addView(select);
                            }
                        }
                        if (type.equals("radio")) {
                            View radio = View.inflate(this, R.layout.radio, null);
                            RadioGroup customRadio = radio.findViewById(R.id.radio);
                            TextView customLabel = radio.findViewById(R.id.label);
                            TextView customkey = radio.findViewById(R.id.key);
                            TextView customType = radio.findViewById(R.id.type);
                            TextView customRequired = radio.findViewById(R.id.required);
                            customkey.setText(obj.getString("custom_field_id"));
                            customRequired.setText(obj.getString("required"));
                            customType.setText(type);
                            customLabel.setText(obj.getString("name"));
                            if (obj.has("custom_field_value")) {
                                final JSONArray options = obj.getJSONArray("custom_field_value");
                                if (options.length() > 0) {
                                    for (int j = 0; j < options.length(); j++) {
                                        JSONObject optObj = options.getJSONObject(j);
                                        // The buttons get no explicit id; RadioGroup assigns one
                                        // to each child it gets without one, which
                                        // getCheckedRadioButtonId then returns.
                                        RadioButton button = new RadioButton(this);
                                        button.setText(optObj.getString("name"));
                                        valueLookup.put(optObj.getString("name") + obj.getString("custom_field_id"), optObj.getString("custom_field_value_id"));
                                        customRadio.addView(button);
                                    }

                                }
                                dynamicFieldsSection.addView(radio);
                            }
                        }
                        if (type.equals("checkbox")) {
                            View check = View.inflate(this, R.layout.checkbox, null);
                            LinearLayout customCheckbox = check.findViewById(R.id.checkbox);
                            TextView customLabel = check.findViewById(R.id.label);
                            TextView customkey = check.findViewById(R.id.key);
                            TextView customType = check.findViewById(R.id.type);
                            TextView customRequired = check.findViewById(R.id.required);
                            customkey.setText(obj.getString("custom_field_id"));
                            customRequired.setText(obj.getString("required"));
                            customType.setText(type);
                            customLabel.setText(obj.getString("name"));
                            if (obj.has("custom_field_value")) {
                                final JSONArray options = obj.getJSONArray("custom_field_value");
                                if (options.length() > 0) {
                                    for (int j = 0; j < options.length(); j++) {
                                        JSONObject optObj = options.getJSONObject(j);
                                        CheckBox checkBox = new CheckBox(this);
                                        checkBox.setText(optObj.getString("name"));
                                        valueLookup.put(optObj.getString("name") + obj.getString("custom_field_id"), optObj.getString("custom_field_value_id"));
                                        customCheckbox.addView(checkBox);
                                    }
                                }
                                dynamicFieldsSection.addView(check);
                            }
                        }
                        // Text and textarea share one layout and get no prefill from saved data.
                        if (type.equals("text") || type.equals("textarea")) {
                            View edittext = View.inflate(this, R.layout.text, null);
                            TextView label = edittext.findViewById(R.id.label);
                            TextView key = edittext.findViewById(R.id.key);
                            TextView type2 = edittext.findViewById(R.id.type);
                            TextView required = edittext.findViewById(R.id.required);
                            key.setText(obj.getString("custom_field_id"));
                            required.setText(obj.getString("required"));
                            type2.setText(type);
                            label.setText(obj.getString("name"));
                            dynamicFieldsSection.addView(edittext);
                        }
                        // The file row keeps the chosen file's name and its Base64 content in two
                        // text views that only onActivityResult fills.
                        if(type.equals("file")){
                            View file = View.inflate(this, R.layout.file, null);
                            final TextView selectedtext = file.findViewById(R.id.selecteditem);
                            final TextView encodedstring = file.findViewById(R.id.ecodedstring);
                            TextView browse = file.findViewById(R.id.browse);
                            TextView label = file.findViewById(R.id.label);
                            TextView key = file.findViewById(R.id.key);
                            TextView type2 = file.findViewById(R.id.type);
                            TextView required = file.findViewById(R.id.required);
                            key.setText(obj.getString("custom_field_id"));
                            required.setText(obj.getString("required"));
                            type2.setText(type);
                            label.setText(obj.getString("name"));
                            browse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    @SuppressLint("InlinedApi") String[] permissions = {
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    };

                                    // Remembers which row started the pick so onActivityResult
                                    // fills this row's views.
                                    selectedFileView = selectedtext;
                                    encodedFileView = encodedstring;
                                    // Uses the cached states from onCreate or the last onResume.
                                    if (writePermissionState != PackageManager.PERMISSION_GRANTED || readPermissionState != PackageManager.PERMISSION_GRANTED) {
                                        // When the system reports a rationale for both permissions
                                        // only a toast is shown and nothing is requested;
                                        // otherwise the request uses code 1 and the pick continues
                                        // in onRequestPermissionsResult.
                                        if(ActivityCompat.shouldShowRequestPermissionRationale(Ced_AddAddress.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                                && ActivityCompat.shouldShowRequestPermissionRationale(Ced_AddAddress.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                            Toast.makeText(Ced_AddAddress.this, "Storage permission allows us to access data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();

                                        }else {
                                            ActivityCompat.requestPermissions(Ced_AddAddress.this, permissions, 1);
                                        }

                                    } else {
                                        // ACTION_GET_CONTENT with any MIME type and
                                        // CATEGORY_OPENABLE lets the user pick any file that can
                                        // be opened as a stream.
                                        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
                                        target.setType("*/*");
                                        target.addCategory(Intent.CATEGORY_OPENABLE);
                                        Intent intent = Intent.createChooser(target, "Select a File to Upload");
                                        try {
                                            startActivityForResult(intent, 1);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                            Toast t = Toast.makeText(Ced_AddAddress.this, "Please install a File Manager.", Toast.LENGTH_SHORT);
                                            t.show();
                                        }
                                    }

                                }
                            });

                            dynamicFieldsSection.addView(file);
                        }

                        if (type.equals("date")) {
                            View date = View.inflate(this, R.layout.date, null);
                            final EditText customdate = date.findViewById(R.id.datepicker);
                            TextView customkey = date.findViewById(R.id.key);
                            TextView customType = date.findViewById(R.id.type);
                            TextView customRequired = date.findViewById(R.id.required);
                            customkey.setText(obj.getString("custom_field_id"));
                            customRequired.setText(obj.getString("required"));
                            customType.setText(type);
                            customdate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The picker opens on today's date.
                                    final Calendar c = Calendar.getInstance();
                                    int mYear = c.get(Calendar.YEAR); // current year
                                    int mMonth = c.get(Calendar.MONTH); // current month
                                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                                    // date picker dialog
                                    DatePickerDialog datePickerDialog = new DatePickerDialog(Ced_AddAddress.this,
                                            new DatePickerDialog.OnDateSetListener() {
                                                // monthOfYear is zero-based, hence the +1, and no
                                                // part is zero-padded, so day 5 of the third month
                                                // gives "5-3-" followed by the year.
                                                @Override
                                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                    // set day of month , month and year value in the edit text
                                                    customdate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                                }
                                            }, mYear, mMonth, mDay);
                                    datePickerDialog.show();
                                }
                            });
                            TextView customLabel = date.findViewById(R.id.label);
                            customLabel.setText(obj.getString("name"));
                            dynamicFieldsSection.addView(date);
                        }
                        if (type.equals("time")) {
                            View time = View.inflate(this, R.layout.time, null);
                            final EditText customtime = time.findViewById(R.id.timepicker);
                            TextView customkey = time.findViewById(R.id.key);
                            TextView customType = time.findViewById(R.id.type);
                            TextView customRequired = time.findViewById(R.id.required);
                            customkey.setText(obj.getString("custom_field_id"));
                            customRequired.setText(obj.getString("required"));
                            customType.setText(type);
                            customtime.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Get Current Time
                                    final Calendar c = Calendar.getInstance();
                                    // The picker opens on the current time.
                                    int mHour = c.get(Calendar.HOUR_OF_DAY);
                                    int mMinute = c.get(Calendar.MINUTE);
                                    // time picker dialog
                                    TimePickerDialog timePickerDialog = new TimePickerDialog(Ced_AddAddress.this,
                                            new TimePickerDialog.OnTimeSetListener() {

                                                // No zero padding, so hour 9 and minute 5 give
                                                // "9:5"; hourOfDay runs 0 to 23 even though the
                                                // dialog shows a 12-hour clock.
                                                @Override
                                                public void onTimeSet(TimePicker view, int hourOfDay,
                                                                      int minute) {
                                                    // set hour and minute value in the edit text
                                                    customtime.setText(hourOfDay + ":" + minute);

                                                }
                                            }, mHour, mMinute, false);
                                    timePickerDialog.show();

                                }
                            });
                            TextView customLabel = time.findViewById(R.id.label);
                            customLabel.setText(obj.getString("name"));
                            dynamicFieldsSection.addView(time);
                        }
                        if(type.equals("datetime")){
                            View datetime = View.inflate(this, R.layout.datetime, null);
                            Button btn_date = datetime.findViewById(R.id.btn_date);
                            Button btn_time = datetime.findViewById(R.id.btn_time);
                            // parseColor needs the stored button colour to be a hex colour without
                            // its "#"; any other value throws, is caught by the outer handler and
                            // ends populateFields before the form is shown.
                            btn_time.setBackgroundColor(Color.parseColor("#"+this.settings.getButtonColor()));
                            btn_date.setBackgroundColor(Color.parseColor("#"+this.settings.getButtonColor()));
                            final EditText customdate = datetime.findViewById(R.id.in_date);
                            final EditText customtime = datetime.findViewById(R.id.in_time);
                            TextView customkey = datetime.findViewById(R.id.key);
                            TextView customType = datetime.findViewById(R.id.type);
                            TextView customRequired = datetime.findViewById(R.id.required);
                            customkey.setText(obj.getString("custom_field_id"));
                            customRequired.setText(obj.getString("required"));
                            customType.setText(type);
                            // Fills the date part in the same day-month-year form as the date
                            // rows.
                            btn_date.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final Calendar c = Calendar.getInstance();
                                    int mYear = c.get(Calendar.YEAR); // current year
                                    int mMonth = c.get(Calendar.MONTH); // current month
                                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                                    // date picker dialog
                                    DatePickerDialog datePickerDialog = new DatePickerDialog(Ced_AddAddress.this,
                                            new DatePickerDialog.OnDateSetListener() {
                                                @Override
                                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                    // set day of month , month and year value in the edit text
                                                    customdate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                                }
                                            }, mYear, mMonth, mDay);
                                    datePickerDialog.show();
                                }
                            });
                            // Fills the time part in the same hour:minute form as the time rows.
                            btn_time.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Get Current Time
                                    final Calendar c = Calendar.getInstance();
                                    int mHour = c.get(Calendar.HOUR_OF_DAY);
                                    int mMinute = c.get(Calendar.MINUTE);
                                    // time picker dialog
                                    TimePickerDialog timePickerDialog = new TimePickerDialog(Ced_AddAddress.this,
                                            new TimePickerDialog.OnTimeSetListener() {

                                                @Override
                                                public void onTimeSet(TimePicker view, int hourOfDay,
                                                                      int minute) {
                                                    // set hour and minute value in the edit text
                                                    customtime.setText(hourOfDay + ":" + minute);

                                                }
                                            }, mHour, mMinute, false);
                                    timePickerDialog.show();

                                }
                            });
                            TextView customLabel = datetime.findViewById(R.id.label);
                            customLabel.setText(obj.getString("name"));
                            dynamicFieldsSection.addView(datetime);
                        }
                    }

                }
            }
            // Reached only when every step above succeeded.
            formView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the add or update reply; when "success" is "true" it shows "message", opens the
     * address list and finishes so the form is not left on the back stack. Any other reply, or one
     * that fails to parse, leaves the form as it is with no message.
     */
    private void handleSaveResponse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String success = object.getString("success");
            if (success.equals("true")) {
                Toast.makeText(this, object.getString("message"), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, Ced_MyAddressList.class));
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the form only when "success" is "true"; any other reply, or a parse failure, means
     * populateFields is not called and no rows are built.
     */
    private void handleFieldsResponse(String value) {
        try {
            JSONObject object = new JSONObject(value);
            String success = object.getString("success");
            if (success.equals("true")) {
                populateFields(object);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Handles the file chooser result for any request code, but only for RESULT_OK. The content
     * URI is resolved to a path by FilePathResolver, its last segment becomes the shown name, and
     * the whole file is read and Base64 encoded into the row chosen by the last browse tap. A null
     * path makes requireNonNull throw, which is caught and leaves the row unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode== RESULT_OK) {
            try {
                Uri uri = data.getData();
                File file = new File(Objects.requireNonNull(FilePathResolver.getPath(this, uri)));
                String[] names = Objects.requireNonNull(FilePathResolver.getPath(this, uri)).split("/");
                Log.i("pathfile", FilePathResolver.getPath(this, uri)+"");
                selectedFileView.setText(names[names.length-1]);
                byte[] fileContent = readFileBytes(file);
                // Base64.DEFAULT wraps its output, so the stored value contains line breaks every
                // 76 characters.
                String encodedString = Base64.encodeToString(fileContent, Base64.DEFAULT);
                encodedFileView.setText(encodedString);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Reads the whole file into an array sized by file.length(). read may return fewer bytes than
     * asked, so the loop moves offset on until the array is full or read returns -1; a 10-byte
     * file read as 6 and then 4 bytes ends with offset 10. A stream shorter than the reported
     * length ends in an IOException.
     */
    private byte[] readFileBytes(File file) throws IOException {
        InputStream ios = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        int read = 0;
        int offset = 0;
        while ((offset < buffer.length) && ((read = ios.read(buffer, offset, buffer.length
                - offset)) >= 0))
            offset += read;
        if (offset < buffer.length) {
            throw new IOException("Could not completely read file "
                    + file.getName());
        }
        ios.close();
        return buffer;
    }
    /**
     * Runs after the request made from a browse tap. Only the first result is checked, which is
     * READ_EXTERNAL_STORAGE in the order the browse handler asks; if granted the chooser opens as
     * in that handler, otherwise a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        boolean permissionGranted = grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED;

        if(permissionGranted)
        {
            Intent target = new Intent(Intent.ACTION_GET_CONTENT);
            target.setType("*/*");
            target.addCategory(Intent.CATEGORY_OPENABLE);
            Intent intent = Intent.createChooser(target, "Select a File to Upload");
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast t = Toast.makeText(Ced_AddAddress.this, "Please install a File Manager.", Toast.LENGTH_SHORT);
                t.show();
            }}
        else {
            Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Refreshes the cached permission states each time the screen resumes, so a grant made in the
     * dialog or in app settings is seen by the next browse tap.
     */
    @Override
    protected void onResume() {
        writePermissionState =  ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readPermissionState =  ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        super.onResume();
    }
}
