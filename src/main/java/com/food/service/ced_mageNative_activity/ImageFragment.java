package com.food.service.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.a.a.g_2;
import com.food.service.R;

import java.util.Objects;

public class ImageFragment extends android.support.v4.a.i {
    private View rootView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.magenative_image, container,
                    false);
            ImageView imageView = rootView.findViewById(R.id.MageNative_image);
            // The keys "url", "stack" and "position" must match the ones ImagePagerAdapter writes
            // into the Bundle.
            String url = Objects.requireNonNull(h()).getString("url");
            final CharSequence[] stack = h().getCharSequenceArray("stack");
            final int position = h().getInt("position");
            // A tap passes the full URL array and this page's index to Ced_ZoomImagePagerActivity
            // as "IMAGEURL" and "POS".
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(k(),
                            Ced_ZoomImagePagerActivity.class);
                    intent.putExtra("IMAGEURL", stack);
                    intent.putExtra("POS", position);
                    a(intent);

                }
            });
            try {
                g_2.a(k()).a(url).h().a(R.drawable.tab).b(R.drawable.tab).a(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;

    }
}
