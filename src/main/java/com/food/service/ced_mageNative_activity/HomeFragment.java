/*
 * Builds a scrolling home screen from two server responses: a home document whose sort_order keys
 * pick which sections appear and in what order, and a category list that becomes one tappable row
 * per category. onCreateView builds both URLs from the base_url resource, starts both requests,
 * and wires pull-to-refresh to clear the container and repeat them. parseHome stores the home JSON
 * in homeJson and calls addSection for each key. addSection and addBanners then read their blocks
 * back out of homeJson and append inflated views to the shared container. Taps on categories, grid
 * tiles, banner slides and category rows open listing, product, subcategory or web-link screens,
 * passing ids as intent extras.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.food.service.R;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends android.support.v4.app.Fragment {
    /**
     * Its spinner is turned off only by the home callback, after parseHome returns; the category
     * callback never touches it.
     */
    private SwipeRefreshLayout swipeRefresh = null;
    /**
     * Holds the last parsed home response. parseHome sets it before any addSection call, because
     * every section builder reads its block from the "home" object inside it.
     */
    private JSONObject homeJson = null;
    /**
     * Both are built once in onCreateView and reused unchanged by every refresh.
     */
    private String homeUrl = "", categoriesUrl = "";
    /**
     * Created in onCreateView before the first load, because every section builder styles its text
     * through it.
     */
    private FontUtil fontHelper = null;
    private CategoryAdapter adapter = null;
    private EditText searchField;
    /**
     * Single parent for all home sections and category rows. Children are only appended, in the
     * order the callbacks run, and are removed only on refresh.
     */
    private LinearLayout container;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.magenative_homepage, viewGroup, false);
        // Each URL is the base_url string resource with a path appended; categoriesUrl carries
        // level=1 exactly as written.
        homeUrl = getResources().getString(R.string.base_url) + "magenative/home";
        categoriesUrl = Objects.requireNonNull(getActivity()).getResources().getString(R.string.base_url) + "magenative/category/lists&level=1";
        // The views and the font helper must be assigned before loadHome and loadCategories,
        // because their callbacks append to container and style text through fontHelper.
        container = rootView.findViewById(R.id.mainparent);
        swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        searchField = rootView.findViewById(R.id.search_edt);
        fontHelper = new FontUtil();
        // The two requests start back to back, and each appends its views when its callback runs,
        // so the order of the two blocks in container follows the order of the callbacks.
        loadHome();
        loadCategories();
        // requireNonNull throws here if the inflated layout has no swiperefresh view.
        Objects.requireNonNull(swipeRefresh).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Refresh clears every child first, so the reload does not stack a second copy of
                // the sections and category rows beneath the first.
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                Log.i("Refresh", "onRefresh called from SwipeRefreshLayout");
                // Both loads run again against the same URLs built above.
                loadHome();
                loadCategories();
            }
        });
        // A tap on the search field opens Ced_Search instead of editing text here.
        searchField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Ced_Search.class);
                startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * Fetches homeUrl and passes the response's text to parseHome. It must be called while the
     * fragment is attached, since getActivity is required non-null when the request is created.
     */
    private void loadHome() {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    parseHome(response.toString());
                    // parseHome catches its own errors, so a malformed body still reaches this
                    // line and stops the spinner.
                    Objects.requireNonNull(swipeRefresh).setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Objects.requireNonNull(getActivity())).execute(homeUrl);
    }

    /**
     * Does nothing unless success reads as "true"; getString also coerces a JSON boolean true to
     * that text. The keys of sort_order decide the sections, in the order names() lists them, and
     * the values under those keys are never read.
     */
    private void parseHome(String response) {
        try {
            homeJson = new JSONObject(response);
            if (homeJson.getString("success").equals("true")) {
                JSONObject jsonObject = homeJson.getJSONObject("sort_order");
                JSONArray jsonArray = jsonObject.names();
                Log.i("showing_order", "" + jsonArray);
                // With an empty sort_order, names() returns null and the length call throws; the
                // catch below swallows it, so no section is added.
                for (int i = 0; i < jsonArray.length(); i++) addSection(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one sort_order key to a section builder. Keys with no case, and bannertwo through
     * bannerfive, add nothing, and only bannerone goes to addBanners. Every branch catches its own
     * exceptions, so one bad section does not stop the loop in parseHome.
     */
    private void addSection(String layoutKey) {
        switch (layoutKey) {
            case "bannerone":
                addBanners(layoutKey);
                break;
            case "category": {
                try {
                    // Each section reads its block from homeJson.home under the same key it has in
                    // sort_order, so the two keys must match, or getJSONObject throws and the
                    // section is skipped.
                    JSONObject category = Objects.requireNonNull(homeJson).getJSONObject("home").getJSONObject("category");
                    // getInt accepts 1 or "1", and any other status skips the section. The section
                    // is added only when the categories array is non-empty.
                    if (category.getInt("status") == 1) {
                        View currentView = View.inflate(getActivity(), R.layout.slidercategories, null);
                        TextView head = currentView.findViewById(R.id.head);
                        TextView subTitle = currentView.findViewById(R.id.subtittle);
                        fontHelper.setFont(head, getResources().getString(R.string.app_font), Objects.requireNonNull(getActivity()));
                        fontHelper.setFont(subTitle, "gothamnormal.ttf", getActivity());
                        // Category rows go into this inner layout, not into container; only the
                        // finished section is added to container.
                        LinearLayout scrollableLayout = currentView.findViewById(R.id.slidercategoriescontainer);
                        JSONArray jsonArray = category.getJSONArray("categories");
                        if (jsonArray.length() > 0) {
                            head.setText(category.getString("title"));
                            subTitle.setText(category.getString("sub_title"));
                            // An empty title hides the subtitle as well, even when sub_title has
                            // text.
                            if (category.getString("title").isEmpty()) {
                                head.setVisibility(View.GONE);
                                subTitle.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject categories = jsonArray.getJSONObject(i);
                                View eachView = View.inflate(getActivity(), R.layout.magenative_homepage_topcategories, null);
                                ImageView image = eachView.findViewById(R.id.category_image);
                                TextView name = eachView.findViewById(R.id.categoryname);
                                // The category id is kept as text in this row's view, and the
                                // click handler below reads it back from there together with the
                                // name.
                                TextView cat_id = eachView.findViewById(R.id.categoryid);
                                name.setText(categories.getString("name"));
                                cat_id.setText(categories.getString("category_id"));
                                // Both loads target the same ImageView. The second uses the
                                // trimmed URL, a half-size thumbnail, a cross-fade, a
                                // CircleTransformation, and disk caching of all versions.
                                Glide.with(getActivity()).load(categories.getString("image")).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(image);
                                Glide.with(getActivity()).load(categories.getString("image").trim()).thumbnail(0.5f).crossFade().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CircleTransformation(getActivity())}).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(image);
                                scrollableLayout.addView(eachView);
                                eachView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens Ced_ProductListing with cat_id and cat_name extras
                                        // and a slide-in transition.
                                        Intent intent = new Intent(getActivity(), Ced_ProductListing.class);
                                        intent.putExtra("cat_id", cat_id.getText().toString());
                                        intent.putExtra("cat_name", name.getText().toString());
                                        Objects.requireNonNull(getActivity()).startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                    }
                                });
                            }
                            // Added only when at least one category exists, so an empty list
                            // leaves no bare heading.
                            container.addView(currentView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "category_grid": {
                try {
                    // Fills a fixed layout of four tiles from category_grids. Entry 0 goes to tile
                    // 1, entry 1 to tile 2, and so on; entries past the fourth have no case and
                    // are ignored.
                    JSONObject category_grid = Objects.requireNonNull(homeJson).getJSONObject("home").getJSONObject("category_grid");
                    if (category_grid.getInt("status") == 1) {
                        View currentView = View.inflate(getActivity(), R.layout.magenative_homepage_categorygrid, null);
                        TextView head = currentView.findViewById(R.id.head);
                        TextView subTitle = currentView.findViewById(R.id.subtittle);
                        // Title and subtitle are set before the empty-title test below, which then
                        // hides both.
                        head.setText(category_grid.getString("title"));
                        subTitle.setText(category_grid.getString("sub_title"));
                        fontHelper.setFont(head, getResources().getString(R.string.app_font), Objects.requireNonNull(getActivity()));
                        fontHelper.setFont(subTitle, getResources().getString(R.string.app_font), getActivity());
                        if (category_grid.getString("title").isEmpty()) {
                            head.setVisibility(View.GONE);
                            subTitle.setVisibility(View.GONE);
                        }
                        ImageView catgrid_image1 = currentView.findViewById(R.id.MageNative_catgrid_image1);
                        final TextView catgrid_title1 = currentView.findViewById(R.id.MageNative_catgrid_title1);
                        final TextView catgrid_id1 = currentView.findViewById(R.id.MageNative_catgrid_id1);
                        ImageView catgrid_image2 = currentView.findViewById(R.id.MageNative_catgrid_image2);
                        final TextView catgrid_title2 = currentView.findViewById(R.id.MageNative_catgrid_title2);
                        final TextView catgrid_id2 = currentView.findViewById(R.id.MageNative_catgrid_id2);
                        ImageView catgrid_image3 = currentView.findViewById(R.id.MageNative_catgrid_image3);
                        final TextView catgrid_title3 = currentView.findViewById(R.id.MageNative_catgrid_title3);
                        final TextView catgrid_id3 = currentView.findViewById(R.id.MageNative_catgrid_id3);
                        ImageView catgrid_image4 = currentView.findViewById(R.id.MageNative_catgrid_image4);
                        final TextView catgrid_title4 = currentView.findViewById(R.id.MageNative_catgrid_title4);
                        final TextView catgrid_id4 = currentView.findViewById(R.id.MageNative_catgrid_id4);
                        TextView catgrid_description4 = currentView.findViewById(R.id.description4);
                        TextView catgrid_description3 = currentView.findViewById(R.id.description3);
                        TextView catgrid_description2 = currentView.findViewById(R.id.description2);
                        TextView catgrid_description1 = currentView.findViewById(R.id.description1);
                        JSONArray jsonArray = category_grid.getJSONArray("category_grids");
                        LinearLayout section1 = currentView.findViewById(R.id.section1);
                        LinearLayout section2 = currentView.findViewById(R.id.section2);
                        LinearLayout section3 = currentView.findViewById(R.id.section3);
                        LinearLayout section4 = currentView.findViewById(R.id.section4);
                        // Listeners are attached to all four tiles before any data is filled in.
                        // Each one reads its tile's id and title text at tap time and sends
                        // whatever the tile shows then.
                        section1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), Ced_ProductListing.class);
                                intent.putExtra("cat_id", catgrid_id1.getText().toString());
                                intent.putExtra("cat_name", catgrid_title1.getText().toString());
                                Objects.requireNonNull(getActivity()).startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }
                        });
                        section2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), Ced_ProductListing.class);
                                intent.putExtra("cat_id", catgrid_id2.getText().toString());
                                intent.putExtra("cat_name", catgrid_title2.getText().toString());
                                Objects.requireNonNull(getActivity()).startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }
                        });
                        section3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), Ced_ProductListing.class);
                                intent.putExtra("cat_id", catgrid_id3.getText().toString());
                                intent.putExtra("cat_name", catgrid_title3.getText().toString());
                                Objects.requireNonNull(getActivity()).startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }
                        });
                        section4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), Ced_ProductListing.class);
                                intent.putExtra("cat_id", catgrid_id4.getText().toString());
                                intent.putExtra("cat_name", catgrid_title4.getText().toString());
                                Objects.requireNonNull(getActivity()).startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }
                        });
                        // Each filled tile is made VISIBLE. With three entries, tiles 1 to 3 are
                        // shown and tile 4 keeps the visibility its layout gives it.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                switch (i) {
                                    case 0:
                                        // Names are upper-cased using the default locale.
                                        // Descriptions pass through Html.fromHtml, so any markup
                                        // in them renders as styled text.
                                        catgrid_title1.setText(jsonObject.getString("name").toUpperCase());
                                        fontHelper.setFont(catgrid_title1, getResources().getString(R.string.app_font), Objects.requireNonNull(getActivity()));
                                        catgrid_description1.setText(Html.fromHtml(jsonObject.getString("description")));
                                        fontHelper.setFont(catgrid_description1, "gothamnormal.ttf", getActivity());
                                        catgrid_id1.setText(jsonObject.getString("category_id"));
                                        Glide.with(getActivity()).load(jsonObject.getString("image").trim()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(catgrid_image1);
                                        section1.setVisibility(View.VISIBLE);
                                        break;
                                    case 1:
                                        catgrid_title2.setText(jsonObject.getString("name").toUpperCase());
                                        fontHelper.setFont(catgrid_title2, getResources().getString(R.string.app_font), getActivity());
                                        catgrid_description2.setText(Html.fromHtml(jsonObject.getString("description")));
                                        fontHelper.setFont(catgrid_description2, "gothamnormal.ttf", getActivity());
                                        catgrid_id2.setText(jsonObject.getString("category_id"));
                                        Glide.with(getActivity()).load(jsonObject.getString("image").trim()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(catgrid_image2);
                                        section2.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        catgrid_title3.setText(jsonObject.getString("name").toUpperCase());
                                        fontHelper.setFont(catgrid_title3, getResources().getString(R.string.app_font), getActivity());
                                        catgrid_description3.setText(Html.fromHtml(jsonObject.getString("description")));
                                        fontHelper.setFont(catgrid_description3, "gothamnormal.ttf", getActivity());
                                        catgrid_id3.setText(jsonObject.getString("category_id"));
                                        Glide.with(getActivity()).load(jsonObject.getString("image").trim()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(catgrid_image3);
                                        section3.setVisibility(View.VISIBLE);
                                        break;
                                    case 3:
                                        catgrid_title4.setText(jsonObject.getString("name").toUpperCase());
                                        fontHelper.setFont(catgrid_title4, getResources().getString(R.string.app_font), getActivity());
                                        catgrid_description4.setText(Html.fromHtml(jsonObject.getString("description")));
                                        fontHelper.setFont(catgrid_description4, "gothamnormal.ttf", getActivity());
                                        catgrid_id4.setText(jsonObject.getString("category_id"));
                                        Glide.with(getActivity()).load(jsonObject.getString("image").trim()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(catgrid_image4);
                                        section4.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                            // The grid is added only when category_grids is non-empty.
                            container.addView(currentView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "product": {
                try {
                    JSONObject product = Objects.requireNonNull(homeJson).getJSONObject("home").getJSONObject("product");
                    if (product.getInt("status") == 1) {
                        View currentView = View.inflate(getActivity(), R.layout.magenative_homepage_products, null);
                        TextView head = currentView.findViewById(R.id.head);
                        TextView subTitle = currentView.findViewById(R.id.subtittle);
                        // The head shows the trimmed title, while the hide test below checks the
                        // title as sent.
                        head.setText(product.getString("title").trim());
                        subTitle.setText(product.getString("sub_title"));
                        fontHelper.setFont(head, getResources().getString(R.string.app_font), Objects.requireNonNull(getActivity()));
                        fontHelper.setFont(subTitle, "gothamnormal.ttf", getActivity());
                        if (product.getString("title").isEmpty()) {
                            head.setVisibility(View.GONE);
                            subTitle.setVisibility(View.GONE);
                        }
                        RecyclerView productList = currentView.findViewById(R.id.MageNative_homepage_products);
                        // setHasFixedSize tells the RecyclerView that its own size does not change
                        // with the adapter's contents; the list scrolls horizontally.
                        productList.setHasFixedSize(true);
                        productList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                        JSONArray products = product.getJSONArray("products");
                        if (products.length() > 0) {
                            // ProductRecyclerAdapter receives the products array and the
                            // "from_home_page" tag. The section is added only when there is at
                            // least one product.
                            ProductRecyclerAdapter productsAdapter = new ProductRecyclerAdapter(getActivity(), products, "from_home_page");
                            productList.setAdapter(productsAdapter);
                            productsAdapter.notifyDataSetChanged();
                            container.addView(currentView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // These banner keys are accepted and skipped; only bannerone is built.
            case "bannertwo":
            case "bannerthree":
            case "bannerfour":
            case "bannerfive":
                break;
            case "footer": {
                try {
                    JSONObject footer = Objects.requireNonNull(homeJson).getJSONObject("home").getJSONObject("footer");
                    if (footer.getInt("status") == 1) {
                        View currentView = View.inflate(getActivity(), R.layout.magenative_homepage_footer, null);
                        ImageView footerImage = currentView.findViewById(R.id.MageNative_footer_image);
                        final TextView footerText = currentView.findViewById(R.id.MageNative_footer_title);
                        fontHelper.setFont(footerText, getResources().getString(R.string.app_font), Objects.requireNonNull(getActivity()));
                        // The footer image loads whether or not footer_text is empty; an empty
                        // text only hides the text view.
                        Glide.with(getActivity()).load(footer.getString("footer_image_url").trim()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(footerImage);
                        if (footer.getString("footer_text").isEmpty()) footerText.setVisibility(View.GONE);
                        footerText.setText(footer.getString("footer_text"));
                        container.addView(currentView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Builds one banner section from the block stored under bannerkey inside "home". Each entry in
     * banners becomes its own slider holding that entry's slides. An entry with no slides adds no
     * slider, and the section is added only if at least one slider was built. For example, entries
     * with 2, 0 and 3 slides give two sliders.
     */
    private void addBanners(String bannerkey) {
        try {
            JSONObject bannerjson = Objects.requireNonNull(homeJson).getJSONObject("home").getJSONObject(bannerkey);
            if (bannerjson.getInt("status") == 1) {
                // This layout holds the heading and bannercontainers; every slider view is placed
                // inside it.
                View currentView = View.inflate(getActivity(), R.layout.linear, null);
                LinearLayout bannerscontainer = currentView.findViewById(R.id.bannercontainers);
                JSONArray jsonArray = bannerjson.getJSONArray("banners");
                TextView head = currentView.findViewById(R.id.head);
                TextView sub_title = currentView.findViewById(R.id.subtittle);
                fontHelper.setFont(head, getResources().getString(R.string.app_font), Objects.requireNonNull(getActivity()));
                fontHelper.setFont(sub_title, "gothamnormal.ttf", getActivity());
                if (jsonArray.length() > 0) {
                    head.setText(bannerjson.getString("title"));
                    sub_title.setText(bannerjson.getString("sub_title"));
                    if (bannerjson.getString("title").isEmpty()) {
                        head.setVisibility(View.GONE);
                        sub_title.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // An entry without a slides array throws here, and the catch then drops
                        // the whole banner section, including any sliders already built.
                        JSONArray slides = jsonObject.getJSONArray("slides");
                        View bannerView = View.inflate(getActivity(), R.layout.magenative_homepage_banners, null);
                        SliderLayout sliderLayout = bannerView.findViewById(R.id.slider);
                        if (slides.length() > 0) {
                            for (int j = 0; j < slides.length(); j++) {
                                JSONObject currentObj = slides.getJSONObject(j);
                                TextSliderView textSliderView = new TextSliderView(getActivity());
                                // Each slide shows its title as the caption and loads its trimmed
                                // image URL, scaled to fit.
                                textSliderView.description(currentObj.getString("title")).image(currentObj.getString("image").trim()).setScaleType(BaseSliderView.ScaleType.Fit);
                                // A fresh Bundle for each slide carries that slide's link, so the
                                // click handler reads the link of the slide that was tapped.
                                textSliderView.bundle(new Bundle());
                                // link type and target id, joined by '#'
                                textSliderView.getBundle().putString("link_typeandid", currentObj.getString("link_type") + "#" + currentObj.getString("link_id"));
                                textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {
                                        // The stored value is split on the first '#'. For
                                        // example, "category#12" becomes type "category" and id
                                        // "12", and a website link keeps any '#' of its own. A
                                        // type other than category, product or website opens
                                        // nothing.
                                        String[] linktypeAndId = Objects.requireNonNull(slider.getBundle().getString("link_typeandid")).split("#", 2);
                                        // These are three separate checks rather than else-if; at
                                        // most one can match, because the type is a single string.
                                        if (linktypeAndId[0].equals("category")) {
                                            Intent i = new Intent(getActivity(), Ced_ProductListing.class);
                                            i.putExtra("cat_id", linktypeAndId[1]);
                                            HomeFragment.this.startActivity(i);
                                        }
                                        if (linktypeAndId[0].equals("product")) {
                                            Intent i = new Intent(getActivity(), Ced_ProductView.class);
                                            i.putExtra("product_id", linktypeAndId[1]);
                                            HomeFragment.this.startActivity(i);
                                        }
                                        if (linktypeAndId[0].equals("website")) {
                                            Intent i = new Intent(getActivity(), Ced_Weblink.class);
                                            i.putExtra("link", linktypeAndId[1]);
                                            HomeFragment.this.startActivity(i);
                                        }
                                    }
                                });
                                sliderLayout.addSlider(textSliderView);
                            }
                            // Set once per slider, after all of its slides have been added.
                            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
                            sliderLayout.setDuration(1L);
                            bannerscontainer.addView(bannerView);
                        }
                    }
                    // Skips the whole heading when no entry had slides, even though banners itself
                    // was non-empty.
                    if (bannerscontainer.getChildCount() > 0) container.addView(currentView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each category becomes one tappable row, appended to the same container as the home sections.
     * A refresh clears these rows along with the sections and loads them again.
     */
    public void loadCategories() {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject categoryJson = new JSONObject(response.toString());
                    // Nothing is added unless success reads as "true".
                    if (categoryJson.getString("success").equals("true")) {
                        JSONArray jsonArray = categoryJson.getJSONArray("categories");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject eachObject = jsonArray.getJSONObject(i);
                            // Each row stores the image URL, id and child count as text in its own
                            // views, and the click handler reads them back when the row is tapped.
                            View currentView = View.inflate(getContext(), R.layout.magenative_category_listing, null);
                            RelativeLayout layout = currentView.findViewById(R.id.back);
                            final TextView title = currentView.findViewById(R.id.cat_title);
                            TextView description = currentView.findViewById(R.id.cat_description);
                            ImageView image = currentView.findViewById(R.id.cat_image);
                            final TextView id = currentView.findViewById(R.id.cat_id);
                            final TextView hasChild = currentView.findViewById(R.id.has_child);
                            final TextView imageurl = currentView.findViewById(R.id.imageurl);
                            Glide.with(getContext()).load(eachObject.getString("image")).crossFade().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(image);
                            imageurl.setText(eachObject.getString("image"));
                            id.setText(eachObject.getString("category_id"));
                            // categories holds the child count; getString turns a number such as 0
                            // into "0", which the click test below compares against.
                            hasChild.setText(eachObject.getString("categories"));
                            title.setText(eachObject.getString("name"));
                            currentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent;
                                    // Exactly "0" opens Ced_ProductListing, and any other text,
                                    // such as "3", opens Ced_SubCategories. Both receive cat_id,
                                    // cat_name and imageurl extras.
                                    if (hasChild.getText().toString().equals("0")) {
                                        intent = new Intent(getActivity(), Ced_ProductListing.class);
                                    } else {
                                        intent = new Intent(getActivity(), Ced_SubCategories.class);
                                    }
                                    intent.putExtra("cat_id", id.getText().toString());
                                    intent.putExtra("cat_name", title.getText().toString());
                                    intent.putExtra("imageurl", imageurl.getText().toString());
                                    // startActivity is called on the fragment, then the transition
                                    // is applied on its activity.
                                    startActivity(intent);
                                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                }
                            });
                            // Rows go after whatever container already holds, so they follow the
                            // home sections when the home callback ran first.
                            container.addView(currentView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Objects.requireNonNull(getActivity())).execute(categoriesUrl);
    }
}
