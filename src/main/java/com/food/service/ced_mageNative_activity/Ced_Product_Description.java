/*
 * Shows a product's description, passed in as the "description" intent extra, in a WebView under a
 * fixed toolbar title. An empty description hides the WebView and shows a button in the stored
 * theme colour that goes back.
 */
package com.food.service.ced_mageNative_activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;

import java.util.Objects;

public class Ced_Product_Description extends Ced_NavigationActivity {
    SettingsStore theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup layout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.activity_ced__product__description, layout, true);
        setupDrawer();
        String title = "Product Information";
        setToolbarText(title);
        Button empty_product_desc = (Button) findViewById(R.id.noprod_desc);
        theme = new SettingsStore(this);
        // The stored colour gets a "#" prefix here, so SettingsStore must hold it as hex digits
        // without one.
        empty_product_desc.setBackgroundColor(Color.parseColor("#" + theme.getButtonColor()));
        WebView product_Details = findViewById(R.id.products_details);
        // With no extras neither branch runs, and the WebView and button keep their layout
        // visibility.
        if ((getIntent().getExtras()) != null) {
            String description = getIntent().getStringExtra("description");
            Log.d("REpo", "" + description);
            if (!Objects.equals(description, "")) {
                // fromHtml decodes entity-escaped markup into real tags, for example
                // "&lt;p&gt;Hi&lt;/p&gt;" becomes "<p>Hi</p>". The WebView then renders that as
                // HTML.
                String html = Html.fromHtml(description).toString();
                product_Details.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else {
                empty_product_desc.setVisibility(View.VISIBLE);
                product_Details.setVisibility(View.GONE);

            }
        }
        empty_product_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Returning false shows no options menu on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
