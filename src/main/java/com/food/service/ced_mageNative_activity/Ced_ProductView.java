/*
 * Shows one product and lets the user buy it, wishlist it, share it and review it. onCreate binds
 * the views, builds the product URL from intent extras and calls loadProduct. The reply goes to
 * showProduct, which fills prices, images, reward, discounts, reviews and related products, and
 * inflates one form row per product option. The add-to-cart click walks those rows back by child
 * position, checks required ones, turns chosen labels into value ids through the shared options
 * map, and posts the result through addToCart. File rows depend on the browse click storing that
 * row's views before onActivityResult fills them, and on permission state that onResume refreshes.
 */
package com.food.service.ced_mageNative_activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;
import com.food.service.session.CustomerSession;
import com.food.service.storage.SettingsStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on the navigation activity: onCreate inflates this screen into that parent's frame
 * container and calls its setupDrawer and setToolbarText. setCartCount overrides a parent hook.
 */
public class Ced_ProductView extends Ced_NavigationActivity {

    /**
     * Pager for the product images. showProduct gives it an adapter and only then binds the
     * indicator to it, so the indicator sees the filled pager.
     */
    private ViewPager mainslider;
    private Ced_CircleCedPageIndicator indicator;
    private TextView normalTxt,specialtext,nametext,productid,descriptionTxt,
            rewardText,ratingText,reviewcountText,writeareview,minimumText,outOfStockText,discountsHeading;
    private LinearLayout dynamicFieldsSection,discountsSection;
    private RelativeLayout wishlistSection,reviewsSection,similarSection;


    /**
     * Made visible only on the last line of showProduct's outer try block. A parse failure before
     * that line leaves the scroll view in whatever state the layout gives it.
     */
    private ScrollView mainscroll=null;

    private ImageView addToWishlistIcon;
    /**
     * productUrl gets its query parameters in onCreate. addToCartUrl may get a tracking parameter
     * added per request in addToCart.
     */
    private String productUrl="",addToCartUrl="";
    SettingsStore settingsStore;
    /**
     * Comes from the "product_id" intent extra and stays empty when that extra is absent. The cart
     * parameters, both wishlist requests, the review screen, the share payload and the id label
     * all use it.
     */
    private String productId="";
    /**
     * Request code sent with the storage permission request. onRequestPermissionsResult does not
     * compare the code, so every permission reply goes down the same path.
     */
    private final static int PERMISSION_READ=1;
    /**
     * Maps an option value's display name joined to its option id onto the value id the server
     * expects. For option "227" with value "Red" whose value id is "17", the key is "Red227" and
     * the value "17". A second value with the same name in the same option overwrites the first.
     */
    private HashMap<String,String> options=null;

    /**
     * Point at the name and encoded-data views of the file row whose browse link was tapped last.
     * They stay null until such a tap, and onActivityResult writes into them.
     */
    private TextView selectedFileName=null,encoded_string=null;

    private FontUtil fontHelper = null;

    private TextView specification=null;

    private CustomerSession session=null;
    private RecyclerView productList=null;
    private TextView addToCartButton=null;

    /**
     * True while the product is in the wishlist. showProduct sets it from the product's "wishlist"
     * flag, and the wishlist replies flip it only on success.
     */
    private boolean addOrRemove = false;//wishlist

    /**
     * shareUrl stays empty until showProduct reads the product's "share" value. The share click
     * reads it at click time, so a share made before the product loads starts with an empty base.
     */
    private String addToWishlistUrl = "", wishlistUrl = "",shareUrl="";

    /**
     * Holds the quantity as text. showProduct may preset it to the product minimum, the up and
     * down arrows change it, and the add-to-cart click sends it unchanged.
     */
    private TextView quantityEditText=null;

    /**
     * Stores the count in the shared MainActivity field and invalidates the menu, so
     * onCreateOptionsMenu runs again and redraws the cart badge from that field.
     */
    @Override
    protected void setCartCount(String result) {
        MainActivity.cartCount = result;
        invalidateOptionsMenu();
    }

    /*
    Function addtocart
     */

