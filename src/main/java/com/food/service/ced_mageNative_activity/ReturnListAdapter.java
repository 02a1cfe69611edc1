/*
 * Shows a JSONArray of return records in a list, one return_item row per object. getView reuses
 * convertView when one is given. It then writes the return id and the order id after their
 * string-resource labels, plus the name, status and date_added.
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

class ReturnListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private final Activity activity;
    private final JSONArray array;

    public ReturnListAdapter(Activity activity, JSONArray array) {
        this.activity = activity;
        this.array = array;
        // The inflater is fetched once here and reused for every row that is not recycled.
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the JSON object, so callers that need the data must index
        // the array.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            // A new row is inflated only when no recycled one is passed; on success all five text
            // views are rewritten.
            if (vi == null) {
                vi = Objects.requireNonNull(inflater).inflate(R.layout.return_item, parent,
                        false);
            }
            TextView returnIdView = vi.findViewById(R.id.returnid);
            TextView orderIdView = vi.findViewById(R.id.order_id);
            TextView nameView = vi.findViewById(R.id.name);
            TextView statusView = vi.findViewById(R.id.status);
            TextView dateAddedView = vi.findViewById(R.id.date_added);

            JSONObject object = array.getJSONObject(position);

            // No separator is added, so label text "ID:" and return_id "12" show as "ID:12". Any
            // space must be part of the resource.
            returnIdView.setText(activity.getResources().getString(
                    R.string.returnid) + object.getString("return_id"));
            orderIdView.setText(activity.getResources().getString(
                    R.string.order) + object.getString("order_id"));
            nameView.setText(object.getString("name"));
            statusView.setText(object.getString("status"));
            dateAddedView.setText(object.getString("date_added"));

            return vi;
        } catch (Exception e) {
            // A missing key or a bad index is only logged, and the row is returned as filled so
            // far.
            e.printStackTrace();
        }

        return vi;
    }
}
