/*
 * Binds each wishlist JSON entry to a possibly recycled row. getView fills the row's texts, fonts,
 * price styling and thumbnail, and attaches a delete listener. That listener posts the row's
 * product id to the wishlist endpoint. On success it marks the product as not wishlisted in
 * Ced_ProductListing's shared list and starts Ced_WishListing, instead of changing this adapter's
 * array, which nothing here modifies.
 */
package com.food.service.ced_mageNative_activity;

import android.app.Activity;
import android.content.Intent;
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
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter over a JSON array of wishlist entries. Each row shows name, price, optional special
 * price and thumbnail, plus a delete icon that posts a removal for that product.
 */
class WishListingAdapter extends BaseAdapter {

    /**
     * The entries are read by position on every getView call.
     */
    private final JSONArray items;
    private LayoutInflater inflater = null;
    private final Activity activity;
    /**
     * Built once from base_url; every removal request posts to it.
     */
    private final String wishlistUrl;
    private final FontUtil fontHelper;

    public WishListingAdapter(Activity activity, JSONArray items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        wishlistUrl = this.activity.getResources().getString(R.string.base_url) + "magenative/wishlist";
        fontHelper = new FontUtil();
    }

    @Override
    public int getCount() {
        // The row count is the array's current length.
        return items.length();
    }

    /**
     * Returns the position itself, not the JSON entry at that position.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        try {
            // A row is inflated only when there is none to reuse. Otherwise the code below
            // overwrites a row that showed another entry, so any view state set in one price
            // branch has to be reset in the other.
            if (view == null)
                view = Objects.requireNonNull(inflater).inflate(R.layout.magenative_wish_comp, viewGroup, false);

            ImageView deleteIcon = view.findViewById(R.id.deleteicon);
            TextView name = view.findViewById(R.id.name);
            TextView regularPriceView = view.findViewById(R.id.regularprice);
            TextView specialPriceView = view.findViewById(R.id.special_price);
            // The product id is kept in a row view and read when the icon is clicked, so a
            // recycled row sends the id of the entry it currently shows.
            final TextView productIdView = view.findViewById(R.id.product_id);
            ImageView img = view.findViewById(R.id.image);

            // Each bind sets a new listener, replacing the one left from the row's previous entry.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The server is given the product id under the key "remove".
                    params.put("remove", productIdView.getText().toString());
                    ApiRequestTask request = new ApiRequestTask(new ResponseCallback() {
                        @Override
                        public void onResponse(Object result) {
                            try {
                                JSONObject data = new JSONObject(result.toString());

                                // A missing success key throws and goes to the catch below.
                                if (data.getBoolean("success")) {
                                    Toast.makeText(activity, data.getString("message"), Toast.LENGTH_LONG)
                                            .show();
                                    // Keeps the product listing in step: the entry at the recorded
                                    // position gets is_wishlist "false". Removing and re-adding at
                                    // the same index keeps the list's size and order.
                                    if (Ced_ProductListing.productPositions != null) {
                                        // productPositions maps a product id to its index in
                                        // productList. If the id is not there, the listing is left
                                        // as it is.
                                        if (Objects.requireNonNull(Ced_ProductListing.productPositions).containsKey(productIdView.getText().toString())) {
                                            int remove_index = Objects.requireNonNull(Ced_ProductListing.productPositions).get(productIdView.getText().toString());
                                            HashMap<String, String> temp_product = Objects.requireNonNull(Ced_ProductListing.productList).get(remove_index);
                                            // The map is changed in place, so the remove and the
                                            // add below put the same object back at the same
                                            // index.
                                            temp_product.put("is_wishlist", "false");
                                            Objects.requireNonNull(Ced_ProductListing.productList).remove(remove_index);
                                            Objects.requireNonNull(Ced_ProductListing.productList).add(remove_index, temp_product);
                                        }
                                    }
                                    // Starts Ced_WishListing with CLEAR_TOP, which finishes any
                                    // activities above an existing instance in the task.
                                    openWishlist();
                                } else {
                                    Toast.makeText(activity, data.getString("message"), Toast.LENGTH_LONG)
                                            .show();
                                }

                            } catch (Exception e) {
                                // A parse error or missing key is only logged: the row stays and
                                // no screen opens.
                                e.printStackTrace();
                            }
                        }

                    }, activity, "POST", params);
                    request.execute(wishlistUrl);
                }
            });

            // getString throws when a key is missing, and the catch then returns null for this
            // position.
            name.setText(items.getJSONObject(i).getString("name"));
            productIdView.setText(items.getJSONObject(i).getString("product_id"));

            // The name always uses gothamnormal.ttf, and both prices use the app_font resource.
            fontHelper.setFont(name, "gothamnormal.ttf", activity);
            fontHelper.setFont(regularPriceView, activity.getResources().getString(R.string.app_font), activity);
            fontHelper.setFont(specialPriceView, activity.getResources().getString(R.string.app_font), activity);

            // "special" holds the string "false" when there is no special price. Otherwise the
            // regular price is struck through and the special price is shown beside it.
            if (items.getJSONObject(i).getString("special").equals("false")) {
                regularPriceView.setText(items.getJSONObject(i).getString("price"));
                // A reused row may still be struck through from an entry with a special price.
                regularPriceView.setPaintFlags(regularPriceView.getPaintFlags()
                        & ~Paint.STRIKE_THRU_TEXT_FLAG);
                specialPriceView.setVisibility(View.GONE);
            } else {
                regularPriceView.setText(items.getJSONObject(i).getString("price"));
                regularPriceView.setPaintFlags(regularPriceView.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                regularPriceView.setTextColor(activity.getResources().getColor(
                        R.color.black));
                specialPriceView.setVisibility(View.VISIBLE);
                specialPriceView.setText(items.getJSONObject(i).getString("special"));
            }

            // Loads the thumbnail URL as a bitmap, showing the placeholder while loading and on
            // failure. into(img) also cancels any earlier load still pending for this reused
            // ImageView.
            Glide.with(activity)
                    .load(items.getJSONObject(i).getString("thumb")).asBitmap()
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                    .into(img);
        } catch (Exception e) {
            e.printStackTrace();
            // Any error while binding gives null for this position instead of a row.
            return null;
        }
        return view;
    }
    private void openWishlist() {
        Intent openWishlist = new Intent(activity, Ced_WishListing.class);
        openWishlist.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(openWishlist);

    }
}//end of adapter