    private void addToCart(final HashMap<String, String> params){

        // Posts the collected product, quantity and option parameters to the cart. On a success
        // reply, it shows the server message and updates the cart badge; otherwise it shows the
        // server message as a toast.
        ApiRequestTask addToCartApi = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try
                {
                    JSONObject responseObj= new JSONObject(response.toString());
                    // "success" is compared as text here, while the wishlist replies read it with
                    // getBoolean.
                    if(responseObj.getString("success").equals("true")){
                       // The count is read before the snackbar is shown, so a reply without
                       // "count" skips the badge update and lands in the catch.
                       String count=responseObj.getString("count");
                        Snackbar.make(findViewById(android.R.id.content), responseObj.getString("message"), Snackbar.LENGTH_LONG).show();
                        setCartCount(count);

                    }
                    else {
                        // The message may be a list of errors or a single text.
                        Toast.makeText(Ced_ProductView.this, "" + responseObj.get("message"), Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception e) {
                    // Parse errors are only logged, so the user sees no message for a malformed
                    // reply.
                    e.printStackTrace();
                }

            }
        },Ced_ProductView.this, "POST", params);
        // A "tracking" extra on the opening intent is added to the add-to-cart URL as a query
        // parameter. A tracking value "abc" makes the request go to addToCartUrl +
        // "&tracking=abc".
        if(getIntent().getStringExtra("tracking")!=null)
        {
            String tracking=getIntent().getStringExtra("tracking");
            addToCartApi.execute(addToCartUrl+"&tracking="+tracking);
        }
        else
        {
            addToCartApi.execute(addToCartUrl);
        }


    }


    /**
     * Image URLs for the pager. The list is created in onCreate and only ever appended to, so a
     * second showProduct call would add its images after the first set.
     */
    private ArrayList<String> imgs=null;
    @SuppressLint("RestrictedApi")
    private void showProduct(final JSONObject product){

        /**
         *The product set  in this method!
         */

        try {
            // The mere presence of an "available" key marks the product out of stock, whatever its
            // value. This clears inStock, which makes the add-to-cart click do nothing, and shows
            // the "stock" text.
            if(product.has("available")) {
                inStock=false;
                outOfStockText.setVisibility(View.VISIBLE);
                outOfStockText.setText(product.getString("stock"));
            }

            // "share" is read with getString, which throws when the key is missing. The throw
            // jumps to the outer catch and skips everything below, including showing the scroll
            // view.
            shareUrl=product.getString("share");

            JSONArray images=product.getJSONArray("images");

            // The product's own popup image is added first, so page 0 is the main image and the
            // gallery images follow in server order.
            imgs.add(product.getString("popup"));
            for (int k=0;k<images.length();k++){
                imgs.add(images.getJSONObject(k).getString("popup"));
            }
            ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imgs);
            mainslider.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            indicator.setViewPager(mainslider);

            // A special price counts when it is neither empty nor the text "false". In that case
            // the normal price is struck through and the special shown beside it. With price
            // "10.00" and special "8.00", both are shown and "10.00" is crossed out. Otherwise the
            // special view is removed from the layout.
            if(!product.getString("special").isEmpty() && !product.getString("special").equals("false"))
            {
                // setPaintFlags replaces all paint flags with the strike-through flag. It does not
                // add the flag to the existing ones.
                normalTxt.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                normalTxt.setText(product.getString("price"));
                specialtext.setText(product.getString("special"));
            }
            else {
                normalTxt.setText(product.getString("price"));
                specialtext.setVisibility(View.GONE);
            }
            nametext.setText(product.getString("name"));

            // A non-empty minimum both presets the quantity and shows a label. With minimum "3",
            // the quantity starts at 3 and the label reads the minimum string followed by " 3".
            if(product.has("minimum"))
            {
                if(!product.getString("minimum").isEmpty())
                {
                    quantityEditText.setText(product.getString("minimum"));
                    minimumText.setText(getString(R.string.minimum_string)+" "+product.getString("minimum"));
                }

            }

            // Sets the fonts for the reward text and the cart button. The font set on the reward
            // text does not depend on whether a reward exists.
            fontHelper.setFont(rewardText,"gothamnormal.ttf",this);
            fontHelper.setFont(addToCartButton,(getResources().getString(R.string.app_font)),this);
            // Picks the reward wording: "null" or "0" gives the no-rewards string, "1" gives the
            // singular "point", and any other value gives "points". After any of these branches
            // the reward view ends up GONE.
            if(product.has("reward"))
            {
                if(product.getString("reward").equals("null") || product.getString("reward").equals("0"))
                    rewardText.setText(getResources().getString(R.string.norewards));
                else if(product.getString("reward").equals("1")){
                    rewardText.setText("you will earn "+product.getString("reward")+" point extra.");
                }
                else
                    rewardText.setText("you will earn "+product.getString("reward")+" points extra.");
                rewardText.setVisibility(View.GONE);
            }

            // Shows the id taken from the intent, not an id from the reply.
            productid.setText(productId);

            // Each option inflates a layout chosen by its type. Every one of these rows holds the
            // key, type and required views and then the label container. The add-to-cart click
            // reads them back as children 0, 1, 2 and 3, so that order must stay the same in each
            // option layout.
            if(product.has("options")){
                final JSONArray productOptions=product.getJSONArray("options");

                if(productOptions.length()>0){

                    for(int def=0;def<productOptions.length();def++){
                        JSONObject singleOption=productOptions.getJSONObject(def);
                        // Each type test is a separate if, but the type strings don't overlap, so
                        // each option matches at most one branch. A type not listed adds no row
                        // and so sends nothing.
                        String type=singleOption.getString("type");

                        if(type.equals("select")){
                            View selectlayout=View.inflate(Ced_ProductView.this,R.layout.select,null);
                            Spinner selectfield=(Spinner)selectlayout.findViewById(R.id.select);
                            TextView textfont=(TextView)selectlayout.findViewById(R.id.label);
                            fontHelper.setFont(textfont,(getResources().getString(R.string.app_font)),this);
                            TextView key=(TextView)selectlayout.findViewById(R.id.key);
                            TextView typechk=(TextView)selectlayout.findViewById(R.id.type);
                            TextView required=(TextView)selectlayout.findViewById(R.id.required);
                            // The hidden key, required and type views carry this option's id,
                            // required flag and type into the add-to-cart click. The click
                            // compares required only against the exact text "true".
                            key.setText(singleOption.getString("product_option_id"));
                            required.setText(singleOption.getString("required"));
                            typechk.setText(type);
                            textfont.setText(singleOption.getString("name"));
                            // The row is added only when the option has a "product_option_value"
                            // key. With an empty array the row is still added, but its spinner
                            // gets no adapter.
                            if(singleOption.has("product_option_value")) {
                                JSONArray optionValues = singleOption.getJSONArray("product_option_value");
                                if(optionValues.length()>0){
                                    ArrayList<String> valueArray = new ArrayList();
                                    for(int md=0;md<optionValues.length();md++){
                                        JSONObject optionValue=optionValues.getJSONObject(md);
                                        valueArray.add(optionValue.getString("name"));
                                        // Registers each value name under name plus option id, so
                                        // the selected spinner text can be turned back into its
                                        // value id when the cart request is built.
                                        options.put(optionValue.getString("name")+singleOption.getString("product_option_id"),optionValue.getString("product_option_value_id"));
                                    }
                                    // The spinner shows the names in server order, and its first
                                    // entry is selected by default. That means a select option
                                    // always sends a value when it has entries.
                                    selectfield.setAdapter(new ArrayAdapter<String>(Ced_ProductView.this,android.R.layout.simple_list_item_1,valueArray));
                                }
                                dynamicFieldsSection.addView(selectlayout);
                            }
                        }

                        if (type.equals("radio")) {
                            View radiolayout=View.inflate(Ced_ProductView.this,R.layout.radio,null);
                            RadioGroup radiofield=(RadioGroup)radiolayout.findViewById(R.id.radio);
                            TextView textfont=(TextView)radiolayout.findViewById(R.id.label);
                            TextView key=(TextView)radiolayout.findViewById(R.id.key);
                            TextView typechk=(TextView)radiolayout.findViewById(R.id.type);
                            TextView required=(TextView)radiolayout.findViewById(R.id.required);
                            fontHelper.setFont(textfont,(getResources().getString(R.string.app_font)),this);
                            key.setText(singleOption.getString("product_option_id"));
                            required.setText(singleOption.getString("required"));
                            typechk.setText(type);
                            textfont.setText(singleOption.getString("name"));
                            if(singleOption.has("product_option_value")) {
                                JSONArray optionValues = singleOption.getJSONArray("product_option_value");
                                if(optionValues.length()>0){
                                    for(int md=0;md<optionValues.length();md++){
                                        JSONObject optionValue=optionValues.getJSONObject(md);
                                        // Radio buttons are created in code for each value. The
                                        // add-to-cart click finds the checked one through the
                                        // group's checked id and uses its text as the lookup key
                                        // into options.
                                        AppCompatRadioButton singleRadio=new AppCompatRadioButton(this);




                                        // The tint is black for both the checked and unchecked
                                        // states, so only the button drawable shows which one is
                                        // selected.
                                        ColorStateList colorStateList = new ColorStateList(
                                                new int[][]{
                                                        new int[]{-android.R.attr.state_checked},
                                                        new int[]{android.R.attr.state_checked}
                                                },
                                                new int[]{
                                                        Color.BLACK,
                                                        Color.BLACK
                                                }
                                        );
                                        singleRadio.setSupportButtonTintList(colorStateList);

                                        singleRadio.setText(optionValue.getString("name"));
                                        // Radio values share the options map with the other choice
                                        // types. The name-plus-id key keeps values from different
                                        // options apart.
                                        options.put(optionValue.getString("name")+singleOption.getString("product_option_id"),optionValue.getString("product_option_value_id"));
                                        radiofield.addView(singleRadio);
                                    }
                                }
                                dynamicFieldsSection.addView(radiolayout);
                            }
                        }

                        // Checkbox rows list one box per value under this option's id. Any number
                        // of them can be checked, and the cart request gives each checked one its
                        // own indexed entry.
                        if (type.equals("checkbox")) {
                            View radiolayout=View.inflate(Ced_ProductView.this,R.layout.checkbox,null);
                            LinearLayout checkboxfield=(LinearLayout)radiolayout.findViewById(R.id.checkbox);
                            TextView textfont=(TextView)radiolayout.findViewById(R.id.label);
                            TextView key=(TextView)radiolayout.findViewById(R.id.key);
                            TextView typechk=(TextView)radiolayout.findViewById(R.id.type);
                            TextView required=(TextView)radiolayout.findViewById(R.id.required);
                            fontHelper.setFont(textfont,(getResources().getString(R.string.app_font)),this);
                            key.setText(singleOption.getString("product_option_id"));
                            required.setText(singleOption.getString("required"));
                            typechk.setText(type);
                            textfont.setText(singleOption.getString("name"));
                            if (singleOption.has("product_option_value")) {
                                JSONArray optionValues = singleOption.getJSONArray("product_option_value");
                                if(optionValues.length()>0){
                                    for(int md=0;md<optionValues.length();md++){
                                        JSONObject optionValue=optionValues.getJSONObject(md);
                                        CheckBox singlecheckbox=new CheckBox(Ced_ProductView.this);
                                        singlecheckbox.setText(optionValue.getString("name"));
                                        // The platform checkbox drawable is looked up by name at
                                        // run time. getIdentifier returns 0 when no resource has
                                        // that name.
                                        singlecheckbox.setButtonDrawable(Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android"));
                                        options.put(optionValue.getString("name")+singleOption.getString("product_option_id"),optionValue.getString("product_option_value_id"));
                                        checkboxfield.addView(singlecheckbox);
                                    }
                                }
                                dynamicFieldsSection.addView(radiolayout);
                            }
                        }

                        // Text and textarea options share one layout and register nothing in
                        // options. The typed text is sent as it is.
                        if(type.equals("text")||type.equals("textarea")){
                            View textlayout=View.inflate(Ced_ProductView.this,R.layout.text,null);
                            TextView key=(TextView)textlayout.findViewById(R.id.key);
                            TextView typechk=(TextView)textlayout.findViewById(R.id.type);
                            TextView required=(TextView)textlayout.findViewById(R.id.required);
                            key.setText(singleOption.getString("product_option_id"));
                            required.setText(singleOption.getString("required"));
                            typechk.setText(type);
                            TextView textfont=(TextView)textlayout.findViewById(R.id.label);
                            fontHelper.setFont(textfont,(getResources().getString(R.string.app_font)),this);
                            textfont.setText(singleOption.getString("name"));
                            dynamicFieldsSection.addView(textlayout);
                        }

                        // File rows keep the picked file's name and its Base64 content in two text
                        // views inside the row. The cart click sends the content only once the
                        // name no longer reads "insert file".
                        if(type.equals("file")){
                            final View filelayout=View.inflate(Ced_ProductView.this,R.layout.file,null);
                            final TextView selecteditem=(TextView)filelayout.findViewById(R.id.selecteditem);
                            final TextView ecodedstring=(TextView)filelayout.findViewById(R.id.ecodedstring);
                            TextView browse=(TextView)filelayout.findViewById(R.id.browse);
                            TextView textfont=(TextView)filelayout.findViewById(R.id.label);
                            fontHelper.setFont(textfont,(getResources().getString(R.string.app_font)),this);
                            TextView key=(TextView)filelayout.findViewById(R.id.key);
                            TextView typechk=(TextView)filelayout.findViewById(R.id.type);
                            TextView required=(TextView)filelayout.findViewById(R.id.required);
                            key.setText(singleOption.getString("product_option_id"));
                            required.setText(singleOption.getString("required"));
                            typechk.setText(type);
                            textfont.setText(singleOption.getString("name"));

                            browse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Storing this row's views in the shared fields is how
                                    // onActivityResult knows which file row to fill. A browse tap
                                    // on another row replaces them.
                                    selectedFileName=selecteditem;
                                    encoded_string=ecodedstring;
                                    // The permission results come from the last onResume. When
                                    // both are granted, the system content picker opens for any
                                    // type, with request code 1.
                                    if(writePermissionGranted==PackageManager.PERMISSION_GRANTED&&readPermissionGranted==PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.setType("*/*");
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        try {
                                            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
                                        } catch (android.content.ActivityNotFoundException e) {
                                            e.printStackTrace();
                                            Toast.makeText(Ced_ProductView.this, "Please install a File Manager.",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                }
                                else {
                                        // Asks for both storage permissions unless the system says
                                        // to show a rationale for both. Only in that last case is
                                        // the settings hint shown instead. A later grant reaches
                                        // onRequestPermissionsResult, which opens the picker
                                        // itself.
                                        if (!ActivityCompat.shouldShowRequestPermissionRationale(Ced_ProductView.this,
                                                Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                                !ActivityCompat.shouldShowRequestPermissionRationale(Ced_ProductView.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


                                            ActivityCompat.requestPermissions(Ced_ProductView.this,
                                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    PERMISSION_READ);

                                        } else {
                                            Toast.makeText(Ced_ProductView.this, "Storage permission allows us to access data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
                                        }
                                }
                                }
                            });
                            dynamicFieldsSection.addView(filelayout);
                        }

                        // The date picker starts on today's date. The choice is written as
                        // day-month-year, with the 0-based month shifted up by one and no zero
                        // padding. Day 5 with month index 2 gives "5-3-" followed by the year.
                        if(type.equals("date")){
                            View datelayout=View.inflate(Ced_ProductView.this,R.layout.date,null);
                            final EditText datetext=(EditText)datelayout.findViewById(R.id.datepicker);
                            TextView key=(TextView)datelayout.findViewById(R.id.key);
                            TextView typechk=(TextView)datelayout.findViewById(R.id.type);
                            TextView required=(TextView)datelayout.findViewById(R.id.required);
                            key.setText(singleOption.getString("product_option_id"));
                            required.setText(singleOption.getString("required"));
                            typechk.setText(type);
                            // The click listener is the only way to fill this field from code. The
                            // cart click reads the text back and checks it only for emptiness.
                            datetext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final Calendar c = Calendar.getInstance();
                                    int year = c.get(Calendar.YEAR);
                                    int month = c.get(Calendar.MONTH);
                                    int day = c.get(Calendar.DAY_OF_MONTH);


                                    DatePickerDialog datePickerDialog = new DatePickerDialog(Ced_ProductView.this, new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {

                                            String dateset=pickedDay+"-"+(pickedMonth+1)+"-"+pickedYear;
                                            datetext.setText(dateset);
                                        }
                                    }, year, month, day);
                                    datePickerDialog.show();
                                }
                            });
                            TextView textfont=(TextView)datelayout.findViewById(R.id.label);
                            fontHelper.setFont(textfont,(getResources().getString(R.string.app_font)),this);
                            textfont.setText(singleOption.getString("name"));
                            dynamicFieldsSection.addView(datelayout);
                        }

                        // The time picker starts at the current hour and minute in 12-hour mode.
                        // The callback still gets a 0-23 hour, and the text is hour:minute without
                        // padding, so 14 and 5 give "14:5".
                        if(type.equals("time")) {
                            View timelayout = View.inflate(Ced_ProductView.this, R.layout.time, null);
                            final EditText timetext = (EditText) timelayout.findViewById(R.id.timepicker);
                            TextView key = (TextView) timelayout.findViewById(R.id.key);
                            TextView typechk = (TextView) timelayout.findViewById(R.id.type);
                            TextView required = (TextView) timelayout.findViewById(R.id.required);
                            key.setText(singleOption.getString("product_option_id"));
                            required.setText(singleOption.getString("required"));
                            typechk.setText(type);
                            timetext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final Calendar c = Calendar.getInstance();
                                    int hour = c.get(Calendar.HOUR_OF_DAY);
                                    int minute = c.get(Calendar.MINUTE);
                                    TimePickerDialog mTimePicker = new TimePickerDialog(Ced_ProductView.this, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker timePicker, int hours, int mins) {
                                            String date=hours+":"+mins;
                                            timetext.setText(date);
                                        }
                                    }, hour, minute, false);
                                    mTimePicker.show();

                                }
                            });
                            TextView textfont = (TextView) timelayout.findViewById(R.id.label);
                            fontHelper.setFont(textfont, (getResources().getString(R.string.app_font)), this);
                            textfont.setText(singleOption.getString("name"));
                            dynamicFieldsSection.addView(timelayout);
                        }

                        // A datetime option has separate date and time fields, each filled by its
                        // own button. The cart click joins them as date, a space, then time.
                        if(type.equals("datetime")) {
                            View datetimelayout = View.inflate(Ced_ProductView.this, R.layout.datetime, null);
                            Button bt_date = (Button) datetimelayout.findViewById(R.id.btn_date);
                            Button bt_time = (Button) datetimelayout.findViewById(R.id.btn_time);
                            // The button colour comes from the settings store with "#" in front.
                            // Color.parseColor throws IllegalArgumentException for text it can't
                            // parse, which ends showProduct in its outer catch.
                            bt_time.setBackgroundColor(Color.parseColor("#"+settingsStore.getButtonColor()));
                            bt_date.setBackgroundColor(Color.parseColor("#"+settingsStore.getButtonColor()));
                            final EditText in_date = (EditText) datetimelayout.findViewById(R.id.in_date);
                            final EditText in_time = (EditText) datetimelayout.findViewById(R.id.in_time);
                            TextView key = (TextView) datetimelayout.findViewById(R.id.key);
                            TextView typechk = (TextView) datetimelayout.findViewById(R.id.type);
                            TextView required = (TextView) datetimelayout.findViewById(R.id.required);
                            key.setText(singleOption.getString("product_option_id"));
                            required.setText(singleOption.getString("required"));
                            typechk.setText(type);

                            bt_date.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final Calendar c = Calendar.getInstance();
                                    int year = c.get(Calendar.YEAR);
                                    int month = c.get(Calendar.MONTH);
                                    int day = c.get(Calendar.DAY_OF_MONTH);


                                    DatePickerDialog datePickerDialog = new DatePickerDialog(Ced_ProductView.this, new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                                            String dateset=pickedDay+"-"+(pickedMonth+1)+"-"+pickedYear;
                                            in_date.setText(dateset);
                                        }
                                    }, year, month, day);
                                    datePickerDialog.show();
                                }
                            });

                            bt_time.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final Calendar c = Calendar.getInstance();
                                    int hour = c.get(Calendar.HOUR_OF_DAY);
                                    int minute = c.get(Calendar.MINUTE);
                                    TimePickerDialog mTimePicker = new TimePickerDialog(Ced_ProductView.this, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker timePicker, int hours, int mins) {
                                            String datetime=hours+":"+mins;
                                            in_time.setText(datetime);
                                        }
                                    }, hour, minute, false);
                                    mTimePicker.show();
                                }
                            });
                            TextView textfont = (TextView) datetimelayout.findViewById(R.id.label);
                            fontHelper.setFont(textfont, (getResources().getString(R.string.app_font)), this);
                            textfont.setText(singleOption.getString("name"));
                            dynamicFieldsSection.addView(datetimelayout);
                        }

                    }
                }
            }
            fontHelper.setFont(descriptionTxt,(getResources().getString(R.string.app_font)),this);
            // Opens the description screen with the product's description passed as the
            // "description" extra. Errors while reading it are only logged.
            descriptionTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        final Intent intent = new Intent(Ced_ProductView.this,Ced_Product_Description.class);
                        intent.putExtra("description",
                                (product.getString("description").equals(" ") && product.getString("description")==null)?
                                        product.getString(""):
                                        product.getString("description"));
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            fontHelper.setFont(specification,(getResources().getString(R.string.app_font)),this);

            // Opens the specification screen with "attribute_groups" passed as JSON text. An empty
            // array shows a toast instead. A missing key throws inside the try and is only logged.
            specification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(product.getJSONArray("attribute_groups").length()>0){
                            Log.i("attribute_groups", "IN");
                            JSONArray attributes_group=product.getJSONArray("attribute_groups");
                            Intent intent=new Intent(Ced_ProductView.this,Ced_Product_Specification.class);
                            Log.i("attributes_group",attributes_group+"");
                            intent.putExtra("attribute_groups",attributes_group.toString());
                            startActivity(intent);
                        }else {
                            Toast.makeText(Ced_ProductView.this,"No Specification",Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // getBoolean throws when "wishlist" is missing, which skips the rest of showProduct.
            // Only the true case is handled, because addOrRemove already starts out false.
            if(product.getBoolean("wishlist")){
                addToWishlistIcon.setImageResource(R.drawable.wishred);
                addOrRemove =true;
            }

            // Guests get a toast. For logged-in users, addOrRemove picks which request to send,
            // and only a success reply flips it, so a failed request leaves the icon and the flag
            // as they were.
            wishlistSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(session.isLoggedIn())
                    {
                        if(addOrRemove)
                        {
                            removeFromWishlist();
                        }
                        else
                        {
                            addToWishlist();
                        }

                    }
                    else
                    {
                        Toast.makeText(Ced_ProductView.this,"Please Login First",Toast.LENGTH_LONG).show();
                    }
                }
            });

    // Each discount becomes one line of text, such as "Buy 10@ 9.00" for quantity 10 and price
    // 9.00. The heading is hidden when the key is missing or the list is empty.
    if(product.has("discounts")){
        JSONArray discount=product.getJSONArray("discounts");
        if(discount.length()>0)
        {
            for(int i=0;i<discount.length();i++){
                TextView dis=new TextView(Ced_ProductView.this);
                fontHelper.setFont(dis,"gothamnormal.ttf",this);
                dis.setText("Buy "+discount.getJSONObject(i).getString("quantity")+"@ "+discount.getJSONObject(i).getString("price"));
                discountsSection.addView(dis);
            }
        }
        else {
            discountsHeading.setVisibility(View.GONE);
        }
    }
    else {
        discountsHeading.setVisibility(View.GONE);
    }
            // Reviews are parsed in their own try, so a broken review object doesn't stop the
            // discounts or related products from showing.
            if(product.has("review")) {
                try {
                    final JSONObject review = product.getJSONObject("review");

                    if (session.isLoggedIn())
                    {
                        writeareview.setVisibility(View.VISIBLE);
                    }
                    fontHelper.setFont(writeareview, (getResources().getString(R.string.app_font)), this);
                    // Logged-in users can always open the reviews. Guests can open them only when
                    // "review_guest" is true, and otherwise get a toast.
                    writeareview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (session.isLoggedIn())
                                {
                                    openReviews(productId);
                                }
                                else
                                {
                                    if (review.getBoolean("review_guest"))
                                    {
                                        openReviews(productId);
                                    }
                                    else
                                    {
                                        Toast.makeText(Ced_ProductView.this, "Review By Guest is anot allowed!", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                    // A rating of exactly "0" hides the whole reviews section. Any other value
                    // shows the rating and the review count as sent.
                    if (review.getString("rating").equals("0"))
                        reviewsSection.setVisibility(View.GONE);
                    else {
                        fontHelper.setFont(reviewcountText, getResources().getString(R.string.app_font), this);
                        fontHelper.setFont(ratingText, getResources().getString(R.string.app_font), this);
                        reviewcountText.setText(review.getString("reviews"));
                        ratingText.setText(review.getString("rating"));
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Related products have their own try, so a missing "related_products" array only logs
            // and leaves the section in its layout state. The section is made visible only for a
            // non-empty list.
            try {
                JSONArray products=product.getJSONArray("related_products");
                if(products.length()>0) {
                    similarSection.setVisibility(View.VISIBLE);
                    if(products.length()>0) {
                        // The adapter gets the "from_product_view" marker along with the raw JSON
                        // array of related products.
                        ProductRecyclerAdapter productsAdapter = new ProductRecyclerAdapter(Ced_ProductView.this, products, "from_product_view");
                        productList.setAdapter(productsAdapter);
                        productsAdapter.notifyDataSetChanged();
                    }
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }

            // Showing the scroll view last means the page appears only after every step above has
            // finished without throwing.
            mainscroll.setVisibility(View.VISIBLE);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the whole file into an array sized from File.length. read may return fewer bytes than
     * asked, so the loop advances start by each count. A 10-byte file read as 6 and then 4 ends
     * with start 10. End of file at 6 breaks the loop, and the check below throws.
     */
    private byte[] readFileBytes(File file) throws IOException {
        InputStream ios = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        int start;
        int read;
        for (start = 0; start < buffer.length; start += read) {
            read = ios.read(buffer, start, buffer.length - start);
            if (read < 0) {
                break;
            }
        }
        if (start < buffer.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }
        ios.close();
        return buffer;
    }


    /**
     * Opens the review list with the product id and the name currently shown. Any failure is
     * logged.
     */
    private void openReviews(String product_id) {

        try{
            Intent iReview = new Intent(this,Ced_ReviewListing.class);
            iReview.putExtra("id",product_id);
            iReview.putExtra("name",nametext.getText().toString());
            startActivity(iReview);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Fetches the product from productUrl. A reply with "success" equal to "true" passes its
     * "product" object to showProduct; any other reply shows the server message as a toast. Parse
     * errors are logged.
     */
    private void loadProduct(){

        ApiRequestTask productApi = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try{
                    JSONObject responseObj=new JSONObject(response.toString());
                    if(responseObj.getString("success").equals("true"))
                        showProduct(responseObj.getJSONObject("product"));
                    else
                        Toast.makeText(Ced_ProductView.this,""+responseObj.get("message"),Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, this);

        productApi.execute(productUrl);
    }

    /**
     * Posts "remove" with the product id to the wishlist URL. On success it clears the flag,
     * resets the icon, and marks the matching entry in the listing screen's shared list as not
     * wishlisted.
     */
    private void removeFromWishlist () {
        HashMap<String, String> wishParams = new HashMap<>();
        wishParams.put("remove", productId);
        ApiRequestTask removeFromWishlistApi = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try
                {
                    JSONObject responseObj=new JSONObject(response.toString());
                    if(responseObj.getBoolean("success")){
                        Toast.makeText(Ced_ProductView.this, responseObj.getString("message"), Toast.LENGTH_LONG).show();
                        addOrRemove = false;
                        addToWishlistIcon.setImageResource(R.drawable.wish);
                        // productPositions maps product ids to indexes in the listing screen's
                        // productList, and is null when that screen hasn't filled it. Removing and
                        // re-adding at the same index swaps in the updated map and keeps the list
                        // size and order.
                        if (Ced_ProductListing.productPositions != null) {
                            if (Ced_ProductListing.productPositions.containsKey(productId)) {
                                int position = Ced_ProductListing.productPositions.get(productId);
                                HashMap<String, String> updatedMap = Ced_ProductListing.productList.get(position);
                                updatedMap.put("is_wishlist", "false");
                                Ced_ProductListing.productList.remove(position);
                                Ced_ProductListing.productList.add(position, updatedMap);
                            }
                        }
                    }
                    else
                        Toast.makeText(Ced_ProductView.this,""+responseObj.get("message"),Toast.LENGTH_LONG).show();
                }
                catch (Exception e) {e.printStackTrace();}

            }
        },Ced_ProductView.this, "POST", wishParams);

        removeFromWishlistApi.execute(wishlistUrl);
    }

    /**
     * Posts the product id to the add-wishlist URL. On success it sets the flag, shows the filled
     * icon, and marks the listing entry's "is_wishlist" as "true" the same way removeFromWishlist
     * does.
     */
    private void addToWishlist() {

        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", productId);

        ApiRequestTask addtowishlistAPI = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try
                {
                    JSONObject responseObj=new JSONObject(response.toString());
                    if(responseObj.getBoolean("success")){
                        Toast.makeText(Ced_ProductView.this, responseObj.getString("message"), Toast.LENGTH_LONG).show();
                        addOrRemove = true;
                        addToWishlistIcon.setImageResource(R.drawable.wishred);
                        if (Ced_ProductListing.productPositions != null) {
                            if (Ced_ProductListing.productPositions.containsKey(productId)) {
                                int position = Ced_ProductListing.productPositions.get(productId);
                                HashMap<String, String> updatedMap = Ced_ProductListing.productList.get(position);
                                updatedMap.put("is_wishlist", "true");
                                Ced_ProductListing.productList.remove(position);
                                Ced_ProductListing.productList.add(position, updatedMap);
                            }
                        }
                    }
                    else
                        Toast.makeText(Ced_ProductView.this,""+responseObj.get("message"),Toast.LENGTH_LONG).show();
                }
                catch (Exception e) {e.printStackTrace();}

            }
        },Ced_ProductView.this, "POST", params);

        addtowishlistAPI.execute(addToWishlistUrl);

    }


    /**
     * Handles any request code that returns RESULT_OK. It resolves the picked URI to a file path,
     * shows the last path segment as the name, and stores the file's Base64 text in the hidden
     * view. A path ending "/docs/photo.jpg" shows "photo.jpg".
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            try{
                Uri uri = data.getData();
                // requireNonNull throws when the picker returns no URI, and a null data intent
                // also throws here. Both end in the catch, so the file row stays unchanged.
                File file=new File(FilePathResolver.getPath(this, Objects.requireNonNull(uri)));
                String pathfile=FilePathResolver.getPath(this, uri);
                String[] namefile=pathfile.split("/");
                Log.i("pathfile",""+FilePathResolver.getPath(this, uri));
                selectedFileName.setText(namefile[namefile.length-1]);
                byte[] bytes;
                bytes = readFileBytes(file);
                // Base64.DEFAULT breaks the output into lines, so the stored text holds line
                // breaks. This is the text the cart click sends for the file option.
                String encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
                encoded_string.setText(encodedImage);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Cleared by showProduct when the product has an "available" key. While false, the add-to-cart
     * click does nothing at all.
     */
    private boolean inStock=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout for this screen is inflated into the navigation activity's frame container
        // and attached right away, so the findViewById calls below can find its views.
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_productview, contentFrameLayout, true);

        fontHelper = new FontUtil();
        mainscroll=(ScrollView)findViewById(R.id.scrollmain);
        outOfStockText=(TextView)findViewById(R.id.outofstock);

        TextView wishlistText=(TextView)findViewById(R.id.MageNative_wishlisttext);
        fontHelper.setFont(Objects.requireNonNull(outOfStockText),this.getResources().getString(R.string.app_font),this);
        fontHelper.setFont(wishlistText,this.getResources().getString(R.string.app_font),this);
        similarSection=(RelativeLayout)findViewById(R.id.similarsection);
        minimumText=(TextView)findViewById(R.id.min_quantity_txt);
        settingsStore = new SettingsStore(this);
        // setupDrawer runs after the content is attached and before the toolbar text is set to a
        // single space.
        setupDrawer();
        setToolbarText(" ");
        TextView head=(TextView)findViewById(R.id.head);
        TextView sub=(TextView)findViewById(R.id.subtittle);
        fontHelper.setFont(head, getResources().getString(R.string.app_font), this);
        fontHelper.setFont(sub,"gothamnormal.ttf",this);
        RelativeLayout shareSection=(RelativeLayout)findViewById(R.id.MageNative_sharesection);
        wishlistSection=(RelativeLayout)findViewById(R.id.MageNative_wishlistsection);
        rewardText=(TextView)findViewById(R.id.reward);
        reviewsSection=(RelativeLayout)findViewById(R.id.reviews);
        discountsHeading=(TextView)findViewById(R.id.discounts_head);



        TextView shareText=(TextView)findViewById(R.id.MageNative_sharetext);

        fontHelper.setFont(shareText,(getResources().getString(R.string.app_font)),this);
        fontHelper.setFont(Objects.requireNonNull(discountsHeading),(getResources().getString(R.string.app_font)),this);
        mainslider=(ViewPager)findViewById(R.id.MageNative_productimages);
        indicator=(Ced_CircleCedPageIndicator)findViewById(R.id.MageNative_indicator);
        normalTxt=(TextView)findViewById(R.id.MageNative_normalprice);
        specialtext=(TextView)findViewById(R.id.MageNative_specialprice);
        fontHelper.setFont(specialtext,(getResources().getString(R.string.app_font)),this);
        fontHelper.setFont(normalTxt,(getResources().getString(R.string.app_font)),this);
        productid=(TextView)findViewById(R.id.product_id);
        nametext=(TextView)findViewById(R.id.MageNative_productname);
        fontHelper.setFont(nametext,"gothamnormal.ttf",this);
        dynamicFieldsSection=(LinearLayout)findViewById(R.id.dynamic_fields_section);
        descriptionTxt=(TextView)findViewById(R.id.description);
        specification=(TextView)findViewById(R.id.specification);
        addToWishlistIcon=(ImageView)findViewById(R.id.MageNative_wishlist);
        discountsSection=(LinearLayout)findViewById(R.id.discountsection);
        TextView upImage=(TextView)findViewById(R.id.MageNative_upquant);
        quantityEditText=(TextView)findViewById(R.id.MageNative_buynow);
        TextView downImage=(TextView)findViewById(R.id.MageNative_downquant);
        ratingText=(TextView)findViewById(R.id.rating);
        reviewcountText=(TextView)findViewById(R.id.review);
        writeareview=(TextView)findViewById(R.id.writeareview);

        addToCartButton =(TextView)findViewById(R.id.addtocart);
        productList=(RecyclerView)findViewById(R.id.products);
        // Related products scroll sideways. setHasFixedSize tells the list its size doesn't change
        // with the adapter contents.
        productList.setHasFixedSize(true);
        LinearLayoutManager productManager=new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        productList.setLayoutManager(productManager);
        // imgs and options must exist before loadProduct starts the request whose reply calls
        // showProduct.
        imgs=new ArrayList<>();
        options=new HashMap<>();
        // The sku and product_id extras are added as "&" query parameters when present. Extras sku
        // "S1" and product_id "42" give the base product path followed by "&sku=S1&product_id=42".
        productUrl=getResources().getString(R.string.base_url)+"magenative/product/get";
        if(getIntent().hasExtra("sku")){
            String sku=getIntent().getStringExtra("sku");
            productUrl=productUrl+"&sku="+sku;
        }
        if(getIntent().hasExtra("product_id")){
            productId=getIntent().getStringExtra("product_id");
            productUrl=productUrl+"&product_id="+productId;
        }


        addToCartButton.setBackgroundColor(Color.parseColor("#"+settingsStore.getButtonColor()));
        // All request URLs are fixed here, before loadProduct runs, so no reply or click can see
        // them empty.
        addToCartUrl=getResources().getString(R.string.base_url)+"magenative/cart/add";
        addToWishlistUrl=getResources().getString(R.string.base_url)+"magenative/wishlist/add";
        wishlistUrl=getResources().getString(R.string.base_url)+"magenative/wishlist";
        session = new CustomerSession(Ced_ProductView.this);
        // The share payload is "app_share=" plus the product id, taken as UTF-8 bytes and
        // Base64-encoded with NO_WRAP so it contains no line breaks. If getBytes fails, the array
        // stays empty and the encoded text is empty.
        final String product_id="app_share="+productId;
        final String product_shareurl;
        final String affiliate_share;
        String affiliate_tracking="";
        byte[] product_array = new byte[0];
        try
        {
            product_array = product_id.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        product_shareurl = Base64.encodeToString(product_array, Base64.NO_WRAP);

        // With an affiliate on the session, the share label changes and "tracking=" plus the
        // affiliate value is encoded the same way for the share link.
        if(session.getAffiliate()!=null)
        {
            shareText.setText(getResources().getString(R.string.affiliateshare));
            affiliate_share="tracking="+session.getAffiliate();
            byte[] affiliate_array = new byte[0];
            try {
                affiliate_array = affiliate_share.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            affiliate_tracking = Base64.encodeToString(affiliate_array, Base64.NO_WRAP);
        }
        // An effectively final copy is needed because the anonymous click listener can only
        // capture final or effectively final locals.
        final String finalAffiliate_tracking = affiliate_tracking;
        shareSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                if(session.getAffiliate()!=null)
                {
                    // The share text is shareUrl, then "?pid=" and the encoded product payload.
                    // With an affiliate, it also gets "&pid=" and the encoded tracking payload.
                    // The session is checked again at click time, not taken from onCreate.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl+"?pid="+product_shareurl+"&pid="+ finalAffiliate_tracking);
                }
                else
                {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl+"?pid="+product_shareurl);
                }
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.shareproduct)));
            }
        });
        // Starts the product request only after all URLs, the session and the lists it fills
        // exist. The quantity and cart listeners below are attached while the request is still
        // running.
        loadProduct();

        // Adds one to the shown quantity, and anything not above 0 becomes "1". Integer.parseInt
        // throws NumberFormatException when the text is not a whole number.
        upImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int val=Integer.parseInt(quantityEditText.getText().toString())+1;
                quantityEditText.setText((val)>0?String.valueOf(val):"1");
            }
        });
        // Subtracts one but never goes below 1. "1" gives 0, which becomes "1", and "5" gives "4".
        downImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int val=Integer.parseInt(quantityEditText.getText().toString())-1;
                if(val>0)
                    quantityEditText.setText(String.valueOf(val));
                else
                    quantityEditText.setText("1");
            }
        });

        Objects.requireNonNull(addToCartButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inStock) {
                    // A LinkedHashMap keeps the insertion order: product_id, quantity, then each
                    // option in the order its row appears.
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("product_id", productId);
                    params.put("quantity", quantityEditText.getText().toString());
                    if(dynamicFieldsSection.getChildCount()>0){
                        // Each row has its own try, so a cast failure in one row is logged and
                        // skipped and the other rows are still read. A return inside the loop
                        // stops the whole click without sending anything.
                        for(int countfields=0;countfields<dynamicFieldsSection.getChildCount();countfields++) {
                            try {
                                LinearLayout inflated = (LinearLayout) dynamicFieldsSection.getChildAt(countfields);
                                TextView key = (TextView) inflated.getChildAt(0);
                                TextView type = (TextView) inflated.getChildAt(1);
                                TextView required = (TextView) inflated.getChildAt(2);
                                LinearLayout labelfield = (LinearLayout) inflated.getChildAt(3);
                                TextView label = (TextView) labelfield.getChildAt(0);
                                Log.i("type", "" + type.getText().toString());

                                if (type.getText().toString().equals("select")) {
                                    Spinner selectedoption = (Spinner) labelfield.getChildAt(1);
                                    // Sends "option[<id>]" with the value id found under the
                                    // selected name plus the id. Choosing "Red" for option "227"
                                    // sends option[227]=17 in the example from the options field.
                                    params.put("option[" + key.getText().toString() + "]", options.get(selectedoption.getSelectedItem() + key.getText().toString()));
                                }
                                if (type.getText().toString().equals("radio")) {
                                    RadioGroup radioType = (RadioGroup) labelfield.getChildAt(1);
                                    // A required radio group with nothing checked shows a toast
                                    // naming the label and stops the click. An optional group with
                                    // nothing checked sends nothing for that option.
                                    if(required.getText().toString().equals("true")){
                                        if(radioType.getCheckedRadioButtonId()!=-1){
                                            RadioButton radioButton=(RadioButton) radioType.findViewById(radioType.getCheckedRadioButtonId());
                                            params.put("option[" + key.getText().toString() + "]", options.get(radioButton.getText() + key.getText().toString()));
                                        }else {
                                            Toast.makeText(Ced_ProductView.this,getResources().getString(R.string.pleaseselectany)+" "+label.getText().toString(),Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                    else {
                                        if(radioType.getCheckedRadioButtonId()!=-1){
                                            RadioButton radioButton=(RadioButton) radioType.findViewById(radioType.getCheckedRadioButtonId());
                                            Log.i("radiotext",""+radioButton.getText());
                                            params.put("option[" + key.getText().toString() + "]", options.get(radioButton.getText() + key.getText().toString()));
                                        }
                                    }
                                }
                                if (type.getText().toString().equals("checkbox")) {
                                    LinearLayout checkboxType = (LinearLayout) labelfield.getChildAt(1);
                                    // pointer numbers only the checked boxes, so checking the
                                    // second and fourth boxes of option "5" sends option[5][0] and
                                    // option[5][1]. A required checkbox option is not checked for
                                    // having any box ticked.
                                    int pointer=0;
                                    for(int sb=0;sb<checkboxType.getChildCount();sb++){
                                        CheckBox singleCheckbox=(CheckBox)checkboxType.getChildAt(sb);
                                        if(singleCheckbox.isChecked()){
                                            params.put("option[" + key.getText().toString() + "][" + pointer + "]", options.get(singleCheckbox.getText().toString() + key.getText().toString()));
                                            pointer++;
                                        }
                                    }
                                }
                                if (type.getText().toString().equals("text") || type.getText().toString().equals("textarea")) {
                                    EditText texttype = (EditText) labelfield.getChildAt(1);
                                    // A required empty field gets an error on the field itself,
                                    // takes focus, and stops the click. Optional fields are sent
                                    // only when they are not empty.
                                    if(required.getText().toString().equals("true")){
                                        if(!texttype.getText().toString().isEmpty())
                                            params.put("option[" + key.getText().toString() + "]", texttype.getText().toString());
                                        else {
                                            texttype.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
                                            texttype.requestFocus();
                                            return;
                                        }
                                    }
                                    else {
                                        if(!texttype.getText().toString().isEmpty())
                                            params.put("option[" + key.getText().toString() + "]", texttype.getText().toString());

                                    }
                                }
                                if (type.getText().toString().equals("file")) {
                                    LinearLayout filetype = (LinearLayout) labelfield.getChildAt(1);
                                    // Inside the file container, child 1 holds the file name and
                                    // child 0 the encoded data. The text "insert file" in the name
                                    // view is what marks the row as having no file yet.
                                    TextView fiiletext=(TextView)filetype.getChildAt(1);
                                    TextView encodedstring=(TextView)filetype.getChildAt(0);


                                    if(required.getText().toString().equals("true")){
                                        if(!fiiletext.getText().toString().equals("insert file"))
                                            params.put("option[" + key.getText().toString() + "]", encodedstring.getText().toString());
                                        else {
                                            Toast.makeText(Ced_ProductView.this,getResources().getString(R.string.pleaseselectany)+" "+label.getText().toString(),Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                    else {
                                        if(!fiiletext.getText().toString().equals("insert file"))
                                            params.put("option[" + key.getText().toString() + "]", encodedstring.getText().toString());
                                    }
                                }

                                // Date and time rows follow the same required and optional rule as
                                // text rows and send the picker-formatted text.
                                if (type.getText().toString().equals("date")) {
                                    EditText datetype = (EditText) labelfield.getChildAt(1);
                                    if(required.getText().toString().equals("true")){
                                        if(!datetype.getText().toString().isEmpty())
                                            params.put("option[" + key.getText().toString() + "]", datetype.getText().toString());
                                        else {
                                            datetype.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
                                            datetype.requestFocus();
                                            return;
                                        }
                                    }
                                    else {
                                        if(!datetype.getText().toString().isEmpty())
                                            params.put("option[" + key.getText().toString() + "]", datetype.getText().toString());
                                    }
                                }

                                if (type.getText().toString().equals("time")) {
                                    EditText timetype = (EditText) labelfield.getChildAt(1);
                                    if(required.getText().toString().equals("true")){
                                        if(!timetype.getText().toString().isEmpty())
                                            params.put("option[" + key.getText().toString() + "]", timetype.getText().toString());
                                        else {
                                            timetype.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
                                            timetype.requestFocus();
                                            return;
                                        }
                                    }
                                    else {
                                        if(!timetype.getText().toString().isEmpty())
                                            params.put("option[" + key.getText().toString() + "]", timetype.getText().toString());
                                    }
                                }

                                if (type.getText().toString().equals("datetime")) {
                                    // Inside the datetime group, the date field is child 0 and the
                                    // time field child 2. A required option missing both flags the
                                    // date first, and an optional option is sent only when both
                                    // fields are filled.
                                    RelativeLayout groupdatetime = (RelativeLayout) labelfield.getChildAt(1);
                                    EditText date = (EditText) groupdatetime.getChildAt(0);
                                    EditText time = (EditText) groupdatetime.getChildAt(2);
                                    if (required.getText().toString().equals("true")) {
                                        if (!date.getText().toString().isEmpty())
                                            if (!time.getText().toString().isEmpty())
                                                params.put("option[" + key.getText().toString() + "]", date.getText().toString() + " " + time.getText().toString());
                                            else {
                                                time.setError(getResources().getString(R.string.pleasefill));

                                                time.requestFocus();
                                                return;
                                            }
                                        else {
                                            date.setError(getResources().getString(R.string.pleasefill));

                                            date.requestFocus();
                                            return;
                                        }
                                    } else {
                                        if (!date.getText().toString().isEmpty())
                                            if (!time.getText().toString().isEmpty())
                                                params.put("option[" + key.getText().toString() + "]", date.getText().toString() + " " + time.getText().toString());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("dynamic_fields_section",""+params);
                    }
                    // Only reached when every required field passed. Validation failures return
                    // earlier, while rows that threw were skipped, so their options are simply
                    // missing from the request.
                    addToCart(params);
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product, menu);

        final MenuItem item = menu.findItem(R.id.MageNative_action_cart);
        item.setActionView(R.layout.magenative_feed_update_count);

        View view = item.getActionView();

        // The cart badge shows the shared count, and the marker "no_count" is shown as "0".
        // setCartCount and onResume both lead back here through invalidateOptionsMenu.
        if(MainActivity.cartCount.equals("no_count"))
            ((TextView) view.findViewById(R.id.MageNative_hotlist_hot)).setText(("0"));
        else
            ((TextView) view.findViewById(R.id.MageNative_hotlist_hot)).setText((MainActivity.cartCount));

        // Tapping the badge opens the cart listing with FLAG_ACTIVITY_SINGLE_TOP and the slide
        // animations.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Ced_CartListing.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first result is checked, which is the read permission in the order the browse
        // click asks. A grant opens the same picker the browse link opens, so the file goes to the
        // row saved by that tap.
        if (grantResults.length > 0&& grantResults[0]==PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
            } catch (android.content.ActivityNotFoundException ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Please install a File Manager.",
                        Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast toast=Toast.makeText(getApplicationContext(),"Permission Denied",Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Filled from checkSelfPermission in every onResume, which runs before the user can tap a
     * browse link. The browse click compares both to PERMISSION_GRANTED.
     */
    private int writePermissionGranted, readPermissionGranted;
    int count = 0;
    @Override
    public void onResume() {
        // Redraws the cart badge, so a count changed on another screen shows up when the user
        // returns here.
        invalidateOptionsMenu();
        if(session.isLoggedIn())
        {

            // Showing the write-review link again here covers a login made on another screen after
            // showProduct ran.
            writeareview.setVisibility(View.VISIBLE);
        }
        writePermissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readPermissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission fields and the review link are updated before the parent's onResume runs.
        super.onResume();
    }
}
