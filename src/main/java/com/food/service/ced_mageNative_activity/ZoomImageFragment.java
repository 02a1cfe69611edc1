/*
 * Shows one image full size in a Ced_ScaleImageView with a close button. The URL comes from the
 * "current" argument and is loaded as a bitmap with Glide, with the tab drawable shown while
 * loading and on error.
 */
package com.food.service.ced_mageNative_activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.food.service.R;

import java.util.Objects;

public class ZoomImageFragment extends android.support.v4.app.Fragment  {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws NullPointerException if getArguments() returns null. A missing "current" key yields a null
        // URL.
        String url = Objects.requireNonNull(getArguments()).getString("current");
        View rootView = inflater.inflate(R.layout.magenative_fragment_show_zoom_image, container, false);
        Ced_ScaleImageView scaleImageView = rootView.findViewById(R.id.MageNative_image);
        ImageView cross = rootView.findViewById(R.id.MageNative_cross);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cross acts like the back key. requireNonNull throws if the fragment is no
                // longer attached to an activity when it is tapped.
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });
        Glide.with(getActivity()).load(url)
                .asBitmap()
                .placeholder(R.drawable.tab)
                .error(R.drawable.tab).into(scaleImageView);

        return rootView;
    }
}
