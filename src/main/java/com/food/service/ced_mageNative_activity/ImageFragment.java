/*
 * Shows one image on a pager page and opens a zoom screen when the image is tapped. It reads the
 * Bundle arguments "url", "stack" and "position", which ImagePagerAdapter.getItem sets. It loads
 * the URL into the image view with Glide. On a click it starts Ced_ZoomImagePagerActivity with the
 * whole URL array under "IMAGEURL" and this page's index under "POS".
 */
package com.food.service.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.food.service.R;

import java.util.Objects;

public class ImageFragment extends android.support.v4.app.Fragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.magenative_image, container,
                    false);
            ImageView imageView = rootView.findViewById(R.id.MageNative_image);
            // If the arguments are null, this throws and the outer catch only logs it, so the
            // inflated view is returned without a listener or image.
            String url = Objects.requireNonNull(getArguments()).getString("url");
            final CharSequence[] stack = getArguments().getCharSequenceArray("stack");
            final int position = getArguments().getInt("position");
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(),
                            Ced_ZoomImagePagerActivity.class);
                    // The extras carry every URL plus this image's index, not just this one URL.
                    intent.putExtra("IMAGEURL", stack);
                    intent.putExtra("POS", position);
                    startActivity(intent);

                }
            });
            try {
                // The tab drawable shows both while the image loads and when loading fails.
                Glide.with(getActivity()).load(url).asBitmap().placeholder(R.drawable.tab).error(R.drawable.tab).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If inflate threw on the first call, this field is still null here, because the catch
        // swallows the exception.
        return rootView;

    }
}
