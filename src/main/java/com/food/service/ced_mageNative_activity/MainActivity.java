/*
 * A splash activity. onCreate applies any stored language, takes a product id and tracking code
 * from the launch link, then uses settingsLoaded to choose between loadSettings and checkValidity.
 * loadSettings saves credentials, colours, logo and flags from the initialize endpoint into
 * SettingsStore and publishes the cart count in the static cartCount. If no language id is stored,
 * it calls setLanguage, which opens the home page once the language is saved. Otherwise it opens
 * Ced_HomePage or, for a shared link, Ced_ProductView. The activity finishes itself in onPause, so
 * it leaves the back stack as soon as another screen covers it.
 */
package com.food.service.ced_mageNative_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen that loads the store settings and then opens the home page
 * or a shared product.
 */

public class MainActivity extends Activity {
    /**
     * Starts as "no_count". Each successful settings load replaces it with the settings'
     * cart_count, or "0" when that key is absent. Being static, it outlives this activity.
     */
    public static String cartCount = "no_count";
    private SettingsStore prefs;
    private ImageView splashView;
    String validityUrl = "";
    /**
     * Read once in onCreate: true runs loadSettings directly, false runs checkValidity first.
     */
    boolean settingsLoaded = true;
    
    private String initializeUrl = "";
    /**
     * Both trackingCode and productShareId stay "" unless the launch link decodes. An empty
     * productShareId sends loadSettings to the home page, and an empty trackingCode adds no
     * tracking extra.
     */
    private String trackingCode = "";
    private String productShareId = "";

