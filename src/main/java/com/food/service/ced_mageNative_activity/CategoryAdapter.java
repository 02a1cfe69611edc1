/*
 * Binds a JSON array of category objects to list rows. Top-level categories use a card layout, and
 * a round-image layout is used when the adapter is built for subcategories. Each row shows the
 * object's name and image. The category_id, image URL and categories value are also written into
 * text views, where they can be read back from the row. Top-level entries whose id is sale or
 * sale_week get a colored background and a visible description.
 */
package com.food.service.ced_mageNative_activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.food.service.R;

import java.util.Objects;

import org.json.JSONArray;

class CategoryAdapter extends BaseAdapter {
    private final JSONArray categories;
    private final FontUtil fonts;
    private final Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Fixed at construction, so recycled rows always come from the same layout as new ones.
     */
    private boolean subCategory = false;

    public CategoryAdapter(Activity activity, JSONArray jsonArray, boolean sub) {
        this.activity = activity;
        this.categories = jsonArray;
        this.fonts = new FontUtil();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.subCategory = sub;

    }

    @Override
    public int getCount() {
        return categories.length();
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

        // A view is inflated only when none is recycled; reused views need no layout check because
        // subCategory does not change after construction.
        if (convertView == null) {
            if (this.subCategory)
                convertView = Objects.requireNonNull(inflater).inflate(R.layout.magenative_sub_cat, parent, false);
            else
                convertView = Objects.requireNonNull(inflater).inflate(R.layout.magenative_category_listing, parent, false);
        }
        // A JSON error such as a missing key, or a color string that Color.parseColor rejects,
        // stops binding at that point; the exception is printed and the view is still returned.
        try {
            final TextView imageUrl = convertView.findViewById(R.id.imageurl);
            final TextView name = convertView.findViewById(R.id.cat_title);
            final ImageView image = convertView.findViewById(R.id.cat_image);
            DrawableRequestBuilder<String> imageRequest;

            if (!this.subCategory) {
                final TextView description = convertView.findViewById(R.id.cat_description);
                fonts.setFont(name, activity.getResources().getString(R.string.app_font), activity);
                fonts.setFont(description, activity.getResources().getString(R.string.app_font), activity);
                final RelativeLayout back = convertView.findViewById(R.id.back);
                // Example: category_id "sale" with color "FF5722" gets background #FF5722 and
                // shows its description. The color field is expected without the leading #.
                if (categories.getJSONObject(position).getString("category_id").equals("sale_week") || categories.getJSONObject(position).getString("category_id").equals("sale")) {
                    back.setBackgroundColor(Color.parseColor("#" + categories.getJSONObject(position).getString("color")));
                    description.setVisibility(View.VISIBLE);
                    description.setText(categories.getJSONObject(position).getString("description"));
                    name.setTextColor(activity.getResources().getColor(R.color.black));
                    name.setText(categories.getJSONObject(position).getString("name"));

                } else {
                    // Every branch sets the background, description visibility and text color,
                    // because a recycled view may last have shown a sale row.
                    back.setBackgroundColor(Color.parseColor("#EFEFEF"));
                    description.setVisibility(View.GONE);
                    description.setText(" ");
                    name.setTextColor(activity.getResources().getColor(R.color.black));
                    name.setText(categories.getJSONObject(position).getString("name").toUpperCase());

                }
                // The request is only built here and is started by into() after the branch; ALL
                // caches both the source and the transformed image on disk.
                imageRequest = Glide.with(activity).load(categories.getJSONObject(position).getString("image"))
                        .crossFade()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

            } else {


                // Subcategory rows use a fixed font file instead of the app_font resource, and
                // they have no description or colored background.
                fonts.setFont(name, "gothamnormal.ttf", activity);

                name.setText(categories.getJSONObject(position).getString("name").toUpperCase());


                // Shows a half-resolution thumbnail while the full image loads, then draws the
                // image through CircleTransformation.
                imageRequest = Glide.with(activity).load(categories.getJSONObject(position).getString("image"))
                        .thumbnail(0.5F)
                        .crossFade()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CircleTransformation(activity)})
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            }
            imageRequest.into(image);
            // The image URL, category id and raw categories value are kept in row text views so
            // they can be read back from a row.
            imageUrl.setText(categories.getJSONObject(position).getString("image"));

            final TextView cat_id = convertView.findViewById(R.id.cat_id);
            final TextView has_child = convertView.findViewById(R.id.has_child);
            cat_id.setText(categories.getJSONObject(position).getString("category_id"));
            has_child.setText(categories.getJSONObject(position).getString("categories"));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;

    }
}
