/*
 * Opens the navigation shell titled with the app name and puts a fresh HomeFragment into its frame
 * container.
 */
package com.food.service.ced_mageNative_activity;

import android.os.Bundle;

import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;

/**
 * Home screen: the shell with the drawer toggle, holding HomeFragment in its frame.
 */
public class Ced_HomePage extends Ced_NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No setupDrawer here: the home page keeps the drawer toggle instead of a back arrow.
        setToolbarText(getResources().getString(R.string.app_name));
        // replace removes whatever fragment the frame already holds, so a recreated activity still
        // ends with one HomeFragment in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.MageNative_frame_container, new HomeFragment()).commit();
    }
}
