/*
 * Shows one image cell for each URL in the array given at construction, for use by an AdapterView.
 * getCount sizes the list from that array, and getView reuses a passed-in cell when there is one
 * and otherwise inflates a new one, then has Glide load that position's URL into it.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.food.service.R;

import java.util.Objects;

class GalleryAdapter extends BaseAdapter {

    private final Context context;
    private final String[] imageUrls;

    /**
     * Static, so every instance shares it, and each new adapter's constructor replaces it.
     */
    private static LayoutInflater inflater = null;

    public GalleryAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the URL.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = Objects.requireNonNull(inflater).inflate(R.layout.magenative_gallerycards_2, parent, false);
        ImageView catImage = convertView.findViewById(R.id.MageNative_galleryimage);
        // Decodes as a bitmap resized to 90 by 90 pixels, and shows the placeholder while loading
        // and on failure.
        Glide.with(context).load(imageUrls[position]).asBitmap().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).override(90, 90).into(catImage);
        catImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        convertView.setPadding(10, 10, 10, 10);
        return convertView;
    }
}
