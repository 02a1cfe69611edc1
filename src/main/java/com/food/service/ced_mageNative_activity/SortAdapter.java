/*
 * Lists sort options from a JSONArray, where each object gives a display "text" and a "value", and
 * marks the active one in red. The active option arrives as a field name and a direction. These
 * are joined with "-" and compared with each option's value, and every other row gets a white
 * background. Rows reuse convertView when one is given.
 */
package com.food.service.ced_mageNative_activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.food.service.R;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

class SortAdapter extends BaseAdapter {
    /**
     * getView joins these as field-direction, so together they must match how each option's value
     * string is written.
     */
    private final String sortField, sortDirection;
    private final Context context;
    private final JSONArray items;
    /**
     * This is static, so all instances share it, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private final FontUtil fontHelper;

    public SortAdapter(Context context, JSONArray items, String field, String direction) {
        this.context = context;
        this.items = items;
        sortField = field;
        sortDirection = direction;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fontHelper = new FontUtil();
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            if (vi == null)
                vi = Objects.requireNonNull(inflater).inflate(R.layout.magenative_sort_components,
                        parent, false);
            TextView sortLabel = vi.findViewById(R.id.MageNative_SortLabel);
            TextView sortDirectionView = vi.findViewById(R.id.MageNative_sortDirection);

            JSONObject jsonObject = items.getJSONObject(position);

            sortLabel.setText(jsonObject.getString("text"));
            // The font name comes from the app_font resource and is set again on every call.
            fontHelper.setFont(sortLabel, context.getResources().getString(R.string.app_font), context);
            // The second view shows the option's raw value string.
            sortDirectionView.setText(jsonObject.getString("value"));

            // Highlight the entry that matches the current sort field and direction
            int color;
            // An empty sortField means no sort is active, so every row stays white.
            if (!sortField.isEmpty()) {
                // For example, field "price" and direction "asc" give "price-asc", and only an
                // option whose value is exactly that string turns red.
                String activeValue = sortField + "-" + sortDirection;
                if (jsonObject.getString("value").equals(activeValue)) {
                    Log.i(jsonObject.getString("text"), jsonObject.getString("value"));
                    Log.i(jsonObject.getString("text"), activeValue);
                    color = context.getResources().getColor(R.color.red);
                } else {
                    color = context.getResources().getColor(R.color.white);
                }
            } else {
                color = context.getResources().getColor(R.color.white);
            }
            // This is set on every call, so a recycled row that was red turns white once it no
            // longer matches.
            vi.setBackgroundColor(color);
            return vi;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return vi;
    }
}
