/*
 * Lists reward-point entries from a JSONArray as reward_item rows, showing the order id, points
 * earned, description and date_added. Each row reuses convertView when one is given, and its text
 * views are looked up and filled from the object at the same index.
 */
package com.food.service.ced_mageNative_activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.food.service.R;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

class RewardListAdapter extends BaseAdapter {
    /**
     * This is static, so all instances share it, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private final Activity activity;
    private final JSONArray array;

    public RewardListAdapter(Activity activity, JSONArray array) {
        this.activity = activity;
        this.array = array;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the reward object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            View vi = convertView;
            if (vi == null) {
                vi = Objects.requireNonNull(inflater).inflate(R.layout.reward_item, parent, false);
            }
            TextView orderTextView = vi.findViewById(R.id.ordertext);
            TextView orderIdView = vi.findViewById(R.id.order_id);
            TextView descriptionView = vi.findViewById(R.id.placedontext);
            TextView dateAddedView = vi.findViewById(R.id.order_date);

            JSONObject object = array.getJSONObject(position);



                // The order label resource is joined to order_id with no separator.
                orderTextView.setText(activity.getResources().getString(
                        R.string.order) + object.getString("order_id"));
                // The view named order_id shows the points here. A single space separates the
                // label from the value, so label L and points 50 give "L 50".
                orderIdView.setText(activity.getResources().getString(
                        R.string.pointsearned)+" "+object.getString("points"));
                descriptionView.setText(object.getString("description"));
                dateAddedView.setText(object.getString("date_added"));

            return vi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
