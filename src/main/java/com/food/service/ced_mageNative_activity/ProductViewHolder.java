/*
 * Caches the title, price, hidden id and image views of one product row. Their fonts are set once,
 * when the holder is made, through FontUtil: the title gets gothamnormal.ttf and both prices get
 * the app_font resource. ProductRecyclerAdapter fills these views on each bind.
 */
package com.food.service.ced_mageNative_activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.food.service.R;

public class ProductViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView specialPriceView;
    public final TextView regularPriceView;
    public final TextView idView;
    public final ImageView imageView;


    /**
     * The activity is used only to look up fonts and resources, and it is not kept.
     */
    public ProductViewHolder(View view, final Activity activity) {
        super(view);
        specialPriceView = view.findViewById(R.id.MageNative_specialprice);
        regularPriceView = view.findViewById(R.id.MageNative_reguralprice);
        titleView = view.findViewById(R.id.MageNative_title);
        idView = view.findViewById(R.id.MageNative_id);
        imageView = view.findViewById(R.id.MageNative_image);
        FontUtil fontHelper = new FontUtil();
        fontHelper.setFont(titleView, "gothamnormal.ttf", activity);

        fontHelper.setFont(
                regularPriceView,
                activity.getResources().getString(R.string.app_font),
                activity);
        fontHelper.setFont(
                specialPriceView,
                activity.getResources().getString(R.string.app_font),
                activity);

    }
}
