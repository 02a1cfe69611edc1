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

    public CardTypeAdapter(Activity mContext, String[] itemname, Integer[] imgid) {
        super(mContext, R.layout.select_card_item, itemname);
        this.activity = mContext;
        this.labels = itemname;
        this.icons = imgid;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.select_card_item, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.Itemname);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);


        txtTitle.setText(labels[position]);
        imageView.setImageResource(icons[position]);
        return rowView;

    }
}
