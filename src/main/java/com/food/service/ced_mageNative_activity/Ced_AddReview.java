/*
 * Shows a review form for one product, validates it and posts it to the server. The product id
 * arrives in the "product_id" extra and is built into the request URL once in onCreate, while the
 * toolbar title comes from the "name" extra. A tap on submit checks name, review text and rating
 * in that order and stops at the first gap. Otherwise it fills params and calls submitReview,
 * whose response goes to showResult. A successful reply opens the product's review list and closes
 * the form, and a failed one shows the server's message and leaves the form as it is.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class Ced_AddReview extends Ced_NavigationActivity {

    /**
     * Created once and reused on every submit. The three keys are overwritten each time, so a
     * retry sends the latest field values.
     */
    private HashMap<String, String> params;
    private String reviewUrl = "";
    private String productId = "";
    private EditText name = null;
    private EditText text = null;
    private RatingBar ratingBar = null;

    /**
     * Sends the params as a POST and hands the raw response to showResult. Parse errors are only
     * logged, so the form stays open.
     */
    private void submitReview(String url, HashMap<String, String> params) {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object output) {
                try {
                    showResult(output.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "POST", params).execute(url);

    }

    private void showResult(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            // getBoolean throws if "success" is missing or not a boolean. The catch below then
            // only prints the stack trace, and the user sees nothing.
            boolean success = jsonObject.getBoolean("success");
            Log.i("Message", success + "");
            if (success) {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                // Forwards the product id and the toolbar name so the review list shows the same
                // product, then finishes so Back skips the submitted form.
                Intent intent=new Intent(Ced_AddReview.this,Ced_ReviewListing.class);
                intent.putExtra("id",productId);
                intent.putExtra("name",getIntent().getStringExtra("name"));
                startActivity(intent);
                finish();
            } else {
                // Appending "" turns any message type into text. If "message" is missing, the
                // JSONException lands in the catch and no toast appears.
                Log.i("Message", jsonObject.get("message") + "");
                Toast.makeText(this, jsonObject.get("message") + "",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup container = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_add_review, container, true);
        setupDrawer();
        setToolbarText(getIntent().getStringExtra("name"));
        params = new HashMap<>();
        productId = getIntent().getStringExtra("product_id");
        name = (EditText) findViewById(R.id.yourname);
        text = (EditText) findViewById(R.id.yourreview);
        ratingBar=(RatingBar)findViewById(R.id.rating);
        // The bar starts at five stars, so the zero-rating check below trips only if the user
        // lowers it to zero.
        ratingBar.setRating((float) 5.0);
        TextView submitBtn=findViewById(R.id.submit);
        // Built once here from the product_id extra, so the URL stays fixed for the life of the
        // screen.
        reviewUrl = getResources().getString(R.string.base_url) + "magenative/review/add&product_id=" + productId;
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Objects.requireNonNull(name).getText().toString().isEmpty()) {
                    name.setError(getResources().getString(R.string.pleasefill));
                    name.requestFocus();
                }
                else if (Objects.requireNonNull(text).getText().toString().isEmpty()) {
                    text.setError(getResources().getString(R.string.pleasefill));
                    text.requestFocus();

                } else {
                    if (ratingBar.getRating()<=0) {
                        Toast.makeText(Ced_AddReview.this,  getResources().getString(R.string.norating), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        params.put("name",name.getText().toString().trim());
                        params.put("text",text.getText().toString().trim());
                        // Sent as the float's text, so four stars gives "4.0".
                        params.put("rating", String.valueOf(ratingBar.getRating()));
                        submitReview(reviewUrl, params);
                    }
                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Returning false keeps the options menu hidden on this form.
        return false;

    }



}
