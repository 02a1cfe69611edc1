/*
 * Shows the customer's reward points. onCreate inflates the rewards layout and finds the total
 * text and the list, then loadRewards issues a GET with an empty map. On success, showRewards
 * always writes the total and binds a non-empty rewards array through RewardListAdapter. An empty
 * array shows the norewardpoints toast, and a failed reply toasts the server's message.
 */
package com.food.service.ced_mageNative_activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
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

public class Ced_MyRewards extends Ced_NavigationActivity {
    private ListView rewardsListView = null;
    /**
     * Shows the totalpoints label joined to the server's total. It is filled even when the rewards
     * array is empty.
     */
    private TextView totalPointsView = null;

    private void loadRewards(String url, HashMap<String, String> params) {
        // The callback's catch sits on top of showRewards' own catch, so only a failure in
        // response.toString() reaches it.
        ApiRequestTask request = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    showRewards(response.toString());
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
     * The total is read before the array length is checked, so a missing total key throws and is
     * caught, and then neither the total nor the list is shown.
     */
    private void showRewards(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            Toast toast;
            if (jsonObject.getBoolean("success")) {
                JSONArray rewards = jsonObject.getJSONArray("rewards");
                // The label text and the total are joined directly, with no separator added in
                // code.
                String points = getResources().getString(R.string.totalpoints) + jsonObject.getString("total");
                Objects.requireNonNull(totalPointsView).setText(points);
                if (rewards.length() > 0) {
                    RewardListAdapter rewardAdapter = new RewardListAdapter(this, rewards);
                    Objects.requireNonNull(rewardsListView).setAdapter(rewardAdapter);
                } else {
                    toast = Toast.makeText(this, getResources().getString(R.string.norewardpoints), Toast.LENGTH_LONG);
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
        // Adds nothing to the base class; the rewards are fetched only from onCreate.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Refreshes the options menu before the default back handling; onCreateOptionsMenu returns
        // false, so no menu is shown.
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.rewards_list, contentFrameLayout, true);
        setupDrawer();
        setToolbarText(getResources().getString(R.string.MyRewards));

        // Both views are found before loadRewards runs, so they are set by the time the response
        // arrives.
        totalPointsView = findViewById(R.id.totalpoints);
        rewardsListView = findViewById(R.id.rewards_list);

        String url = getResources().getString(R.string.base_url) + "magenative/customer/reward";
        HashMap<String, String> param = new HashMap<>();
        loadRewards(url, param);
    }
}
