/*
 * Opens the drawer shell titled with the app name and loads the address from the intent's "link"
 * extra into a WebView with JavaScript turned on.
 */
package com.food.service.ced_mageNative_activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;

/**
 * Shows the page named by the "link" extra (a banner of type website or a static push) in a
 * WebView.
 */
public class Ced_Weblink extends Ced_NavigationActivity {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.main, contentFrameLayout, true);
        setupDrawer();
        setToolbarText(getResources().getString(R.string.app_name));
        WebView webView = findViewById(R.id.webview);
        // A WebView has JavaScript off by default; pages that need scripts depend on this line.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The address comes only from the "link" extra, so every caller has to put it into the
        // intent.
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
