/*
 * List adapter that shows a label and an icon per row from two parallel arrays; icons[i] belongs
 * to labels[i], so icons must be at least as long as labels.
 */
package com.rennovia.paymentsdk.Utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovia.paymentsdk.R;

public class CardTypeAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final String[] labels;
    private final Integer[] icons;

    public CardTypeAdapter(Activity activity, String[] labels, Integer[] icons) {
        super(activity, R.layout.select_card_item, labels);
        this.activity = activity;
        this.labels = labels;
        this.icons = icons;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and the recycled view argument is not reused; with
        // no parent, the inflated layout's root is returned directly.
        View rowView = inflater.inflate(R.layout.select_card_item, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.Itemname);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);


        txtTitle.setText(labels[position]);
        imageView.setImageResource(icons[position]);
        return rowView;

    }
}
