/*
 * Lists the child categories of the category passed in the "cat_id" extra and lets the user drill
 * down. One request fetches both the child categories and the products. When products exist, a
 * header row with the category's round image opens the product listing for the current category.
 * Tapping a row opens another copy of this screen when the row reports children, or the product
 * listing when it does not, and passes on the row's id, name and image URL.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_SubCategories extends Ced_NavigationActivity {


    /**
     * Category list endpoint, with the parent id appended as a query parameter in onCreate.
     */
    private String categoriesUrl = "";
    private ListView categoriesList;
    private CategoryAdapter categoryAdapter = null;
    /**
     * Image URL of the current category, taken from the launching intent and shown in the header.
     */
    private String imageUrl = "";
    private FontUtil fontHelper = null;

    /**
     * Fetches categories and products from categoriesUrl. Nothing is shown when success is not
     * "true" or parsing fails.
     */
    private void loadCategories() {
        new ApiRequestTask(new ResponseCallback() {

            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject responseJsonObject = new JSONObject(response.toString());
                    if (responseJsonObject.getString("success").equals("true")) {
                        JSONArray categoryList = responseJsonObject.getJSONArray("categories");
                        categoryAdapter = new CategoryAdapter(Ced_SubCategories.this, categoryList, true);
                        JSONArray productsArray = responseJsonObject.getJSONArray("products");
                        // The header is added only when the category holds products of its own,
                        // since it leads to their listing.
                        if (productsArray.length() > 0) {
                            View header = View.inflate(Ced_SubCategories.this, R.layout.magenative_sub_cat, null);
                            ImageView imageView = header.findViewById(R.id.cat_image);
                            TextView textView = header.findViewById(R.id.cat_title);
                            Objects.requireNonNull(fontHelper).setFont(textView, "gothamnormal.ttf", Ced_SubCategories.this);
                            // Loads the category image as a circle, showing the placeholder while
                            // loading and on error.
                            Glide.with(Ced_SubCategories.this)
                                    .load(imageUrl)
                                    .thumbnail(.5f)
                                    .crossFade()
                                    .placeholder(R.drawable.placeholder)
                                    .error(R.drawable.placeholder)
                                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CircleTransformation(Ced_SubCategories.this)})
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(imageView);
                            header.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Ced_SubCategories.this, Ced_ProductListing.class);
                                    intent.putExtra("cat_id", getIntent().getStringExtra("cat_id"));
                                    intent.putExtra("cat_name", getIntent().getStringExtra("cat_name"));
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                }
                            });
                            // The header is added before setAdapter, an order that older ListView
                            // versions require.
                            categoriesList.addHeaderView(header);
                        }
                        categoriesList.setAdapter(categoryAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this).execute(categoriesUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup frame = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_subcategory, frame, true);
        setupDrawer();
        fontHelper = new FontUtil();
        setToolbarText(getIntent().getStringExtra("cat_name"));
        imageUrl = getIntent().getStringExtra("imageurl");
        // The parent id is taken from the "cat_id" extra, so each level of drill-down queries its
        // own children.
        categoriesUrl = getResources().getString(R.string.base_url) + "magenative/category/lists&parent_id=" + getIntent().getStringExtra("cat_id");
        categoriesList = findViewById(R.id.categories_list);
        categoriesList.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        categoriesList.setDividerHeight(0);
        View view = View.inflate(this, R.layout.magenative_homepage_products, null);
        RecyclerView productlist = view.findViewById(R.id.MageNative_homepage_products);
        productlist.setHasFixedSize(true);
        productlist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        loadCategories();
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                TextView catidtxt = v.findViewById(R.id.cat_id);
                TextView hasChildtxt = v.findViewById(R.id.has_child);
                TextView catnametxt = v.findViewById(R.id.cat_title);
                TextView imageurl = v.findViewById(R.id.imageurl);
                Intent i;
                // A has_child value of "0" marks a leaf category, which goes straight to its
                // products; any other value opens this screen again one level down.
                if (hasChildtxt.getText().toString().equals("0")) {
                    i = new Intent(Ced_SubCategories.this, Ced_ProductListing.class);
                } else {
                    i = new Intent(Ced_SubCategories.this, Ced_SubCategories.class);
                }
                // The values come from views in the tapped row, so the header row does not shift
                // which category is opened.
                i.putExtra("cat_id", catidtxt.getText().toString());
                i.putExtra("cat_name", catnametxt.getText().toString());
                i.putExtra("imageurl", imageurl.getText().toString());
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown on this screen.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
