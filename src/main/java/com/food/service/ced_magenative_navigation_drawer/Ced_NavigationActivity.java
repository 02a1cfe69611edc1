/*
 * Base activity that sets up the shared toolbar, navigation drawer and five-button bottom bar, and
 * gives subclasses helpers for store, currency and language pickers, customer submission, order
 * confirmation and screen navigation. A picker starts in requestStores, requestCurrencies or
 * requestLanguages, which call sendRequest with an action tag. The shared callback parses the JSON
 * reply and hands the array to a show*List method. That method fills a reusable dialog with radio
 * buttons, and picking one saves the choice in SettingsStore, then either restarts MainActivity
 * directly (store) or sends a set request whose success restarts it. The four dialogs, the
 * SettingsStore and the CustomerSession are only created in onCreate, so every helper must run
 * after it. The cart badge reads the static MainActivity.cartCount each time the options menu is
 * rebuilt.
 */
package com.food.service.ced_magenative_navigation_drawer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.food.service.session.CustomerSession;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;
import com.food.service.ced_mageNative_activity.Ced_AccountDashboard;
import com.food.service.ced_mageNative_activity.Ced_Affiliate;
import com.food.service.ced_mageNative_activity.Ced_CartListing;
import com.food.service.ced_mageNative_activity.Ced_HomePage;
import com.food.service.ced_mageNative_activity.Ced_Login;
import com.food.service.ced_mageNative_activity.Ced_MyAddressList;
import com.food.service.ced_mageNative_activity.Ced_MyReturns;
import com.food.service.ced_mageNative_activity.Ced_MyRewards;
import com.food.service.ced_mageNative_activity.Ced_MyTransactions;
import com.food.service.ced_mageNative_activity.Ced_Search;
import com.food.service.ced_mageNative_activity.Ced_WishListing;
import com.food.service.ced_mageNative_activity.MainActivity;
import com.food.service.ced_mageNative_activity.FontUtil;
import com.food.service.ced_magenative_checkout.Ced_ExistingAddress;
import com.food.service.ced_magenative_orders.Ced_ShowOrder;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses inherit the layout, toolbar and drawer built in onCreate, and call the protected
 * helpers below instead of building their own requests and dialogs.
 */
public class Ced_NavigationActivity extends AppCompatActivity {
    /**
     * Public so other code can reach it; it becomes the support action bar in onCreate and is the
     * view hideToolbar hides.
     */
    public Toolbar toolbar;
    /**
     * Bottom-bar buttons, each wired in onCreate to one of the open* navigation methods.
     */
    RelativeLayout homeLayout,wishLayout,cartLayout,orderLayout,profileLayout;
    private SettingsStore storeSettings = null;
    private CustomerSession customerSession;
    /**
     * Each dialog is created once in onCreate with the PauseDialog style and refilled every time
     * its list is shown; the request* methods check isShowing on them so no new request is sent
     * while a picker is open.
     */
    private Dialog storeDialog = null,telephoneDialog = null,currencyDialog = null,languageDialog = null;
    private ImageView toolImage = null;
    private TextView toolText = null;
    private FontUtil fontHelper = null;

