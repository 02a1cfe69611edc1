/*
 * Inflates the saved-items layout into the navigation drawer's frame, requests the wishlist
 * endpoint with no parameters and fills a ListView from the response's products array.
 * loadWishlist hands the raw response text to showWishlist. showWishlist sets the item count text,
 * attaches a WishListingAdapter and reveals the content layout, but only when the array is
 * non-empty. Tapping a row reads the product id shown in that row and opens Ced_ProductView with
 * it.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_WishListing extends Ced_NavigationActivity {
    private RelativeLayout contentLayout = null;
    private TextView itemCountView = null;
    private ListView wishListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The wishlist layout must be inflated into the frame before the findViewById calls below,
        // since those views come only from it.
        ViewGroup content = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_activity_wish_listing, content, true);
        setupDrawer();
        setToolbarText(getResources().getString(R.string.saved_items));

        wishListView = findViewById(R.id.MageNative_wishlist);
        contentLayout = findViewById(R.id.main);
        itemCountView = findViewById(R.id.MageNative_filterproduct);
        String url = getResources().getString(R.string.base_url) + "magenative/wishlist";
        HashMap<String, String> params = new HashMap<>();
        wishListView.setDividerHeight(0);
        // The request is started only after this listener is set, so rows are clickable as soon as
        // the adapter attaches.
        wishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The id comes from the row's own product_id TextView, not from the position, so
                // every row view the adapter builds must contain that view filled with the product
                // id.
                TextView productId = view.findViewById(R.id.product_id);
                Intent i = new Intent(Ced_WishListing.this, Ced_ProductView.class);
                i.putExtra("product_id", productId.getText().toString());
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });
        loadWishlist(url, params);
    }

    /**
     * Sends a GET request and passes the raw response text to showWishlist. Any exception is
     * printed and dropped, so the list simply stays empty.
     */
    private void loadWishlist(String url, HashMap<String, String> param) {
        new ApiRequestTask(new ResponseCallback() {

            @Override
            public void onResponse(Object result) {
                try {
                    showWishlist(result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "GET", param).execute(url);

    }

    /**
     * Any parse error, such as non-JSON text or a missing success or products key, is printed and
     * the screen keeps its inflated state. A false success shows the server message and closes the
     * activity.
     */
    private void showWishlist(String json) {

        try {
            JSONObject response = new JSONObject(json);
            if (response.getBoolean("success")) {
                JSONArray productArray = response.getJSONArray("products");

                // An empty array changes nothing: the count text and the list stay as inflated and
                // the content layout keeps its layout visibility. For three products the count
                // reads "3 items".
                if (productArray.length() > 0) {

                    String number = productArray.length() + " items";
                    Objects.requireNonNull(itemCountView).setText(number);
                    WishListingAdapter adapter = new WishListingAdapter(Ced_WishListing.this, productArray);
                    wishListView.setAdapter(adapter);
                    Objects.requireNonNull(contentLayout).setVisibility(View.VISIBLE);

                }

            } else {
                // If the message key is missing, get throws before finish, and the catch below
                // leaves the activity open.
                Toast.makeText(this, "" + response.get("message"), Toast.LENGTH_LONG).show();
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false means this screen shows no options menu.
        return false;
    }

    @Override
    public void onBackPressed() {
        invalidateOptionsMenu();
        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
