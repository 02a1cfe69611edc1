/*
 * Lists a product's attributes by group, parsed from the JSON array text in the "attribute_groups"
 * intent extra. Each group that has an "attribute" array becomes a titled block with one name and
 * text row per attribute. Groups without that array are skipped. A missing or unparsable extra
 * leaves the list empty.
 */
package com.food.service.ced_mageNative_activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_Product_Specification extends Ced_NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup rootView = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.atributes,
                rootView, true);
        LinearLayout attributes = (LinearLayout) findViewById(R.id.attributes);
        setupDrawer();
        setToolbarText("Product Specification");
        try {
            // Parsing fails on null or malformed text and lands in the outer catch, so nothing is
            // shown.
            JSONArray attributes_group = new JSONArray(getIntent().getStringExtra("attribute_groups"));
            Log.i("attributes_group", "" + attributes_group);
            for (int count = 0; count < (attributes_group).length(); count++) {
                JSONObject attribute_group = attributes_group.getJSONObject(count);
                View view = View.inflate(this, R.layout.attribute_group, null);
                TextView attribute_group_name = (TextView) view.findViewById(R.id.attributegrouptittle);
                LinearLayout subattributes = (LinearLayout) view.findViewById(R.id.subattributes);
                attribute_group_name.setText(attribute_group.getString("name"));
                // The inner catch isolates each group: if one attribute lacks name or text, that
                // group's block is dropped, while later groups are still built.
                try {
                    if (attribute_group.has("attribute")) {
                        for (int subcount = 0; subcount < attribute_group.getJSONArray("attribute").length(); subcount++) {
                            JSONObject attribute = attribute_group.getJSONArray("attribute").getJSONObject(subcount);
                            View attributeview = View.inflate(this, R.layout.attribute, null);
                            TextView keyview = (TextView) attributeview.findViewById(R.id.key);
                            TextView valueview = (TextView) attributeview.findViewById(R.id.value);
                            keyview.setText(attribute.getString("name"));
                            valueview.setText(attribute.getString("text"));
                            subattributes.addView(attributeview);
                        }
                        // Added only after all its rows, so a group is shown whole or not at all.
                        attributes.addView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false shows no options menu on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