    /**
     * The value passed as languageId is sent as language_id and stored as the language id.
     * locale is stored as the language and later split on "-". Both are saved only on
     * success, so a failed call leaves the language id null and the next launch tries again.
     */
    private void setLanguage(final String languageId, final String locale) {

        String url = getResources().getString(R.string.base_url) + "magenative/language/set";
        HashMap<String, String> param = new HashMap<>();
        param.put("language_id", languageId);
        Log.i("LnagaugeData", "" + param);
        new ApiRequestTask(new ResponseCallback(){

            @Override
            public void onResponse(Object result) {
                try {
                    JSONObject languageData = new JSONObject(result.toString());
                    Log.i("Response_9044", "" + result.toString());

                    if (languageData.getBoolean("success")) {
                        // The language and its id are saved only here, on success, and
                        // applyLanguageLocale reads the language back, so this save must come
                        // first.
                        prefs.setLanguage(locale);
                        prefs.setLangId(languageId);
                        applyLanguageLocale();
                        Intent i = new Intent(MainActivity.this, Ced_HomePage.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    } else {
                        // On failure only a toast appears and no screen opens, so the splash stays
                        // until it is paused.
                        Toast.makeText(MainActivity.this, "" + languageData.get("message"), Toast.LENGTH_LONG).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "POST", param).execute(url);
    }

    private void loadSettings() {
        try {

            // Any saved username is removed on every launch before the settings arrive.
            if (prefs.getUsername() != null) {
                prefs.clearUsername();
            }
            new ApiRequestTask(new ResponseCallback(){

                @Override
                public void onResponse(Object result) throws JSONException {

                        JSONObject data = new JSONObject(result.toString());
                        // A false success stores nothing and opens nothing.
                        if (data.getBoolean("success")) {
                            JSONObject settings = data.getJSONObject("settings");
                            prefs.saveCredentials(settings.getString("magenative_api_username"), settings.getString("magenative_api_key"));
                            prefs.setThemeColor(settings.getString("magenative_theme_color"));
                            prefs.setButtonColor(settings.getString("magenative_button_color"));
                            prefs.setLoginBackground(settings.getString("magenative_app_login_backoground"));
                            prefs.setAppLogo(settings.getString("magenative_app_logo"));
                            prefs.setSearchAutocomplete(settings.getString("magenative_search_autocomplete"));
                            prefs.setGuest(settings.getString("magenative_guest"));
                            cartCount = settings.has("cart_count") ? settings.getString("cart_count") : "0";
                            // On a first launch with no saved language id, the flow goes through
                            // setLanguage, which always lands on the home page. A decoded shared
                            // product is opened only on a launch that already has a language id.
                            if (prefs.getLangId() == null) {
                                setLanguage(settings.getString("magenative_language"), settings.getString("locale"));
                            } else {
                                Intent intent;
                                if (productShareId.isEmpty()) {
                                     intent = new Intent(MainActivity.this, Ced_HomePage.class);
                                } else {
                                    intent = new Intent(MainActivity.this, Ced_ProductView.class);
                                    intent.putExtra("product_id", productShareId);
                                    if (!trackingCode.isEmpty()) {
                                        intent.putExtra("tracking", trackingCode);
                                    }
                                }
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }
                        }
                }
            }, this, "noloader").execute(initializeUrl);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void applyLanguageLocale() {
        LocaleHelper localeHelper = new LocaleHelper();
        // Only the part before the first "-" is used: "en-US" gives "en", and "fr" stays "fr".
        // requireNonNull throws if no language is stored, so both callers reach this only after a
        // language has been saved.
        String subLang = Objects.requireNonNull(prefs.getLanguage()).split("-")[0];
        Log.i("Language", "" +subLang);
        localeHelper.setLocale(subLang, this);
    }

    /**
     * Checks the app's validity before loading settings. The result is stored as "dd-MM-yyyy#true"
     * or "dd-MM-yyyy#false". A negative answer replaces the task with Ced_Login. A response
     * that cannot be parsed restarts this splash as a new task.
     */
    private void checkValidity() {
        try {


            new ApiRequestTask(new ResponseCallback(){

                @Override
                public void onResponse(Object result) {
                    String string = result.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The data object's success is compared as text. Any value other than
                        // "true" counts as invalid and leads to the login screen.
                        if (data.getString("success").equals("true")) {
                            prefs.setValid(getCurrentDate() + "#" + "true");
                            loadSettings();
                        } else {
                            prefs.setValid(getCurrentDate() + "#" + "false");
                            Intent intent = new Intent(MainActivity.this, Ced_Login.class);
                            // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
                            // FLAG_ACTIVITY_NEW_TASK. The task is emptied, so back cannot return
                            // to the splash.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Restarting this activity runs onCreate again, which repeats the whole
                        // start-up flow, including reading the link.
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                    }

                }
            }, this).execute(validityUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }


    /**
     * The date uses the device's default time zone and locale, in day-month-year order.
     * checkValidity stores it before "#".
     */
    public String getCurrentDate() {
        Calendar calander = Calendar.getInstance();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");
        return simpledateformat.format(calander.getTime());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clearing translucency and drawing the system bar backgrounds, together with fullscreen,
        // lets the splash layout cover the whole screen.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.magenative_splash);

        splashView = findViewById(R.id.splash);
        initializeUrl = getResources().getString(R.string.base_url) + "magenative/initialize";
        // Unlike the other endpoints, this address is fixed rather than built from base_url.
        validityUrl = "https://validity.example/refund/download/validitycheck/app_id/YOUR_APP_ID";
        prefs = new SettingsStore(this);
        // A stored language is applied before any request. On a first launch it is applied later,
        // inside setLanguage.
        if (prefs.getLanguage()!=null) {
            applyLanguageLocale();
        }
        // shared product links carry the Base64 encoded product id and tracking code after "pid="
        if (getIntent().getDataString() != null) {
            try {
                String identity = getIntent().getDataString();
                // The link looks like "...pid=<b64>&pid=<b64>" (the decoder skips the '&'). Index
                // 1 is the product and index 2 is the tracking code. If the link has no "pid=", index 1 throws and is caught,
                // productShareId stays "", and the home page opens.
                String[] deeplink = identity.split("pid=");
                byte[] prodidData = Base64.decode(deeplink[1], Base64.DEFAULT);
                productShareId = new String(prodidData, "UTF-8").replace("app_share=", "");
                // A tracking code is decoded only when the link has a second "pid=" part.
                // Otherwise trackingCode stays "".
                if (deeplink.length > 2) {
                    byte[] trackingData = Base64.decode(deeplink[2], Base64.DEFAULT);
                    trackingCode = new String(trackingData, "UTF-8").replace("tracking=", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Both branches start asynchronous requests, and the next screen is opened from their
        // callbacks, not from here.
        if (settingsLoaded)
            loadSettings();
        else
            checkValidity();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means sending the app to the background while loading also ends
        // the splash, and the next launch starts over.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
