/*
 * Lists transaction objects from a JSONArray as transaction_item rows, showing the amount,
 * description and date_added exactly as given, with no formatting. getView reuses convertView when
 * one is given and looks up the three text views on every call.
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

class TransactionListAdapter extends BaseAdapter {
    /**
     * This is static, so all instances share it. Only this inflater is taken from the activity;
     * the activity itself is not stored.
     */
    private static LayoutInflater inflater = null;
    private final JSONArray array;

    public TransactionListAdapter(Activity activity, JSONArray array) {
        this.array = array;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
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
            if (vi == null) {
                vi = Objects.requireNonNull(inflater).inflate(R.layout.transaction_item, parent,
                        false);
            }

            TextView amountView = vi.findViewById(R.id.amount);
            TextView descriptionView = vi.findViewById(R.id.description);
            TextView dateAddedView = vi.findViewById(R.id.date_added);

            JSONObject object = array.getJSONObject(position);

            // Values are read with getString, so a numeric amount shows in its JSON string form,
            // such as 12.5 as "12.5".
            amountView.setText(object.getString("amount"));
            descriptionView.setText(object.getString("description"));
            dateAddedView.setText(object.getString("date_added"));
            return vi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a caught exception. It returns the recycled or newly inflated row as
        // filled so far.
        return vi;


    }

}
