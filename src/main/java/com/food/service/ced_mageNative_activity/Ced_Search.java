/*
 * Lets the user find products by typing or by scanning a barcode. Typing three or more characters
 * posts the text to the search endpoint. The response fills suggestions with name + "#" + thumb
 * entries and productIds with name-to-id pairs, and picking an entry opens the product view. The
 * keyboard's search key instead passes the typed text to the full results screen, and a scan
 * result is passed to the product view as a SKU. The text watcher and the network callback share
 * suggestions and the canSearch flag, and suggestions is cleared only when the field is emptied.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_Search extends Ced_NavigationActivity {

    /**
     * Request body for the suggestion call; only the "search" key is set, and it is overwritten on
     * each request.
     */
    private HashMap<String, String> searchParams;
    private String searchUrl = "";
    /**
     * Drop-down entries in the form name + "#" + thumb, without duplicate pairs; the list is
     * cleared only when the field becomes empty.
     */
    private ArrayList<String> suggestions;
    private String productName, productThumb;
    private JSONArray productArray = null;
    private JSONObject responseJson = null;
    private String responseBody;
    private AutoCompleteTextView searchView;
    /**
     * Gate for the suggestion request: it is set false when a request is sent, and set true again
     * on the response or when the field is emptied.
     */
    private boolean canSearch = true;
    /**
     * Maps a product name to its product_id for the suggestion click; a repeated name keeps the id
     * of the last product seen with it.
     */
    private HashMap<String, String> productIds = null;

    /**
     * Installs a new adapter over the current suggestions and opens the drop-down, and does
     * nothing while the list is empty. Its setText(cs) fires onTextChanged again, and the now
     * non-empty list there keeps that echo from sending another request.
     */
    private void showSuggestions(CharSequence cs) {
        if (suggestions.size() > 0) {
            CustomListAdapter adapter = new CustomListAdapter(getApplicationContext(), R.layout.search, suggestions);
            searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // An entry such as "Veg # Wrap#w.png" is split below at its last "#" only,
                    // into "Veg # Wrap" and "w.png".
                    String item = adapterView.getItemAtPosition(position).toString();
                    // Only the part before the last "#" is used as the name, which is also the
                    // key into productIds, so a name may itself contain "#".
                    String[] nameAndThumb=item.split("#(?=[^#]*$)");
                    searchView.setText(nameAndThumb[0]);
                    Intent i = new Intent(getApplicationContext(), Ced_ProductView.class);
                    // The id is looked up by the displayed name, so it comes from the latest
                    // response that carried that name.
                    i.putExtra("product_id", Objects.requireNonNull(productIds).get(nameAndThumb[0]));
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a product view already in the task and drops
                    // the activities above it, instead of stacking another copy.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });
            // A threshold of 1 lets the drop-down show as soon as any text is present; the fetch
            // itself still waits for three characters.
            searchView.setThreshold(1);
            searchView.setAdapter(adapter);
            searchView.setText(cs);
            searchView.showDropDown();
           // Puts the cursor at the end of the restored text so further typing continues after it.
           searchView.setSelection(searchView.getText().length());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        com.google.zxing.integration.android.IntentResult scanningResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        Log.i("Result", "" + scanningResult.toString());
        Toast.makeText(this.getApplicationContext(), scanningResult.toString(), Toast.LENGTH_LONG).show();
        if (scanningResult.getContents() == null) {
            Toast.makeText(this.getApplicationContext(), "" + getResources().getString(R.string.noresultfound), Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                Intent i = new Intent(this, Ced_ProductView.class);
                Log.i("Barcode", scanningResult.getContents()+"");
                i.putExtra("sku", scanningResult.getContents());
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup frame = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_searchpage, frame, true);
        FontUtil fontUtil = new FontUtil();
        RelativeLayout scan = findViewById(R.id.scan);
        productIds = new HashMap<>();
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onBackPressed();
            }
        });
        // The page supplies its own back arrow and search field, so the inherited action bar is
        // hidden.
        Objects.requireNonNull(getSupportActionBar()).hide();
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start the barcode scanner
                com.google.zxing.integration.android.IntentIntegrator scanIntegrator = new com.google.zxing.integration.android.IntentIntegrator(Ced_Search.this);
                scanIntegrator.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.ALL_CODE_TYPES);
                scanIntegrator.setPrompt("Search products");
                // Camera 0 is requested; the scan result comes back through onActivityResult.
                scanIntegrator.setCameraId(0);
                scanIntegrator.setBeepEnabled(true);
                scanIntegrator.setOrientationLocked(false);
                scanIntegrator.setBarcodeImageEnabled(true);
                scanIntegrator.initiateScan();
            }
        });
        searchParams = new HashMap<String, String>();
        suggestions = new ArrayList<>();
        SettingsStore settingsStore = new SettingsStore(this);
        searchView = findViewById(R.id.MageNative_editText1);
        fontUtil.setFont(searchView, "gothamnormal.ttf", this);
        searchUrl = getResources().getString(R.string.base_url) + "magenative/search";
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false lets other actions
                // keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent i = new Intent(getApplicationContext(), Ced_Searchview.class);
                    // The typed text travels under the "cat_id" key, which the results screen
                    // reads as its search term.
                    i.putExtra("cat_id", searchView.getText().toString());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    return true;
                }
                return false;
            }
        });
        if (Objects.requireNonNull(settingsStore.getSearchAutocomplete()).equals("1")) {
            searchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.i("currentLenght:", s.length() + "");
                    // Emptying the field is the only way the list is cleared, so a new word starts
                    // a new fetch only after the field has been emptied.
                    if (s.length() == 0) {
                        suggestions.clear();
                        canSearch = true;
                        Log.i("currentLenght1:", suggestions.size() + "");
                    }
                    // For example, typing "piz" sends one request. Once a response has added
                    // entries, "pizz" and later keystrokes send none, because canSearch stays
                    // false while suggestions is non-empty.
                    if (s.length() >= 3) {
                        if (canSearch) {
                            canSearch = false;
                            if (suggestions.size() == 0) {
                                searchParams.put("search", s.toString());
                                new ApiRequestTask(new ResponseCallback() {
                                    @Override
                                    public void onResponse(Object response) {
                                        // The gate reopens on any response before parsing, so a
                                        // malformed body still lets the next keystroke fetch if no
                                        // entries were added.
                                        responseBody = response.toString();
                                        canSearch = true;
                                        try {
                                            responseJson = new JSONObject(responseBody);
                                            if (responseJson.getBoolean("success")) {
                                                productArray = responseJson.getJSONArray("products");
                                                for (int i = 0; i < productArray.length(); i++) {
                                                    JSONObject jsonObject = productArray.getJSONObject(i);
                                                    productName = jsonObject.getString("name");
                                                    productThumb = jsonObject.getString("thumb");
                                                    // Names from every response accumulate in
                                                    // productIds; the map is never cleared, so pairs
                                                    // from earlier words remain.
                                                    productIds.put(jsonObject.getString("name"), jsonObject.getString("product_id"));
                                                    // Both branches add the entry; the contains check
                                                    // only drops a name-and-thumb pair that is already
                                                    // listed.
                                                    if (suggestions.size() > 0) {
                                                        if (!suggestions.contains(productName + "#" + productThumb)) {
                                                            suggestions.add(productName + "#" + productThumb);
                                                        }
                                                    } else {
                                                        suggestions.add(productName + "#" + productThumb);
                                                    }
                                                }
                                                // Called even when the products array was empty, in
                                                // which case showSuggestions leaves the field alone.
                                                showSuggestions(s);
                                            } else {
                                                // A response with success false shows a notice and
                                                // leaves the suggestions as they were.
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.NoProductFound), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, Ced_Search.this, "POST", searchParams, "Splash").execute(searchUrl);
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
}
