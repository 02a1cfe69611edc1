/*
 * Lists the reviews of one product whose id and name come from the launching Intent. onCreate
 * inflates the layout, sets the toolbar title, wires the add-review link and requests the review
 * list. loadReviews passes every reply to showReviews. showReviews either fills the ListView
 * through ReviewListAdapter, or hides the list and the total and shows the no-reviews view. The
 * main layout is made visible only after a reply has been handled.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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

public class Ced_ReviewListing extends Ced_NavigationActivity {
    /**
     * Read by the add-review listener and passed on to Ced_AddReview.
     */
    private String productId = "";
    private ListView reviewList = null;
    private TextView totalReviewsView = null;
    private TextView noReviewsView = null;
    private RelativeLayout mainLayout = null;

    private void loadReviews(String url, HashMap<String, String> params) {
        ApiRequestTask apiRequestTask = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    // The response always goes to showReviews, which handles both the success and
                    // the failure layout.
                    showReviews(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "GET", params);
        apiRequestTask.execute(url);
    }

    /**
     * Three outcomes share one fallback layout. Success with a non-empty reviews array shows the
     * list. Success with an empty or missing array toasts the no-reviews string. Success false
     * toasts the server message. The total line is set before the empty check, so it is built even
     * when it is then hidden.
     */
    private void showReviews(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                if (jsonObject.has("reviews")) {
                    JSONArray reviewArray = jsonObject.getJSONArray("reviews");

                    // review_total is appended directly to the resource text: a total of "4" gives
                    // that text followed by 4, with no separator added here.
                    String total = getResources().getString(R.string.totalreveiws)+jsonObject.getString("review_total");
                    Objects.requireNonNull(totalReviewsView).setText(total);

                    if (reviewArray.length() > 0) {
                        ReviewListAdapter listAdapter = new ReviewListAdapter(this, reviewArray);
                        Objects.requireNonNull(reviewList).setAdapter(listAdapter);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.noreviews), Toast.LENGTH_LONG).show();
                        Objects.requireNonNull(noReviewsView).setVisibility(View.VISIBLE);
                        totalReviewsView.setVisibility(View.GONE);
                        Objects.requireNonNull(reviewList).setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.noreviews), Toast.LENGTH_LONG).show();
                    Objects.requireNonNull(noReviewsView).setVisibility(View.VISIBLE);
                    Objects.requireNonNull(totalReviewsView).setVisibility(View.GONE);
                    Objects.requireNonNull(reviewList).setVisibility(View.GONE);
                }
            } else {
                // Joining with "" turns a message of any JSON type into text. A missing message
                // key throws and skips the visibility changes below.
                Toast.makeText(this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
                Objects.requireNonNull(noReviewsView).setVisibility(View.VISIBLE);
                Objects.requireNonNull(totalReviewsView).setVisibility(View.GONE);
                Objects.requireNonNull(reviewList).setVisibility(View.GONE);
            }
            // Reached on every branch that does not throw; an exception above leaves mainLayout at
            // the visibility the layout gave it.
            Objects.requireNonNull(mainLayout).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for the options menu to be rebuilt before the default back handling runs.
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown for this screen.
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.review_list ,contentFrameLayout, true);
        setupDrawer();
        String productName = getIntent().getStringExtra("name");
        setToolbarText(productName);
        mainLayout = findViewById(R.id.main);
        reviewList = findViewById(R.id.reveiw_list);
        totalReviewsView = findViewById(R.id.totalreviews);
        TextView addReviewView = findViewById(R.id.addreview);
        noReviewsView = findViewById(R.id.noreviews);
        productId = getIntent().getStringExtra("id");
        // The product id is appended with "&", and a missing "id" extra becomes the text "null" in
        // the URL. params stays empty, so the id travels only in the URL.
        String url = getResources().getString(R.string.base_url) + "magenative/review&product_id=" + productId;
        HashMap<String, String> params = new HashMap<>();
        // Opens Ced_AddReview with the same product id, now under the key product_id, and passes
        // the name extra on unchanged.
        addReviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Ced_ReviewListing.this, Ced_AddReview.class);
                intent.putExtra("product_id", productId);
                intent.putExtra("name", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });
        loadReviews(url, params);
    }

    @Override
    protected void onResume() {
        // Adds nothing to the default; loadReviews is called only from onCreate, not here.
        super.onResume();
    }
}
