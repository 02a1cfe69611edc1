/*
 * Shows the shopping cart: it fetches the cart from the server, lists its products through
 * CartListingAdapter and builds a footer with coupon and reward-point controls, order totals and a
 * checkout button. onCreate builds the endpoint URLs and sends a GET tagged "Cart". sendRequest
 * routes each reply by its action tag to renderCart or to one of the three coupon and points
 * handlers. On success those handlers start this activity again with FLAG_ACTIVITY_CLEAR_TOP so
 * the cart is fetched again. renderCart sets allowCheckout and the checkout click reads it, and
 * the URL fields and settings stores must be set before any reply arrives.
 */
package com.food.service.ced_mageNative_activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;
import com.food.service.ced_magenative_checkout.Ced_BillAddress;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.session.CustomerSession;
import com.food.service.storage.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

 /**
  * Relies on the navigation base class for the frame container, drawer, toolbar title and cart
  * badge (setupDrawer, setToolbarText, setCartCount).
  */
 public class Ced_CartListing extends Ced_NavigationActivity {
    /**
     * Gets a fresh CartListingAdapter each time renderCart receives a non-empty product list.
     */
    private ListView cartList = null;
    /**
     * This and the next two URLs stay empty until onCreate builds them from base_url, so the
     * footer buttons depend on onCreate having finished.
     */
    private String applyCouponUrl = "";
    private String removeCouponUrl = "";
    private String applyPointsUrl = "";
    /**
     * Shared by every request; each button click replaces it with a new map, so parameters from an
     * earlier click are not resent.
     */
    private HashMap<String, String> requestParams = null;
    /**
     * Read only for its guest-checkout flag when a logged-out user taps checkout.
     */
    private SettingsStore checkoutSettings = null;
    private CustomerSession sessionManager = null;
    /**
     * Shows the server's message when the cart reply carries "allow_checkout", and is hidden
     * otherwise.
     */
    private TextView warningText = null;
    /**
     * Starts true, so checkout is allowed unless a cart reply turns it off; renderCart rewrites it
     * on every successful reply.
     */
    private boolean allowCheckout = true;
    /**
     * A second SettingsStore, used only to colour the coupon and points buttons.
     */
    SettingsStore themeSettings;
    /**
     * The activity-level footer container; renderCart declares a local of the same name for the
     * totals rows, so this one is always reached through this.footerSection.
     */
    LinearLayout footerSection;
    /**
     * Filled from the launching intent's "minimum_qty" extra, or 0 when the extra is absent.
     */
    int minimumQty = 0;

    /**
     * Starts an ApiRequestTask and, when the reply comes back, passes its text to the handler
     * chosen by action. The tags must match exactly ("Applypoints" has a lower-case p), and an
     * unknown tag drops the reply silently.
     */
    private void sendRequest(String url, final String action, final String method, HashMap<String, String> params) {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    // The checks are separate ifs, not else-ifs, but the tags differ, so at most
                    // one handler runs per reply.
                    if (action.equals("Cart")) {
                        renderCart(response.toString());
                    }
                    if(action.equals("ApplyCoupon"))
                    {
                        handleApplyCoupon(response.toString());
                    }
                    if(action.equals("RemoveCoupon"))
                    {
                        handleRemoveCoupon(response.toString());
                    }
                    if(action.equals("Applypoints"))
                    {
                        // The points reply has the same success/message shape as the coupon
                        // replies and is handled by handleApplyPoints.
                        handleApplyPoints(response.toString());
                    }
                } catch (Exception e) {
                    // A failure in a handler is only logged, so the screen stays as it was.
                    e.printStackTrace();
                }
            }
        }, this, method, params).execute(url);
    }


    /**
     * Needs a JSON object with a boolean "success" and a "message". On success it shows the
     * message and starts this activity again so the cart is reloaded with the points applied;
     * otherwise it only shows the message.
     */
    private void handleApplyPoints(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.getBoolean("success"))
            {
                Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                // CLEAR_TOP returns to the cart screen in the back stack instead of stacking a
                // second copy on top of it.
                Intent intent = new Intent(this, Ced_CartListing.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
            else
            {
                // Concatenating with "" turns a message of any JSON type into text; a missing key
                // throws and ends up in the catch.
                Toast.makeText(this,"" + jsonObject.get("message"),Toast.LENGTH_LONG).show();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Works the same as handleApplyPoints; after a successful removal the reload shows the coupon
     * field empty and the button back in apply mode.
     */
    private void handleRemoveCoupon(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.getBoolean("success"))
            {
                Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, Ced_CartListing.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
            else
            {
                Toast.makeText(this,"" + jsonObject.get("message"),Toast.LENGTH_LONG).show();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works the same as handleApplyPoints; after a successful apply the reload gets
     * coupon_applied, which switches the button to "Remove".
     */
    private void handleApplyCoupon(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.getBoolean("success"))
            {
                Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, Ced_CartListing.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
            else
            {
                Toast.makeText(this,"" + jsonObject.get("message"),Toast.LENGTH_LONG).show();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The "isfromcheckout" extra is the string "true", not a boolean, so the login screen has to
     * read it as a string.
     */
    private void openLogin() {
        Intent intent = new Intent(this, Ced_Login.class);
        intent.putExtra("isfromcheckout", "true");
        startActivity(intent);
    }

    /**
     * Shown only when a logged-out user taps checkout and guest checkout is enabled: choosing
     * Guest opens the billing address screen in guest mode, and choosing User opens login.
     */
    private void showLoginTypeDialog() {
        Dialog dialog = new Dialog(this, R.style.PauseDialog);
        // Assumes the decor view's first child is a ViewGroup with at least two children; a
        // different dialog view tree makes the cast or getChildAt fail here.
        ViewGroup vg = (ViewGroup) Objects.requireNonNull(dialog.getWindow()).getDecorView();
        ViewGroup viewGroup = (ViewGroup) vg.getChildAt(0);
        viewGroup.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.black));
        // The title is rendered from HTML so that it shows in white on the dark dialog.
        dialog.setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.logintype) + "</font>"));
        View inflatedLayout = Objects.requireNonNull((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.magenative_custom_options, null, false);

        RadioButton guest = (RadioButton) inflatedLayout.findViewById(R.id.Guest);
        RadioButton user = (RadioButton) inflatedLayout.findViewById(R.id.User);
        // Looks up a platform drawable by name at runtime; getIdentifier returns 0 when no
        // drawable has that name, and 0 is then passed to both buttons.
        int resourceId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
        guest.setButtonDrawable(resourceId);
        user.setButtonDrawable(resourceId);

        // Acts only on the checked event, so unchecking a button never starts a screen, and the
        // dialog is dismissed before the next activity opens.
        guest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dialog.dismiss();
                    Intent intent = new Intent(Ced_CartListing.this, Ced_BillAddress.class);
                    // The billing screen receives user="guest", which separates this path from the
                    // logged-in one.
                    intent.putExtra("user", "guest");
                    startActivity(intent);
                }
            }
        });
        user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dialog.dismiss();
                    openLogin();
                }
            }
        });

        dialog.setContentView(inflatedLayout);
        // Back or an outside tap closes the dialog without a choice, leaving the user on the cart.
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * A successful reply fills the list and rebuilds the footer; a failed one shows the empty-cart
     * layout. Missing required keys ("products", "count", "totals", "coupon_applied" or any
     * product field read with getString) throw into the outer catch and stop rendering at that
     * point.
     */
    void renderCart(String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getBoolean("success")) {
                // Only the key's presence counts: "allow_checkout" with any value, even true,
                // shows the warning and blocks checkout.
                if(jsonObject.has("allow_checkout"))
                {
                    String message = jsonObject.get("message") + "";
                    Objects.requireNonNull(warningText).setText(message);
                    warningText.setVisibility(View.VISIBLE);
                    allowCheckout = false;

                }
                else
                {
                    Objects.requireNonNull(warningText).setVisibility(View.GONE);
                    allowCheckout = true;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("products");
                // The badge is updated before the product check, so it changes even when the
                // product list is empty.
                setCartCount(jsonObject.getString("count"));

                // An empty products array renders nothing else: the list adapter and footer from
                // any earlier render stay as they were.
                if (jsonArray.length() > 0) {

                    ArrayList<HashMap<String, String>> productDetails = new ArrayList<>();
                    // Each product becomes a flat map of strings that the adapter reads by key.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        HashMap<String, String> productItem = new HashMap<>();
                        JSONObject cartProductItem = jsonArray.getJSONObject(i);
                        Log.d("minimum_qty","" + cartProductItem);
                        productItem.put("product_id", cartProductItem.getString("product_id"));
                        productItem.put("name", cartProductItem.getString("name"));
                        productItem.put("image", cartProductItem.getString("image"));
                        productItem.put("total", cartProductItem.getString("total"));
                        productItem.put("quantity", cartProductItem.getString("quantity"));
                        productItem.put("cart_id", cartProductItem.getString("cart_id"));
                        productItem.put("available_stock",cartProductItem.getString("available_stock"));
                        // The server's "minimum" key is stored under "minimum_qty" for the
                        // adapter, as "" when the reply has none.
                        productItem.put("minimum_qty",cartProductItem.optString("minimum"));

                        // An inner try, so a bad option entry leaves only this product without an
                        // "options" key while the product is still listed.
                        try {
                            StringBuilder options = new StringBuilder();

                            if (cartProductItem.has("option") && cartProductItem.getJSONArray("option").length() > 0) {

                                // Each option becomes "name : value" followed by a newline; for
                                // example Size=L and Spice=Hot give "Size : L\nSpice : Hot\n",
                                // with a trailing newline.
                                for(int j = 0; j < cartProductItem.getJSONArray("option").length(); j++)
                                {
                                    JSONObject optionItem = cartProductItem.getJSONArray("option").getJSONObject(j);
                                    options.append(optionItem.getString("name"));
                                    options.append(" : ");
                                    options.append(optionItem.getString("value"));
                                    options.append("\n");
                                }
                            }

                            productItem.put("options", options.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        productDetails.add(productItem);
                    }

                    CartListingAdapter cartListingAdapter = new CartListingAdapter(Ced_CartListing.this, productDetails);
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null parent, so the view stays detached until it is added to
                    // this.footerSection below.
                    View view = Objects.requireNonNull(inflater).inflate(R.layout.magenative_checkout_at_footer, null);
                    // The tag is "Ced_CartListingfooter", which lets the next render find and
                    // remove this footer.
                    view.setTag(this.getClass().getSimpleName() + "footer");
                    final LinearLayout upperPart = (LinearLayout) view.findViewById(R.id.upperpart);
                    final LinearLayout upperPartPoints = (LinearLayout) view.findViewById(R.id.upperpartpoints);
                    final LinearLayout couponCodeLayout = (LinearLayout) view.findViewById(R.id.MageNative_couponcode);
                    final LinearLayout applyPointsLayout = (LinearLayout) view.findViewById(R.id.MageNative_applypoints);
                    final TextView availablePoints = (TextView) view.findViewById(R.id.availablepoints);
                    // This local shadows the field and holds only the totals rows inside the new
                    // footer.
                    LinearLayout footerSection = (LinearLayout) view.findViewById(R.id.footersection);
                    final EditText applyCouponTag = (EditText) view.findViewById(R.id.MageNative_applycoupantag);
                    final EditText applyPointsTag = (EditText) view.findViewById(R.id.MageNative_applypointtag);
                    final Button applyCoupon = (Button) view.findViewById(R.id.MageNative_applycoupan);
                    final Button applyPoints = (Button) view.findViewById(R.id.applypoints);
                    Button checkoutButton = (Button) view.findViewById(R.id.MageNative_checkout);
                    final ImageView imageViewcoupon = (ImageView) view.findViewById(R.id.imageView_applycoupon);
                    final ImageView imageViewpoints = (ImageView) view.findViewById(R.id.image_view_applypoints);

                    // The stored colour has "#" added in front, so a value such as "FF5722" parses
                    // as "#FF5722"; a value that is not hex throws, and the rest of the footer is
                    // not built.
                    applyPoints.setBackgroundColor(Color.parseColor("#"+themeSettings.getButtonColor()));
                    applyCoupon.setBackgroundColor(Color.parseColor("#"+themeSettings.getButtonColor()));

                    // A one-element array lets the anonymous listener flip a captured local; the
                    // first tap takes the false branch and expands the points section.
                    final boolean[] isVisible = {false};
                    upperPartPoints.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isVisible[0])
                            {
                                imageViewpoints.setImageDrawable(getResources().getDrawable(R.drawable.caretdown));
                                applyPointsLayout.setVisibility(View.GONE);
                                isVisible[0] = false;
                            }
                            else
                            {
                                imageViewpoints.setImageDrawable(getResources().getDrawable(R.drawable.sortup));
                                applyPointsLayout.setVisibility(View.VISIBLE);
                                isVisible[0] = true;
                            }
                        }
                    });

                    // Same expand and collapse toggle as the points section, kept separately for
                    // the coupon section.
                    final boolean[] isCouponVisible = {false};
                    upperPart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(isCouponVisible[0])
                            {
                                imageViewcoupon.setImageDrawable(getResources().getDrawable(R.drawable.caretdown));
                                couponCodeLayout.setVisibility(View.GONE);
                                isCouponVisible[0] = false;
                            }
                            else
                            {
                                imageViewcoupon.setImageDrawable(getResources().getDrawable(R.drawable.sortup));
                                couponCodeLayout.setVisibility(View.VISIBLE);
                                isCouponVisible[0] = true;
                            }
                        }
                    });

                    // Optional: when the reply has no "reward_available", the points label keeps
                    // its layout text.
                    if(jsonObject.has("reward_available"))
                    {
                        availablePoints.setText("Total points available " + jsonObject.getString("reward_available"));
                    }

                    // The button's label doubles as its mode: "Remove" switches the click handler
                    // to the remove request.
                    if (jsonObject.getBoolean("coupon_applied")) {
                        if (jsonObject.has("coupon")) {
                            applyCouponTag.setText(jsonObject.getString("coupon"));
                            applyCoupon.setText("Remove");
                        }
                    }

                    applyPoints.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty points field only shows an error on the field; nothing is
                            // sent.
                            if(applyPointsTag.getText().toString().isEmpty())
                            {
                                applyPointsTag.setError(getResources().getString(R.string.pleasefill));
                            }
                            else {
                                requestParams = new HashMap<>();
                                requestParams.put("reward", applyPointsTag.getText().toString());
                                sendRequest(applyPointsUrl, "Applypoints", "POST", requestParams);
                            }
                        }
                    });

                    applyCoupon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The mode is found by comparing the visible label with the literal
                            // "Remove", so changing that text here or at the setText above changes
                            // the behaviour.
                            if(applyCoupon.getText().toString().equals("Remove"))
                            {
                                requestParams = new HashMap<>();
                                // Removal sends whatever the field holds now, which may differ
                                // from the applied coupon if the user edited it.
                                requestParams.put("coupon",applyCouponTag.getText().toString());
                                sendRequest(removeCouponUrl,"RemoveCoupon","POST",requestParams);
                            }
                            else {
                                if (applyCouponTag.getText().toString().isEmpty()) {
                                    applyCouponTag.setError(getResources().getString(R.string.pleasefill));
                                } else {
                                    requestParams = new HashMap<>();
                                    requestParams.put("coupon", applyCouponTag.getText().toString());
                                    sendRequest(applyCouponUrl, "ApplyCoupon", "POST", requestParams);
                                }
                            }
                        }
                    });


                    // Each total entry's "title" and "text" fill one key_value row, appended in
                    // server order; for example {"title":"Sub-Total","text":"$20.00"} adds one row
                    // with those two labels.
                    JSONArray totalSection = jsonObject.getJSONArray("totals");
                    for (int i = 0; i < totalSection.length(); i++) {
                        JSONObject itemJSONObject = totalSection.getJSONObject(i);
                        View totalRow = View.inflate(Ced_CartListing.this, R.layout.key_value, null);
                        TextView key = (TextView) totalRow.findViewById(R.id.key);
                        TextView value = (TextView) totalRow.findViewById(R.id.value);
                        key.setText(itemJSONObject.getString("title"));
                        value.setText(itemJSONObject.getString("text"));
                        footerSection.addView(totalRow);
                    }


                    checkoutButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // allowCheckout is read at click time, so the latest render decides;
                            // when it is false the tap does nothing and the warning text explains
                            // why.
                            if(allowCheckout)
                            {
                                if (Objects.requireNonNull(sessionManager).isLoggedIn()) {
                                    submitCustomerData();
                                } else {
                                    // "1" means guest checkout is enabled
                                    if (Objects.requireNonNull(Objects.requireNonNull(checkoutSettings).getGuest()).equals("1")) {
                                        // Guest checkout is enabled, so the user chooses between
                                        // guest checkout and login.
                                        showLoginTypeDialog();
                                    } else {
                                        // Without guest checkout, a logged-out user is told so and
                                        // sent straight to login.
                                        Toast.makeText(Ced_CartListing.this, getResources().getString(R.string.guestcheckoutdisable), Toast.LENGTH_LONG).show();
                                        openLogin();
                                    }
                                }
                            }
                        }
                    });

                    // Removes the footer left by an earlier render so a reload does not stack two
                    // footers.
                    if (this.footerSection.getChildCount() > 0) {
                        Log.i("footer","IN");
                        View footerView = this.footerSection.findViewWithTag(this.getClass().getSimpleName() + "footer");
                        if (footerView != null) {
                            Log.i("footer","IN2");
                            this.footerSection.removeView(footerView);
                        }
                    }
                    // The footer is attached before the adapter is set; the list and the footer
                    // are separate views.
                    this.footerSection.addView(view);
                    cartList.setAdapter(cartListingAdapter);
                    cartListingAdapter.notifyDataSetChanged();
                }
            } else {
                // A failed reply is treated as an empty cart: the badge shows 0, the server
                // message is toasted and the empty-cart layout is added into the frame container.
                setCartCount("0");
                Toast.makeText(Ced_CartListing.this,"" + jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.MageNative_frame_container);
                getLayoutInflater().inflate(R.layout.magenative_empty_cart, viewGroup, true);
                TextView contiShopping = (TextView) findViewById(R.id.conti);
                contiShopping.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // NEW_TASK together with CLEAR_TASK clears the whole task so the home
                        // screen becomes its only activity; finish() ends this screen as well.
                        Intent intent = new Intent(getApplicationContext(), Ced_HomePage.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("exceptfromhome", "true");
                        startActivity(intent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        finish();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {
        // Refreshes the options menu before the normal back handling closes the screen.
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    @Override
    protected void onResume() {
        // Nothing is fetched on resume; the cart is loaded only from onCreate or when a handler
        // starts this activity again.
        super.onResume();
    }
    /**
     * The order matters: the base class must set up the frame container first, and the views, URLs
     * and settings stores must all be set before the cart request, because the reply handlers read
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.MageNative_frame_container);
            getLayoutInflater().inflate(R.layout.magenative_activity_cart_listing, viewGroup, true);

            warningText = (TextView)findViewById(R.id.warningtext);
            footerSection = (LinearLayout) findViewById(R.id.footer_section);
            cartList = (ListView) findViewById(R.id.MageNative_cartlist);
            setupDrawer();
            setToolbarText("My Bag");
            checkoutSettings = new SettingsStore(this);
            sessionManager = new CustomerSession(this);
            // Each path is appended to base_url with no separator, so any slash between them must
            // come from base_url.
            String cartUrl = getResources().getString(R.string.base_url) + "magenative/cart/products";
            applyCouponUrl = getResources().getString(R.string.base_url) + "magenative/coupon";
            removeCouponUrl = getResources().getString(R.string.base_url) + "magenative/coupon/remove";
            applyPointsUrl = getResources().getString(R.string.base_url) + "magenative/reward";
            themeSettings = new SettingsStore(this);
            // Starts empty because the cart GET sends no parameters.
            requestParams = new HashMap<>();
            minimumQty = getIntent().getIntExtra("minimum_qty",0);

            // The reply arrives through the callback in sendRequest, which calls renderCart.
            sendRequest(cartUrl, "Cart", "GET", requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