    /**
     * Every reply goes through one callback that picks its branch by comparing action with the
     * literal tags storelist, currencylist, setcurrency, langlist and setlang; any other tag makes
     * the reply be ignored. Each branch catches every exception, including bad JSON or a missing
     * key, and only prints the stack trace, so the user gets no feedback for such a reply.
     */
    private void sendRequest(String url,final String action, String method, final HashMap<String,String> params) {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(final Object response) {
                // A store list with success false or an empty "stores" array opens no dialog and
                // shows no toast.
                if(action.equals("storelist")) {
                    try {
                        JSONObject result = new JSONObject(response.toString());
                        if (result.getBoolean("success")) {
                            if (result.getJSONArray("stores").length() > 0) {
                                showStoreList(result.getJSONArray("stores"));
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                if(action.equals("currencylist")){
                    try{
                        JSONObject result = new JSONObject(response.toString());
                        if(result.getBoolean("success")){
                            // The currency list is read from the "stores" key, the same key the
                            // store branch uses.
                            if(result.getJSONArray("stores").length() > 0){
                                showCurrencyList(result.getJSONArray("stores"));
                            }
                        }
                        else{
                            // Concatenating with an empty string shows the message even when the
                            // server sends it as a non-string JSON value.
                            Toast.makeText(Ced_NavigationActivity.this, result.get("message") + "", Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(action.equals("setcurrency")){
                    try{
                        JSONObject result = new JSONObject(response.toString());
                        if(result.getBoolean("success")){
                            // NEW_TASK together with CLEAR_TASK removes every existing activity,
                            // so all screens are rebuilt under the new currency; the language
                            // branch below and the store picker restart the app the same way.
                            Intent main = new Intent(Ced_NavigationActivity.this,MainActivity.class);
                            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(main);
                        }
                        else{
                            Toast.makeText(Ced_NavigationActivity.this, result.get("message") + "", Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e ){
                        e.printStackTrace();
                    }
                }
                if(action.equals("langlist")){
                    try{
                        JSONObject result = new JSONObject(response.toString());
                        if(result.getBoolean("success")){
                            if(result.getJSONArray("languages").length() > 0){
                                showLanguageList(result.getJSONArray("languages"));
                            }
                        }
                        else{
                            Toast.makeText(Ced_NavigationActivity.this, result.get("message") + "", Toast.LENGTH_LONG).show();
                        }

                    }catch (Exception e ){
                        e.printStackTrace();
                    }
                }
                if(action.equals("setlang")){
                    try{
                        JSONObject result = new JSONObject(response.toString());
                        if(result.getBoolean("success")){
                            Intent main = new Intent(Ced_NavigationActivity.this,MainActivity.class);
                            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(main);

                        }
                        else{
                            Toast.makeText(Ced_NavigationActivity.this, result.get("message") + "", Toast.LENGTH_LONG).show();
                        }

                    }catch (Exception e ){
                        e.printStackTrace();
                    }
                }
            }
        },Ced_NavigationActivity.this, method, params).execute(url);
    }
    /**
     * Sends the customer fields as a POST; on success it shows the server message and opens the
     * saved-address screen, on failure it only shows the message.
     */
    private void postCustomer(String url, final HashMap<String,String> params){
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(final Object response) {
                try{
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if(jsonObject.getBoolean("success")){
                        Toast.makeText(Ced_NavigationActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                        Intent address = new Intent(Ced_NavigationActivity.this, Ced_ExistingAddress.class);
                        startActivity(address);
                    }
                    else{
                        Toast.makeText(Ced_NavigationActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },this, "POST", params).execute(url);
    }
    /**
     * Needs currencyDialog and storeSettings from onCreate; if anything in the try block throws,
     * the stack trace is printed and the dialog is not shown.
     */
    private void showCurrencyList(JSONArray currencyList){
        try{
            // Colour the dialog's title bar
            ViewGroup mainView = (ViewGroup)Objects.requireNonNull(
                    Objects.requireNonNull(currencyDialog).getWindow()).getDecorView();
            // The title view is looked up by position: child 1 of the decor view's first child; a
            // different dialog layout would make this cast or lookup throw and end the method
            // through the catch.
            View layout = mainView.getChildAt(0);
            ViewGroup titlecontainer = (ViewGroup)layout;
            View titleView = titlecontainer.getChildAt(1);
            titleView.setBackgroundColor(getResources().getColor(R.color.black));
            // The HTML wraps the localized title in a white font tag so it stays readable on the
            // black background set just above.
            currencyDialog.setTitle(Html.fromHtml("<center><font color='#ffffff'>" + getResources().getString(R.string.currency) + "</font></center>"));
            String infService = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = Objects.requireNonNull((LayoutInflater) getSystemService(infService));
            // The storelist layout is inflated afresh on each call for all three pickers, so a new
            // radio list replaces the previous content when setContentView runs.
            View dialogBox = li.inflate(R.layout.storelist, null,false);
            RadioGroup radioGroup = (RadioGroup)dialogBox.findViewById(R.id.storelist);
            for(int i = 0; i < currencyList.length();i++){
                final JSONObject currencyDetails = currencyList.getJSONObject(i);
                RadioButton radio = new RadioButton(Ced_NavigationActivity.this);
                radio.setText(currencyDetails.getString("title"));
                // The saved currency is matched against each entry's code and checked before the
                // change listener is attached, so preselecting a button does not trigger
                // setCurrency.
                if (!(Objects.requireNonNull(storeSettings).getCurrency() == null)) {
                    if (Objects.requireNonNull(storeSettings.getCurrency()).equals(currencyDetails.getString("code"))) {
                        radio.setChecked(true);
                    }
                }
                radio.setTag(currencyDetails.getString("code"));
                radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        if (isChecked) {
                            // The code kept in the tag is stored locally before the server
                            // request, so the saved currency changes even if the request later
                            // fails.
                            storeSettings.setCurrency(String.valueOf(radio.getTag()));
                            currencyDialog.dismiss();
                            setCurrency();
                        }
                    }
                });
                radioGroup.addView(radio);
            }
            currencyDialog.setContentView(dialogBox);
            currencyDialog.setCancelable(true);
            currencyDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the language id as language_id; the reply is handled by the setlang branch of
     * sendRequest, which restarts MainActivity on success.
     */
    private void setLanguage(String langId){
        String url = getResources().getString(R.string.base_url) + "magenative/language/set";
        HashMap<String,String> params = new HashMap<>();
        params.put("language_id",langId);
        Log.i("LnagaugeData", params + "");
        sendRequest(url,"setlang","POST",params);
    }
    /**
     * Works like showCurrencyList, but the language_id string is parsed into the button's view id,
     * so a non-numeric id throws NumberFormatException, is caught, and no dialog appears.
     */
    private void showLanguageList(JSONArray languageList){
        try{
            ViewGroup mainView = (ViewGroup)Objects.requireNonNull(
                    Objects.requireNonNull(languageDialog).getWindow()).getDecorView();
            View layout = mainView.getChildAt(0);
            ViewGroup titlecontainer = (ViewGroup)layout;
            View titleView = titlecontainer.getChildAt(1);
            titleView.setBackgroundColor(getResources().getColor(R.color.black));
            Objects.requireNonNull(languageDialog).setTitle(Html.fromHtml("<center><font color='#ffffff'>" + getResources().getString(R.string.lang) + "</font></center>"));
            String infService = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = Objects.requireNonNull((LayoutInflater) getSystemService(infService));
            View dialogBox = li.inflate(R.layout.storelist, null,false);
            RadioGroup radioGroup = (RadioGroup)dialogBox.findViewById(R.id.storelist);
            for(int i = 0; i < languageList.length();i++){
                final JSONObject languageDetails = languageList.getJSONObject(i);
                RadioButton radio = new RadioButton(Ced_NavigationActivity.this);
                radio.setText(languageDetails.getString("name"));
                if (!(Objects.requireNonNull(storeSettings).getLanguage() == null)) {
                    if (Objects.requireNonNull(storeSettings.getLanguage()).equals(languageDetails.getString("code"))) {
                        radio.setChecked(true);
                    }
                }
                // The view id carries the language_id; the listener reads it back both for the
                // saved language id and for the request, while the tag carries the language code.
                radio.setId(Integer.parseInt(languageDetails.getString("language_id")));
                radio.setTag(languageDetails.getString("code"));
                radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        if (isChecked) {
                            // Code and id are both saved before setLanguage is called, matching
                            // the order used by the currency picker.
                            storeSettings.setLanguage(String.valueOf(radio.getTag()));
                            storeSettings.setLangId(String.valueOf(radio.getId()));

                            languageDialog.dismiss();
                            setLanguage(String.valueOf(radio.getId()));
                        }
                    }
                });
                radioGroup.addView(radio);
            }
            languageDialog.setContentView(dialogBox);
            languageDialog.setCancelable(true);
            languageDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Store entries use store_id twice: as a string to match the saved store and as an int for the
     * button id, which the listener converts back to text when saving.
     */
    private void showStoreList(JSONArray storeList){
        try{
            ViewGroup mainView = (ViewGroup)Objects.requireNonNull(
                    Objects.requireNonNull(storeDialog).getWindow()).getDecorView();
            View layout = mainView.getChildAt(0);
            ViewGroup titlecontainer = (ViewGroup)layout;
            View titleView = titlecontainer.getChildAt(1);
            titleView.setBackgroundColor(getResources().getColor(R.color.black));
            storeDialog.setTitle(Html.fromHtml("<center><font color='#ffffff'>" + getResources().getString(R.string.selectstores) + "</font></center>"));
            String infService = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = Objects.requireNonNull((LayoutInflater) getSystemService(infService));
            View dialogBox = li.inflate(R.layout.storelist, null,false);
            final RadioGroup radioGroup = (RadioGroup)dialogBox.findViewById(R.id.storelist);
            for(int i = 0; i < storeList.length();i++){
                final JSONObject storeDetails = storeList.getJSONObject(i);
                final RadioButton radio = new RadioButton(Ced_NavigationActivity.this);
                radio.setText(storeDetails.getString("name"));
                if (!(Objects.requireNonNull(storeSettings).getStore() == null)) {
                    // getString on a numeric store_id returns its decimal text, so a stored "2"
                    // matches an entry with store_id 2.
                    if (Objects.requireNonNull(storeSettings.getStore()).equals(storeDetails.getString("store_id"))) {
                        radio.setChecked(true);
                    }
                }
                radio.setId(storeDetails.getInt("store_id"));
                radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        if (isChecked) {
                            // Picking a store saves it and restarts MainActivity at once, with no
                            // request to the server.
                            storeSettings.setStore(String.valueOf(radio.getId()));
                            storeDialog.dismiss();
                            Intent main = new Intent(Ced_NavigationActivity.this,MainActivity.class);
                            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(main);
                        }
                    }
                });
                radioGroup.addView(radio);
            }
            storeDialog.setContentView(dialogBox);
            storeDialog.setCancelable(true);
            storeDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends a GET with an empty parameter map; the currency code is appended to the URL and is the
     * value the currency listener saved just before calling here.
     */
    private void setCurrency(){
        String url = getResources().getString(R.string.base_url) + "magenative/currency/set&currency_code=" +
                Objects.requireNonNull(storeSettings).getCurrency();
        HashMap<String,String> params = new HashMap<>();
        sendRequest(url,"setcurrency","GET",params);
    }
    /**
     * Collects the profile fields from the session; getTelephone must not return null because
     * requireNonNull runs outside the try block. With a stored telephone it posts at once,
     * otherwise it first asks for one in telephoneDialog.
     */
    protected void submitCustomerData(){
        String url = getResources().getString(R.string.base_url) + "magenative/customer";
        final HashMap<String,String> params = new HashMap<>();
        params.put("customer_id",customerSession.getCustomerId());
        params.put("customer_group_id",customerSession.getCustomerGroupId());
        params.put("firstname",customerSession.getFirstname());
        params.put("lastname",customerSession.getLastname());
        params.put("email",customerSession.getEmail());
        if(Objects.requireNonNull(customerSession.getTelephone()).isEmpty()) {
            try {
                ViewGroup mainView = (ViewGroup) Objects.requireNonNull(
                        Objects.requireNonNull(telephoneDialog).getWindow()).getDecorView();
                View layout = mainView.getChildAt(0);
                ViewGroup titlecontainer = (ViewGroup) layout;
                View titleView = titlecontainer.getChildAt(1);
                titleView.setBackgroundColor(getResources().getColor(R.color.black));
                Objects.requireNonNull(telephoneDialog).setTitle(Html.fromHtml("<center><font color='#ffffff'>" + getResources().getString(R.string.pleaseenterphone) + "</font></center>"));
                String infService = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater li = Objects.requireNonNull((LayoutInflater) getSystemService(infService));
                View dialogBox = li.inflate(R.layout.entertelephone, null, false);
                final EditText telephoneField = (EditText) dialogBox.findViewById(R.id.telephone);
                TextView enter = (TextView) dialogBox.findViewById(R.id.enter);
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field shows an error and keeps the dialog open; otherwise the
                        // number is saved in the session, added to the final params map captured
                        // here, and the whole map is posted.
                        if (telephoneField.getText().toString().isEmpty()) {
                            telephoneField.setError(getResources().getString(R.string.pleasefill));
                            telephoneField.requestFocus();
                        } else {
                            customerSession.setTelephone(telephoneField.getText().toString());
                            telephoneDialog.dismiss();
                            params.put("telephone", customerSession.getTelephone());
                            postCustomer(url, params);
                        }
                    }
                });
                telephoneDialog.setContentView(dialogBox);
                telephoneDialog.setCancelable(true);
                telephoneDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            params.put("telephone", customerSession.getTelephone());
            postCustomer(url, params);
        }
    }

    /**
     * The literal string "false" means no transaction: confirmOrder("false", "100") sends only
     * order_id=100, while confirmOrder("T1", "100") also sends transaction_id=T1. On success the
     * task is cleared and the home page opened; on failure only the server message is shown.
     */
    protected void confirmOrder(String transactionId,String orderId){
        String url = getResources().getString(R.string.base_url) + "magenative/confirmorder";
        HashMap<String ,String> params = new HashMap<>();
        if(!transactionId.equals("false")){
            params.put("transaction_id",transactionId);
        }
        params.put("order_id",orderId);
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(final Object response) {
                try{
                    JSONObject responseData = new JSONObject(response.toString());
                    if(responseData.getBoolean("success")){
                        Toast.makeText(Ced_NavigationActivity.this, responseData.getString("message"), Toast.LENGTH_LONG).show();
                        Intent home = new Intent(Ced_NavigationActivity.this,Ced_HomePage.class);
                        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(home);
                    }
                    else{
                        Toast.makeText(Ced_NavigationActivity.this, responseData.getString("message"), Toast.LENGTH_LONG).show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },this, "POST", params).execute(url);
    }
    /**
     * The count is held in a static field on MainActivity so every activity shows the same badge;
     * invalidateOptionsMenu makes onCreateOptionsMenu run again and read the new value.
     */
    protected void setCartCount(String cartCount){
        MainActivity.cartCount = cartCount;
        invalidateOptionsMenu();
    }
    /**
     * Fetches the store list only while the store dialog is not on screen; the reply reaches
     * showStoreList through the storelist branch.
     */
    public void requestStores(){
        if(!Objects.requireNonNull(storeDialog).isShowing()) {
            String url = getResources().getString(R.string.base_url) + "magenative/store";
            HashMap<String, String> params = new HashMap<>();
            sendRequest(url, "storelist", "GET", params);
        }
    }
    /**
     * Same guard for the currency dialog; the reply goes to showCurrencyList.
     */
    public void requestCurrencies(){
        if(!Objects.requireNonNull(currencyDialog).isShowing()) {
            String url = getResources().getString(R.string.base_url) + "magenative/currency";
            HashMap<String, String> params = new HashMap<>();
            sendRequest(url, "currencylist", "GET", params);
        }
    }
    /**
     * Switches the toolbar from the logo image to text and applies the app font named in
     * resources; needs the views and FontUtil created in onCreate.
     */
    protected void setToolbarText(String headerText){
        Objects.requireNonNull(toolText).setVisibility(View.VISIBLE);
        Objects.requireNonNull(toolImage).setVisibility(View.GONE);
        toolText.setText(headerText);
        Objects.requireNonNull(fontHelper).setFont(toolText,getResources().getString(R.string.app_font),this);
    }
    /**
     * Same guard for the language dialog; the reply goes to showLanguageList.
     */
    public void requestLanguages(){
        if(!Objects.requireNonNull(languageDialog).isShowing()) {
            String url = getResources().getString(R.string.base_url) + "magenative/language";
            HashMap<String, String> params = new HashMap<>();
            sendRequest(url, "langlist", "GET", params);
        }
    }
    /**
     * Swaps the drawer icon for an up arrow that acts as the back button; it relies on the static
     * drawerToggle, which must already be set by the drawer fragment during onCreate.
     */
    protected void setupDrawer(){
        Objects.requireNonNull(Ced_FragmentDrawer.drawerToggle).setDrawerIndicatorEnabled(false);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(Ced_FragmentDrawer.drawerToggle).setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onBackPressed();
            }
        });
    }
    /**
     * Needs toolbar, which is assigned in onCreate.
     */
    public void hideToolbar(){
        toolbar.setVisibility(View.GONE);
    }
    /**
     * A logged-out user gets neither navigation nor a message; openOrders behaves the same way.
     */
    public void openWishlist(){
        if(customerSession.isLoggedIn()) {
            Intent wishlist = new Intent(Ced_NavigationActivity.this, Ced_WishListing.class);
            wishlist.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(wishlist);
            overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
        }
    }
    public void openOrders(){
        if(customerSession.isLoggedIn()){
            Intent orders = new Intent(Ced_NavigationActivity.this, Ced_ShowOrder.class);
            orders.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(orders);
            overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
        }
    }
    /**
     * Clearing the task leaves the home page as the only activity, so back from home leaves the
     * app.
     */
    public void openHome(){
        Intent home = new Intent(Ced_NavigationActivity.this, Ced_HomePage.class);
        home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
        overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
    }
    public void openCart(){
        Intent cart = new Intent(Ced_NavigationActivity.this, Ced_CartListing.class);
        cart.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(cart);
        overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
    }
    /**
     * Logged-in users go to the dashboard; otherwise a toast explains and the login screen opens,
     * and both paths share the flags and slide animation.
     */
    public void openAccount(){
        Intent login;
        if (customerSession.isLoggedIn()){
            login = new Intent(Ced_NavigationActivity.this,Ced_AccountDashboard.class);
        }
        else{
            Toast.makeText(Ced_NavigationActivity.this, getResources().getString(R.string.pleaseloginfirsttoviewsection),Toast.LENGTH_LONG).show();
            login = new Intent(Ced_NavigationActivity.this,Ced_Login.class);
        }
        login.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(login);
        overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
    }
    /**
     * Order matters: the layout is set before any findViewById, the dialogs and stores are created
     * before any listener can use them, and setSupportActionBar runs before getSupportActionBar
     * and before the drawer fragment receives the toolbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magenative_nav_main);
        toolImage = (ImageView) findViewById(R.id.toolimage);
        toolText = (TextView) findViewById(R.id.tooltext);
        fontHelper = new FontUtil();
        storeDialog = new Dialog(Ced_NavigationActivity.this,R.style.PauseDialog);
        telephoneDialog = new Dialog(Ced_NavigationActivity.this,R.style.PauseDialog);
        currencyDialog = new Dialog(Ced_NavigationActivity.this,R.style.PauseDialog);
        languageDialog =  new Dialog(Ced_NavigationActivity.this,R.style.PauseDialog);
        storeSettings = new SettingsStore(Ced_NavigationActivity.this);
        customerSession = new CustomerSession(Ced_NavigationActivity.this);
        homeLayout = (RelativeLayout) findViewById(R.id.home);
        wishLayout = (RelativeLayout) findViewById(R.id.wish);
        cartLayout = (RelativeLayout) findViewById(R.id.cart);
        orderLayout = (RelativeLayout) findViewById(R.id.order);
        profileLayout = (RelativeLayout) findViewById(R.id.profile);
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });
        wishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWishlist();
            }
        });
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrders();
            }
        });
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCart();
            }
        });
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccount();
            }
        });
        Log.i("Response:toolbar_image",storeSettings.getAppLogo() + "");
        toolbar = (Toolbar) findViewById(R.id.MageNative_toolbar);
        // Set a Toolbar to replace the ActionBar.
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getAttributes().flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The theme colour is stored without a leading hash, so "ff0000" becomes "#ff0000"; a
        // value that parseColor cannot read makes it throw here.
        toolbar.setBackgroundColor(Color.parseColor("#"+storeSettings.getThemeColor()));
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ((Ced_FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.MageNative_fragment_navigation_drawer))
                .setUpDrawer(R.id.MageNative_fragment_navigation_drawer,
                (DrawerLayout) findViewById(R.id.MageNative_drawer_layout), toolbar);
    }
    /**
     * The menu file depends on login state; both menus must contain the cart item, because
     * menuItem is used without a null check.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (customerSession.isLoggedIn()) {

            getMenuInflater().inflate(R.menu.magenative_menu_main_login, menu);

        } else {
            getMenuInflater().inflate(R.menu.magenative_menu_main, menu);
        }

        final MenuItem menuItem = menu.findItem(R.id.MageNative_action_cart);

        menuItem.setActionView(R.layout.magenative_feed_update_count);

        View view = menuItem.getActionView();


        // "no_count" means no count is known, and the badge then shows 0; any other string is
        // displayed as it is.
        if (!MainActivity.cartCount.equals("no_count")) {
            ((TextView) view.findViewById(R.id.MageNative_hotlist_hot))
                    .setText(MainActivity.cartCount);

        } else {
            ((TextView) view.findViewById(R.id.MageNative_hotlist_hot))
                    .setText("0");
        }


        // A custom action view receives its own clicks, so the cart is opened here rather than in
        // onOptionsItemSelected.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Ced_CartListing.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);

            }
        });
        return true;
    }
    /**
     * Handled items return true after their case; unknown ids are passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent accountIntent, i;
        switch (item.getItemId()) {
            // The toolbar's home button simply finishes this activity.
            case android.R.id.home:
                finish();

                break;
            case R.id.MageNative_action_signin:

                i = new Intent(Ced_NavigationActivity.this, Ced_Login.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
                break;
            // Clears the customer session and the stored token, then opens the home page without
            // clear-task flags, so earlier screens stay in the back stack.
            case R.id.logout:
                customerSession.clearSession();
                Objects.requireNonNull(storeSettings).clearToken();
                i = new Intent(Ced_NavigationActivity.this, Ced_HomePage.class);
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);

                break;
            case R.id.MageNative_action_search:

                i = new Intent(getApplicationContext(), Ced_Search.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
                break;

            case R.id.Wishlist:

                openWishlist();

                break;
            case R.id.orders:
                openOrders();
                break;


            // The account entries below only navigate when the user is logged in and otherwise do
            // nothing.
            case R.id.myaddress:
                if (customerSession.isLoggedIn()) {
                    accountIntent = new Intent(this, Ced_MyAddressList.class);
                    accountIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(accountIntent);
                    overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);

                }
                break;
            case R.id.returns:
                if (customerSession.isLoggedIn()) {
                    accountIntent = new Intent(this,Ced_MyReturns.class );
                    accountIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(accountIntent);
                    overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
                }
                break;
            case R.id.transaction:
                if (customerSession.isLoggedIn()) {
                    accountIntent = new Intent(this, Ced_MyTransactions.class);
                    accountIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(accountIntent);
                    overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
                }
                break;
            case R.id.rewards:
                if (customerSession.isLoggedIn()) {
                    accountIntent = new Intent(this, Ced_MyRewards.class);
                    accountIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(accountIntent);
                    overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
                }
                break;
            case R.id.affiliate:
                if (customerSession.isLoggedIn()) {
                    accountIntent = new Intent(this, Ced_Affiliate.class);
                    // The affiliate screen receives the menu item's title as the "text" extra.
                    accountIntent.putExtra("text", item.getTitle().toString());
                    accountIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(accountIntent);
                    overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
                }
                break;
            // Store and currency items open their pickers through the request methods, which skip
            // the request when the dialog is already showing.
            case R.id.store:
                requestStores();
                break;
            case R.id.currency:
                requestCurrencies();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }


        return true;
    }
    /**
     * Rebuilding the menu on every resume picks up login changes and cart counts set while other
     * screens were in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();

    }
}
