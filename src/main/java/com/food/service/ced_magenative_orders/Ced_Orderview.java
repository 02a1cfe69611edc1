/*
 * Shows the full details of one order. onCreate puts the order layout into the navigation
 * activity's frame container, binds every view field, builds the info URL from the "orderid" extra
 * and sends a GET through ApiRequestTask. The callback passes the response text to showOrder,
 * which fills the views. showOrder adds a row for each product, then fills the header, address,
 * payment and amount fields, then adds a row for each entry of the response's totals. It makes the
 * scroll view visible only after all of that succeeds.
 */
package com.food.service.ced_magenative_orders;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.food.service.R;
import com.food.service.ced_mageNative_activity.Ced_ReturnForm;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_Orderview extends Ced_NavigationActivity {

    /**
     * Every one of these is assigned in onCreate before the request is sent, and showOrder writes
     * to all of them when the response arrives.
     */
    private TextView paidAmount, itemsText, orderId, shipTo, street, city, state, pincode, country, mobile, shippingMethod, paymentMethod, subtotal, orderDate;
    private TextView taxAmount, shippingCharges, discount, grandTotal;
    private LinearLayout orderPlaced;
    private ScrollView scrollView;
    /**
     * Looked up in onCreate right after the layout is inflated. showOrder appends one key/value
     * row here for each entry of the response's "totals" array.
     */
    private LinearLayout totals = null;

    /**
     * Sends a GET request to url with the given parameters and passes the response text to
     * showOrder.
     */
    private void requestOrderInfo(String url, HashMap<String, String> params) {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                showOrder(result.toString());
            }
        }, this, "GET", params).execute(url);
    }

    /**
     * Parses the order response and fills the screen. Any required key read with getString or
     * getJSONArray throws a JSONException when it is absent. That stops the method at that point
     * and the exception is caught at the end. Product rows already appended stay on screen, and
     * the scroll view's visibility is left unchanged.
     */
    private void showOrder(String result) {
        try {
            JSONObject response = new JSONObject(result);
            boolean success = response.getBoolean("success");
            if (success) {
                JSONObject order = response.getJSONObject("order");
                // The count is the size of the products array followed by the localized items
                // word; three products give "3 " plus that word.
                String itemCount = order.getJSONArray("products").length() + " " + getResources().getString(R.string.items);
                itemsText.setText(itemCount);
                // Each pass inflates one product row, fills it from products[i] and appends it to
                // orderPlaced, so rows appear in array order.
                for (int i = 0; i < order.getJSONArray("products").length(); i++) {
                    JSONObject product = order.getJSONArray("products").getJSONObject(i);
                    // Inflating with a null parent means the row root's layout attributes are not
                    // applied; addView then gives it the container's default layout params.
                    @SuppressLint("InflateParams") View view = View.inflate(this, R.layout.orderview_products, null);
                    ImageView imageview = (ImageView) view.findViewById(R.id.image);
                    TextView productId = (TextView) view.findViewById(R.id.product_id);
                    TextView productName = (TextView) view.findViewById(R.id.name);
                    TextView priceQuantity = (TextView) view.findViewById(R.id.price_quantity);
                    TextView total = (TextView) view.findViewById(R.id.total);
                    LinearLayout option = (LinearLayout) view.findViewById(R.id.options);
                    // Glide loads the image URL as a bitmap and shows the placeholder drawable
                    // while loading and again if the load fails.
                    Glide.with(this).load(product.getString("image")).asBitmap().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageview);
                    productId.setText(product.getString("product_id"));
                    productName.setText(product.getString("name"));
                    // With quantity "2", price "5.00" and total "10.00", the row reads "2 X 5.00"
                    // and " = 10.00".
                    priceQuantity.setText(product.getString("quantity") + " X " + product.getString("price"));
                    total.setText(" = " + product.getString("total"));
                    // Each option entry becomes a name/value row in the product's options
                    // container. The container is hidden when the "option" key is absent or its
                    // array is empty.
                    if (product.has("option")) {
                        Log.i("Option", "1");
                        if (product.getJSONArray("option").length() > 0) {
                            Log.i("Option", "2");
                            for (int j = 0; j < product.getJSONArray("option").length(); j++) {
                                JSONObject optionItem = product.getJSONArray("option").getJSONObject(j);
                                @SuppressLint("InflateParams") View optionView = View.inflate(this, R.layout.attribute, null);
                                TextView key = (TextView) optionView.findViewById(R.id.key);
                                TextView value = (TextView) optionView.findViewById(R.id.value);
                                key.setText(optionItem.getString("name"));
                                value.setText(optionItem.getString("value"));
                                Log.i(optionItem.getString("name"), optionItem.getString("value"));
                                option.addView(optionView);
                            }
                        } else {
                            Log.i("Option", "3");
                            option.setVisibility(View.GONE);
                        }
                    } else {
                        Log.i("Option", "4");
                        option.setVisibility(View.GONE);
                    }
                    // A product row opens the return form for that product of this order.
                    final Intent returnForm = new Intent(this, Ced_ReturnForm.class).putExtra("orderid", order.getString("order_id")).putExtra("productid", product.getString("product_id"));
                    // The listener holds the Intent built above, so each row opens the return form
                    // with its own product id and the same order id.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(returnForm);
                        }
                    });
                    orderPlaced.addView(view);
                }
                // There is no separator between the word and the id, so order_id "15" with status
                // "Pending" gives "ORDER15-Pending".
                String orderTitle = "ORDER" + order.getString("order_id") + "-" + order.getString("order_status");
                String placedOn = getResources().getString(R.string.placedontext) + " "
                        + order.getString("date_added");
                String shipToName = order.getString("shipping_firstname") + " "
                        + order.getString("shipping_lastname");
                // The two address lines are joined with a newline, so an empty shipping_address_2
                // leaves a blank second line.
                String streetLines = order.getString("shipping_address_1") + "\n"
                        + order.getString("shipping_address_2");

                String paymentText = getResources().getString(R.string.tobepaid) + " " + order.getString("payment_method");

                orderId.setText(orderTitle);
                orderDate.setText(placedOn);
                shipTo.setText(shipToName);
                street.setText(streetLines);
                city.setText(order.getString("shipping_city"));
                state.setText(order.getString("shipping_zone"));
                pincode.setText(order.getString("shipping_postcode"));
                country.setText(order.getString("shipping_country"));
                mobile.setText(order.getString("telephone"));
                shippingMethod.setText(order.getString("shipping_method"));
                paymentMethod.setText(paymentText);
                // Subtotal, grand total and paid amount are all set from the order's "total"
                // value.
                subtotal.setText(order.getString("total"));
                // These three keys are optional; when one is missing, its text view keeps whatever
                // the layout gave it.
                if (order.has("tax")) {
                    taxAmount.setText(order.getString("tax"));
                }
                if (order.has("shiping_charges")) {
                    shippingCharges.setText(order.getString("shiping_charges"));
                }
                if (order.has("discount")) {
                    discount.setText(order.getString("discount"));
                }
                grandTotal.setText(order.getString("total"));
                paidAmount.setText(order.getString("total"));
                // The totals array is read from the top level of the response, not from the order.
                // This local shadows the field, which is why the loop below writes to this.totals.
                JSONArray totals = response.getJSONArray("totals");
                for (int i = 0; i < totals.length(); i++) {
                    JSONObject totalItem = totals.getJSONObject(i);
                    @SuppressLint("InflateParams") View view = View.inflate(this, R.layout.key_value, null);
                    TextView key = (TextView) view.findViewById(R.id.key);
                    TextView value = (TextView) view.findViewById(R.id.value);
                    key.setText(totalItem.getString("title"));
                    value.setText(totalItem.getString("value"));
                    // requireNonNull throws if the layout had no view with the totals id. The
                    // throw is caught below, and the scroll view then stays as it was.
                    Objects.requireNonNull(this.totals).addView(view);
                }
                scrollView.setVisibility(View.VISIBLE);
            } else {
                // response.get throws when "message" is absent. In that case no toast is shown and the
                // exception is caught below.
                Toast.makeText(this, "" + response.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Parsing and view errors are only printed; the user sees no message in this case.
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate this activity's layout into the navigation activity's frame container
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        // Passing true as attachToRoot adds the inflated layout directly to the frame container.
        getLayoutInflater().inflate(R.layout.magenative_orderview, contentFrameLayout, true);
        // This lookup must come after the inflate above, since the totals view only exists once
        // the layout is in the frame.
        totals = (LinearLayout) findViewById(R.id.totals);




        setupDrawer();
        Intent intent = getIntent();
        // The "order" extra is used only as the toolbar title; Ced_ShowOrder sends "ORDER#"
        // followed by the id.
        String order = intent.getStringExtra("order");

        setToolbarText(order);

        paidAmount = (TextView) findViewById(R.id.paidamount);
        itemsText = (TextView) findViewById(R.id.items_text_value);
        orderId = (TextView) findViewById(R.id.MageNative_OrderId);
        scrollView = (ScrollView) findViewById(R.id.MageNative_mainScrollView);
        // fullScroll with FOCUS_UP moves the scroll view to its top.
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        orderDate = (TextView) findViewById(R.id.MageNative_Order_date);
        shipTo = (TextView) findViewById(R.id.MageNative_ship_to);
        street = (TextView) findViewById(R.id.MageNative_street);
        city = (TextView) findViewById(R.id.MageNative_City);
        state = (TextView) findViewById(R.id.MageNative_State);
        pincode = (TextView) findViewById(R.id.MageNative_Pincode);
        country = (TextView) findViewById(R.id.MageNative_Country);
        mobile = (TextView) findViewById(R.id.MageNative_Mobile);
        shippingMethod = (TextView) findViewById(R.id.MageNative_method);
        paymentMethod = (TextView) findViewById(R.id.MageNative_payment_method);
        subtotal = (TextView) findViewById(R.id.MageNative_Subtotal);
        taxAmount = (TextView) findViewById(R.id.MageNative_Tax_amount);
        shippingCharges = (TextView) findViewById(R.id.MageNative_Shipping_Charges);
        discount = (TextView) findViewById(R.id.MageNative_Discount);
        grandTotal = (TextView) findViewById(R.id.MageNative_Grand_Total);


        orderPlaced = (LinearLayout) findViewById(R.id.MageNative_orderplaced);

        String orderid = intent.getStringExtra("orderid");
        // The order id is appended to the path with "&order_id=", so id "15" gives base_url +
        // "magenative/order/info&order_id=15". A missing extra puts the text "null" into the URL.
        String url = getResources().getString(R.string.base_url) + "magenative/order/info&order_id=" + orderid;

        // The map stays empty; the order id travels only in the URL.
        HashMap<String, String> params = new HashMap<>();
        // The request is sent last, after every view field is assigned, because showOrder writes
        // to all of them.
        requestOrderInfo(url, params);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu on this screen
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Items other than Home are left to the navigation activity's handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // invalidateOptionsMenu makes the system call onCreateOptionsMenu again each time the
        // screen resumes.
        invalidateOptionsMenu();
        super.onResume();
    }
}
