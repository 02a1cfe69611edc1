/*
 * Lists review objects from a JSONArray, one reveiw_item row each, showing the author, text,
 * date_added and a rating badge. The rating string is parsed to a Float, shown again as text, and
 * colored by band using the round_corner drawables. Rows are recycled through convertView. Any
 * exception is logged, and the row is returned as filled so far.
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

class ReviewListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private final Activity activity;
    private final JSONArray array;

    public ReviewListAdapter(Activity activity, JSONArray array) {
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
        // Returns the position, not the review object.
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
            // A row is inflated only when none is recycled; the view lookups below run on every
            // call.
            if (vi == null) {
                vi = Objects.requireNonNull(inflater).inflate(R.layout.reveiw_item, parent,
                        false);
            }
            TextView authorView = vi.findViewById(R.id.author);
            TextView textView = vi.findViewById(R.id.text);
            TextView ratingView = vi.findViewById(R.id.rating);
            TextView orderDateView = vi.findViewById(R.id.order_date);

            JSONObject object = array.getJSONObject(position);

            // getString throws if "author" or "text" is missing, which leaves the recycled row's
            // older values in place.
            authorView.setText(object.getString("author"));
            textView.setText(object.getString("text"));
            // A non-numeric "rating" throws NumberFormatException, which the catch below logs
            // before the row is returned as filled so far.
            Float rating = Float.valueOf(object.getString("rating"));
            // String.valueOf on the parsed Float normalizes the text, so "4" shows as "4.0".
            ratingView.setText(String.valueOf(rating));
            // Bands are: below 3 red, from 3 up to but not including 4 yellow with black text, and
            // 4 or above round_corner. For example, 3.5 is yellow. The other bands set white text,
            // as a reused row may still have the black.
            if (rating < 3) {
                ratingView.setBackground(activity.getResources().getDrawable(
                        R.drawable.round_corner_red));
                ratingView.setTextColor(activity.getResources().getColor(
                        R.color.white));
            }
            if (rating >= 3 && rating < 4) {
                ratingView.setBackground(activity.getResources().getDrawable(
                        R.drawable.round_corner_yellow));
                ratingView.setTextColor(activity.getResources().getColor(
                        R.color.black));
            }
            if (rating >= 4) {
                ratingView.setBackground(activity.getResources().getDrawable(
                        R.drawable.round_corner));
                ratingView.setTextColor(activity.getResources().getColor(
                        R.color.white));
            }
            // This is read after the rating, so a rating that fails to parse leaves the date from
            // a recycled row in place.
            orderDateView.setText(object.getString("date_added"));

            return vi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }
}
