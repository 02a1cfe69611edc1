/*
 * Feeds a pager with one ImageFragment per URL, from a list that is copied into an array when the
 * adapter is built.
 */
package com.food.service.ced_mageNative_activity;

import android.os.Bundle;

import java.util.ArrayList;

class ImagePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private final CharSequence[] urls;

    public ImagePagerAdapter(android.support.v4.app.FragmentManager fragmentManager, ArrayList<String> urls) {
        super(fragmentManager);
        // The copy is made once, so later changes to the passed list do not change the page count.
        this.urls = urls.toArray(new String[urls.size()]);
    }

    @Override
    public int getCount() {
        return urls.length;
    }


    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", String.valueOf(urls[position]));
        // Each page gets the whole array and its own index, which ImageFragment forwards on a tap.
        bundle.putCharSequenceArray("stack", urls);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);

        return fragment;


    }
}
