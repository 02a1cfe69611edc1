/*
 * Shows wishlist products from a list of string maps as magenative_product_list_item rows and lets
 * a logged-in user toggle each product on or off the wishlist. getView fills the title, id, prices
 * and image, and sets the heart icon from the map's "is_wishlist" value. A tap sends a POST
 * through ApiRequestTask to the add or remove URL, both built from the base_url resource. When the
 * response reports success, the callback changes the icon and writes the new state back into the
 * same map, so later taps and rebinds see it. A user who is not logged in gets a toast and no
 * request is sent.
 */
package com.food.service.ced_mageNative_activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.food.service.R;
import com.food.service.session.CustomerSession;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

class WishlistAdapter extends BaseAdapter {
    /**
     * This is static, so all instances share it, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private final Activity activity;
    /**
     * getView reads the keys is_wishlist, title, id, price, special_price and image from each map
     * without checks, and the callbacks change is_wishlist in place.
     */
    private final ArrayList<HashMap<String, String>> items;
    private final FontUtil fontHelper;
    private final String addWishUrl, removeWishUrl;
    private final CustomerSession sessionManager;

    public WishlistAdapter(Activity activity, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        this.items = items;
        fontHelper = new FontUtil();
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both URLs are the base_url resource plus a fixed path. They differ in path and in the
        // parameter name each request sends.
        addWishUrl = this.activity.getResources().getString(R.string.base_url) + "magenative/wishlist/add";
        removeWishUrl = this.activity.getResources().getString(R.string.base_url) + "magenative/wishlist";

        // Asked on each tap whether the user is logged in.
        sessionManager = new CustomerSession(WishlistAdapter.this.activity);
    }

    /**
     * Sends the id as product_id to the add URL. Only when onResponse gets JSON whose "success" is
     * true do the icon and the map change. Otherwise the server's message is shown and both stay
     * as they were.
     */
    private void addToWishlist(String id, final ImageView wishlist, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", id);

        ApiRequestTask apiRequestTask = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                try {
                    JSONObject data = new JSONObject(result.toString());
                    // getBoolean throws if "success" is missing or not boolean-like; the catch
                    // logs it and no toast appears.
                    if (data.getBoolean("success")) {
                        Toast.makeText(activity, data.getString("message"),
                                Toast.LENGTH_LONG).show();
                        wishlist.setImageResource(R.drawable.wishred);
                        // position was captured when the row was bound, so this updates the map
                        // for the row that was tapped, not whatever the view shows later.
                        items
                                .get(position).put("is_wishlist",
                                "true");
                    } else {
                        // String concatenation turns the message into text even if it is not a
                        // JSON string.
                        Toast.makeText(activity, "" + data.get("message"),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, activity, "POST", params);
        apiRequestTask.execute(addWishUrl);
    }

    /**
     * Works like addToWishlist, but sends the id under "remove" to the wishlist URL, and on
     * success sets the like icon and "false".
     */
    private void removeFromWishlist(String id, final ImageView wishlist, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("remove", id);


        ApiRequestTask apiRequestTask = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                try {
                    JSONObject data = new JSONObject(result.toString());
                    if (data.getBoolean("success")) {
                        Toast.makeText(activity, data.getString("message"),
                                Toast.LENGTH_LONG).show();
                        wishlist.setImageResource(R.drawable.like);
                        items.get(position).put("is_wishlist", "false");
                    } else {
                        Toast.makeText(activity, "" + data.get("message"),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, activity, "POST", params);
        apiRequestTask.execute(removeWishUrl);


    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the product map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A row is inflated only when none is recycled. The lookups, the listener and all the
        // fields below are redone on every call.
        if (vi == null) {
            vi = Objects.requireNonNull(inflater).inflate(R.layout.magenative_product_list_item, parent, false);
        }
        final HashMap<String, String> item = items.get(position);

        final TextView productIdView = vi.findViewById(R.id.product_id);
        TextView regularPriceView = vi.findViewById(R.id.MageNative_reguralprice);
        TextView specialPriceView = vi.findViewById(R.id.MageNative_specialprice);
        TextView titleView = vi.findViewById(R.id.MageNative_title);
        ImageView imageView = vi.findViewById(R.id.MageNative_image);
        final ImageView wishlistButton = vi.findViewById(R.id.wishlist);
        // These are two separate checks, so a value other than "true" or "false" leaves a recycled
        // row's icon unchanged.
        if (item.get("is_wishlist").equals("false"))
            wishlistButton.setImageResource(R.drawable.like);
        if (item.get("is_wishlist").equals("true"))
            wishlistButton.setImageResource(R.drawable.wishred);

        wishlistButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // The state is read from the map at tap time, not at bind time, so a change a
                // callback wrote is seen by the next tap.
                if (sessionManager.isLoggedIn()) {

                    // The product id comes from the row's id view, which getView set from the
                    // map's "id".
                    if (item.get("is_wishlist").equals("true"))
                        removeFromWishlist(productIdView.getText().toString(), wishlistButton, position);
                    if (item.get("is_wishlist").equals("false"))
                        addToWishlist(productIdView.getText().toString(), wishlistButton, position);
                } else {
                    Toast.makeText(activity,
                            "please login first !",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        fontHelper.setFont(titleView, "gothamnormal.ttf", activity);
        fontHelper.setFont(
                regularPriceView,
                activity.getResources().getString(R.string.app_font),
                activity);
        fontHelper.setFont(
                specialPriceView,
                activity.getResources().getString(R.string.app_font),
                activity);


        // trim removes leading and trailing whitespace from the title before it is shown.
        titleView.setText(item.get("title").trim());
        productIdView.setText(item.get("id"));


        // A special_price of "false" means no discount: the special view is hidden and the strike
        // flag is cleared for reused rows. Any other value is shown as the special price, and the
        // regular price is struck through.
        if (item.get("special_price").equals("false")) {
            specialPriceView.setVisibility(View.GONE);
            regularPriceView.setText(item.get("price"));
            regularPriceView.setPaintFlags(regularPriceView.getPaintFlags()
                    & ~Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            regularPriceView.setText(item.get("price"));
            regularPriceView.setPaintFlags(regularPriceView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            regularPriceView.setTextColor(activity.getResources()
                    .getColor(R.color.black));
            specialPriceView.setVisibility(View.VISIBLE);
            specialPriceView.setText(item.get("special_price"));
        }

        // The placeholder drawable shows both while loading and when the load fails.
        Glide.with(activity).load(item.get("image"))
                .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                .into(imageView);

        return vi;

    }


}
