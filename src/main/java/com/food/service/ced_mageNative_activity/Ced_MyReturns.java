/*
 * Lists the customer's returns. onCreate inflates the return layout into the base frame, then
 * loadReturns issues a GET with an empty map and passes the reply to showReturns. A successful
 * reply with a non-empty returns array is shown through ReturnListAdapter; an empty array shows
 * the noretrun toast, and a failed reply shows the server's message.
 */
package com.food.service.ced_mageNative_activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_MyReturns extends Ced_NavigationActivity {
    /**
     * Assigned in onCreate right after inflation and before the request, so showReturns can bind
     * the adapter to it.
     */
    private ListView returnListView = null;

    private void loadReturns(String url, HashMap<String, String> params) {
        ApiRequestTask request = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // showReturns already catches everything it throws, so this outer catch only
                // covers a failure in response.toString().
                try {
                    showReturns(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "GET", params);
        request.execute(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Parse errors and missing keys are caught and printed, with no toast, so the screen stays
     * empty.
     */
    private void showReturns(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            Toast toast;
            if (jsonObject.getBoolean("success")) {
                JSONArray returns = jsonObject.getJSONArray("returns");
                if (returns.length() > 0) {
                    ReturnListAdapter returnAdapter = new ReturnListAdapter(this, returns);
                    Objects.requireNonNull(returnListView).setAdapter(returnAdapter);
                } else {
                    toast = Toast.makeText(this, getResources().getString(R.string.noretrun), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                toast = Toast.makeText(this, "" + jsonObject.get("message"), Toast.LENGTH_LONG);
                toast.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Adds nothing to the base class; the list is loaded only once, in onCreate.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Refreshes the options menu before the default back handling; onCreateOptionsMenu returns
        // false, so nothing is shown.
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.return_list, contentFrameLayout, true);
        // The view is looked up right after inflation because return_list comes from the inflated
        // return layout.
        returnListView = findViewById(R.id.return_list);
        String url = getResources().getString(R.string.base_url) + "magenative/return";
        HashMap<String, String> param = new HashMap<>();
        setupDrawer();

        setToolbarText(getResources().getString(R.string.MyReturns));
        // requireNonNull throws at once if return_list is missing from the layout, rather than
        // failing later in the response callback.
        Objects.requireNonNull(returnListView).setDividerHeight(0);
        loadReturns(url, param);
    }
}
