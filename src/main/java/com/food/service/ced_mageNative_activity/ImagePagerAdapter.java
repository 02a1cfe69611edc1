package com.food.service.ced_mageNative_activity;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Copies the URL list into an array, so later changes to the caller's list do not change the
 * pages.
 */
class ImagePagerAdapter extends android.support.v4.a.r {
    private final CharSequence[] urls;

    public ImagePagerAdapter(android.support.v4.a.n fragmentManager, ArrayList<String> urls) {
        super(fragmentManager);
        this.urls = urls.toArray(new String[urls.size()]);
    }

    @Override
    public int b() {
        return urls.length;
    }


    @Override
    public android.support.v4.a.i a(int position) {
        ImageFragment mF = new ImageFragment();
        Bundle bundle = new Bundle();
        // Each page gets its own URL, the whole array and its own index.
        bundle.putString("url", String.valueOf(urls[position]));
        bundle.putCharSequenceArray("stack", urls);
        bundle.putInt("position", position);
        mF.g(bundle);

        return mF;


    }
}
