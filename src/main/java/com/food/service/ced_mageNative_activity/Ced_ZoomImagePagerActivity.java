/*
 * A full-screen image viewer that receives an array of image URLs under "IMAGEURL" and a start
 * index under "POS", which defaults to 0. A pager with one ZoomImageFragment per URL and a
 * thumbnail Gallery are both set to the start index. Selecting in either one moves the other. The
 * inner pager adapter reads the activity's imageUrls, so the array must be set before either
 * adapter is created.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.food.service.R;

public class Ced_ZoomImagePagerActivity extends android.support.v4.app.FragmentActivity {

    private NonSwipeableViewPager imagePager;
    private Gallery thumbnailGallery;
    private String[] imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magenative_content_zoom_image_pager);
        Intent intent = getIntent();
        // The caller must supply this array: getCount reads its length, so a missing extra leaves
        // it null, and sizing the pager would then throw.
        imageUrls = intent.getStringArrayExtra("IMAGEURL");
        int pos = intent.getIntExtra("POS", 0);
        thumbnailGallery = findViewById(R.id.MageNative_productgallery);
        imagePager = findViewById(R.id.MageNative_pager);

        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
        imagePager.setAdapter(adapter);
        imagePager.setCurrentItem(pos);
        GalleryAdapter galleryAdapter = new GalleryAdapter(getApplicationContext(), imageUrls);
        thumbnailGallery.setAdapter(galleryAdapter);
        thumbnailGallery.setSelection(pos);
        // Picking a thumbnail moves the pager. That fires onPageSelected, which sets the gallery
        // to the position it already has, so the two listeners settle and do not loop.
        thumbnailGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                imagePager.setCurrentItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // keeps the thumbnail gallery in step with the pager
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                thumbnailGallery.setSelection(position);
            }
        });
    }

    @Override
    protected void onResume() {
        invalidateOptionsMenu();
        super.onResume();
    }

    /**
     * The class is inner rather than static so getItem can read the activity's imageUrls.
     * FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem runs
     * only for a position whose fragment is not already there.
     */
    class ImagePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        ImagePagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }


        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            ZoomImageFragment zoomImageFragment = new ZoomImageFragment();
            Bundle bundle = new Bundle();
            // Each fragment gets its single URL through the "current" argument. The position
            // indexes imageUrls directly, so the page count and array length must match.
            bundle.putString("current", imageUrls[position]);
            zoomImageFragment.setArguments(bundle);
            return zoomImageFragment;
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

    }
}
