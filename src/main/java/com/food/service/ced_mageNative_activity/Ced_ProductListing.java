/*
 * Shows a category's products in a paged grid, with sorting, filtering and a tap-through to each
 * product. onCreate builds the request parameters from the intent's category id and sends the
 * first POST. loadProducts appends each reply's products to the static productList and then calls
 * onResume, which rebuilds the grid adapter from that list. Scrolling to the end, picking a sort,
 * or applying or clearing filters each change the shared requestParams, page and hasMorePages
 * before calling loadProducts again. Sorts and filters also empty the list and go back to page 1.
 * The sort and filter choices offered come from the last reply that was not a scroll page.
 */
package com.food.service.ced_mageNative_activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.session.CustomerSession;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the network callback and the click and scroll listeners;
 * productList and productPositions are static and are replaced with empty collections on every
 * onCreate.
 */
public class Ced_ProductListing extends Ced_NavigationActivity {
    /**
     * Each entry holds the string fields title, image, id, price, special_price and is_wishlist
     * copied from one product of a reply, in arrival order across pages.
     */
    public static ArrayList<HashMap<String, String>> productList;
    /**
     * Maps a product id to that product's index in productList, kept in the order products
     * arrived.
     */
    public static LinkedHashMap<String, Integer> productPositions;
    private String listUrl = "";
    private String categoryId = "";
    private CustomerSession session;
    /**
     * The page most recently requested: reset to 1 by sort and filter actions and raised by one
     * for each scroll request.
     */
    private int page = 1;
    private GridView productGrid;
    /**
     * Guards scroll paging. It is set false while a scroll page is in flight and true again when a
     * reply brings products, so only one scroll request runs at a time and an empty page stops
     * paging.
     */
    private boolean hasMorePages = true;
    /**
     * One map reused for every request; its page, sort, order and filters keys build up across
     * actions until a clear or an empty apply replaces it with only category_id and page.
     */
    private HashMap<String, String> requestParams = null;
    private JSONArray sortOptions = null;
    private JSONArray filterOptions = null;
    private LinearLayout filterContainer = null;
    /**
     * The last sort picked, kept with sortOrder and handed to SortAdapter together with the
     * options each time the dialog opens.
     */
    private String sortField = "";
    private String sortOrder = "";
    private Dialog sortDialog;
    private ScrollView filterPanel = null;
    /**
     * Filter ids as strings, added and removed by the checkbox listeners; the list outlives each
     * rebuild of the filter panel.
     */
    private ArrayList<String> selectedFilters = null;
    /**
     * True while the filter panel is showing, so Back hides the panel instead of leaving the
     * screen.
     */
    private boolean filterPanelVisible = false;
    private String categoryName = " ";
    private FontUtil fontHelper = null;
    private RelativeLayout mainLayout = null;

    /**
     * Fetches one page of products and appends it to the static productList. The mode decides what
     * an empty or unsuccessful reply means. A "firstrequest" that comes back empty shows a toast
     * and closes the screen. A "reload" after a sort or filter shows the toast and an empty grid.
     * A "scroll" that comes back empty only stops further paging.
     */
    private void loadProducts(String url, final String mode, HashMap<String, String> requestParams) {
        // Captured now because requestParams is shared and its page value can change before the
        // reply comes back.
        final String sentPage = requestParams.get("page");
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // A scroll page asked for before a sort or filter restarted the list belongs to
                // the old list.
                if (mode.equals("scroll") && !sentPage.equals(String.valueOf(page))) {
                    return;
                }
                try {
                    JSONObject data = new JSONObject(response.toString());
                    // success must be the text "true"; a missing key makes getString throw, which
                    // lands in the catch below and leaves the grid as it was.
                    if (data.getString("success").equals("true")) {
                        JSONArray list = data.getJSONArray("products");
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject product = list.getJSONObject(i);
                                HashMap<String, String> productMap = new HashMap<>();
                                productMap.put("title", product.getString("name"));
                                productMap.put("image", product.getString("thumb"));
                                productMap.put("id", product.getString("product_id"));
                                productMap.put("price", product.getString("price"));
                                productMap.put("special_price", product.getString("special_price"));
                                productMap.put("is_wishlist", product.getString("is_wishlist"));
                                Objects.requireNonNull(productList).add(productMap);
                                // The index is taken right after the add, so each id maps to its
                                // new position; with 20 items already loaded, the first product of
                                // the next page gets index 20.
                                Objects.requireNonNull(productPositions).put(product.getString("product_id"), productList.indexOf(productMap));
                            }
                            // Sort and filter options are only replaced on a first request or a
                            // reload, never while paging.
                            if (!mode.equals("scroll")) {
                                sortOptions = data.getJSONArray("sorts");
                                filterOptions = data.getJSONArray("filters");
                            }
                            // Re-arms the paging that the scroll listener turned off when it sent
                            // this request.
                            hasMorePages = true;
                            Log.i("productID_position", ":" + productPositions);
                            // Rebuilds the grid adapter over the grown list.
                            onResume();
                        } else if (!mode.equals("scroll")) {
                            Toast.makeText(Ced_ProductListing.this, getResources().getString(R.string.noproducts), Toast.LENGTH_LONG).show();
                            if (mode.equals("firstrequest")) finish(); else onResume();
                        } else {
                            // Paging stays off, so no more scroll requests go out for this list
                            // until a sort or filter resets it.
                            hasMorePages = false;
                        }
                    } else if (!mode.equals("scroll")) {
                        Toast.makeText(Ced_ProductListing.this, getResources().getString(R.string.noproducts), Toast.LENGTH_LONG).show();
                        if (mode.equals("firstrequest")) finish(); else onResume();
                    } else {
                        // An unsuccessful scroll reply likewise leaves paging off.
                        hasMorePages = false;
                    }
                    // Shown after every reply that parses, whether or not it held products.
                    Objects.requireNonNull(mainLayout).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "POST", requestParams).execute(url);
    }

    /**
     * Joins items as "a,b,c": each item is followed by a comma and the last comma is cut, so
     * ["3","7"] gives "3,7". It needs at least one item, since with none the length would be set
     * to -1, which throws; the only caller checks the size first.
     */
    private static String joinWithComma(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            builder.append(item).append(",");
        }
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Rebuilds the filter side panel from filterOptions: one labelled block per group that has a
     * "filter" array, holding one checkbox per entry. Groups without that key are skipped, and a
     * group with an empty array still shows its label.
     */
    private void buildFilterPanel() {
        try {
            // Old views are removed so that opening the panel again does not stack duplicate
            // groups.
            if (Objects.requireNonNull(filterContainer).getChildCount() > 0) {
                filterContainer.removeAllViews();
            }
            for (int count = 0; count < Objects.requireNonNull(filterOptions).length(); count++) {
                final JSONObject filterGroup = filterOptions.getJSONObject(count);
                View view = View.inflate(this, R.layout.checkbox, null);
                LinearLayout checkbox = (LinearLayout) view.findViewById(R.id.checkbox);
                TextView lable = (TextView) view.findViewById(R.id.label);
                lable.setText(filterGroup.getString("name"));
                Objects.requireNonNull(fontHelper).setFont(lable, getResources().getString(R.string.app_font), Ced_ProductListing.this);
                if (filterGroup.has("filter")) {
                    JSONArray filterArray = filterGroup.getJSONArray("filter");
                    if (filterArray.length() > 0) {
                        for (int i = 0; i < filterArray.length(); i++) {
                            JSONObject object = filterArray.getJSONObject(i);
                            View filterView = View.inflate(Ced_ProductListing.this, R.layout.checkfilter, null);
                            final CheckBox checkBox = filterView.findViewById(R.id.check);
                            fontHelper.setFont(checkBox, "gothamnormal.ttf", this);
                            // The checkbox id carries the filter id, which the listener reads back
                            // to update selectedFilters; a non-numeric filter_id throws here and
                            // the catch stops building the remaining groups.
                            checkBox.setId(Integer.parseInt(object.getString("filter_id")));
                            checkBox.setText(object.getString("name"));
                            // Restores earlier choices; this runs before the listener is attached,
                            // so restoring a tick adds no duplicate id.
                            if (Objects.requireNonNull(selectedFilters).size() > 0 && selectedFilters.contains(object.getString("filter_id"))) {
                                checkBox.setChecked(true);
                            }
                            Log.i("filterlist", "" + selectedFilters);
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        selectedFilters.add(String.valueOf(checkBox.getId()));
                                    } else {
                                        // Unticking removes one matching id string from the
                                        // selection.
                                        selectedFilters.remove(String.valueOf(checkBox.getId()));
                                    }
                                    Log.i("filterlist", "" + selectedFilters);
                                }
                            });
                            checkbox.addView(filterView);
                        }
                    }
                    // Only groups with a "filter" key are added to the panel.
                    filterContainer.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog listing sortOptions; picking a row empties the list and reloads it from page
     * 1 with that sort.
     */
    private void showSortDialog() {
        sortDialog = new Dialog(this, R.style.PauseDialog);
        ViewGroup sortParent = (ViewGroup) Objects.requireNonNull(sortDialog.getWindow()).getDecorView();
        // Reaches into the dialog window's view tree and colours the second child of the decor's
        // first child black, so this relies on the platform dialog layout.
        ViewGroup sortMessage = (ViewGroup) sortParent.getChildAt(0);
        View v = sortMessage.getChildAt(1);
        v.setBackgroundColor(getResources().getColor(R.color.black));
        sortDialog.setTitle(Html.fromHtml("<center><font color='#ffffff'>" + getResources().getString(R.string.sortbyitems) + "</font></center>" + ""));
        LayoutInflater sortInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sortView = Objects.requireNonNull(sortInflater).inflate(R.layout.magenative_sortitemlist, null, false);
        sortDialog.setContentView(sortView);
        sortDialog.setCancelable(true);
        ListView sortList = sortDialog.findViewById(R.id.MageNative_sortlistview);
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortDialog.cancel();
                sortDialog.dismiss();
                // The row's direction text holds field and order joined by a hyphen: "price-DESC"
                // gives sortField "price" and sortOrder "DESC"; text with no hyphen makes sorts[1]
                // throw.
                String[] sorts = ((TextView) view.findViewById(R.id.MageNative_sortDirection)).getText().toString().split("-");
                sortField = sorts[0];
                sortOrder = sorts[1];
                page = 1;
                hasMorePages = true;
                // The existing map is updated in place, so any filters already applied stay in the
                // request.
                Objects.requireNonNull(requestParams).put("page", String.valueOf(page));
                requestParams.put("sort", sortField);
                requestParams.put("order", sortOrder);
                // Emptied before the request so the reloaded products start again at index 0.
                Objects.requireNonNull(productList).clear();
                loadProducts(listUrl, "reload", requestParams);
            }
        });
        sortList.setAdapter(new SortAdapter(this, sortOptions, sortField, sortOrder));
        sortDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel; only a second press leaves the screen.
        if (filterPanelVisible) {
            Objects.requireNonNull(filterPanel).setVisibility(View.GONE);
            filterPanelVisible = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup rootView = findViewById(R.id.MageNative_frame_container);
        // The grid layout is inflated into the drawer activity's frame first, because every
        // findViewById below looks up views from it.
        getLayoutInflater().inflate(R.layout.magenative_gridview,
                rootView, true);
        setupDrawer();
        mainLayout = findViewById(R.id.MageNative_main);
        //***********Toolbar**********
        if (getIntent().getStringExtra("cat_name") != null) {
            categoryName = getIntent().getStringExtra("cat_name");
        }
        TextView sortProduct = (TextView) findViewById(R.id.MageNative_sortproduct);
        final TextView filterProduct = (TextView) findViewById(R.id.MageNative_filterproduct);
        fontHelper = new FontUtil();
        fontHelper.setFont(sortProduct, getResources().getString(R.string.app_font), Ced_ProductListing.this);
        fontHelper.setFont(filterProduct, getResources().getString(R.string.app_font), Ced_ProductListing.this);
        setToolbarText(categoryName);

        fontHelper = new FontUtil();
        session = new CustomerSession(this);
        productGrid = findViewById(R.id.grid);
        RelativeLayout sortProducts = (RelativeLayout) this.findViewById(R.id.MageNative_sortsection);
        RelativeLayout filterProducts = (RelativeLayout) this.findViewById(R.id.MageNative_filtersection);
        TextView applyfilter = (TextView) findViewById(R.id.MageNative_applyfilter);
        TextView clearfilter = (TextView) findViewById(R.id.MageNative_clearfilter);
        filterPanel = (ScrollView) findViewById(R.id.mainview);
        filterContainer = (LinearLayout) findViewById(R.id.filters);
        selectedFilters = new ArrayList<>();

        applyfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPanelVisible = false;
                // With filters ticked, their ids are sent comma-joined in the existing params, so
                // any sort is kept. With none ticked, the params are rebuilt from category_id and
                // page alone, dropping both sort and filters.
                if (selectedFilters.size() > 0) {
                    String joinedString = joinWithComma(selectedFilters);
                    page = 1;
                    hasMorePages = true;
                    Objects.requireNonNull(requestParams).put("page", String.valueOf(page));
                    requestParams.put("filters", joinedString);
                    Objects.requireNonNull(productList).clear();
                    Objects.requireNonNull(filterPanel).setVisibility(View.GONE);
                } else {
                    Objects.requireNonNull(filterPanel).setVisibility(View.GONE);
                    requestParams = new HashMap<>();
                    page = 1;
                    hasMorePages = true;
                    requestParams.put("category_id", categoryId);
                    requestParams.put("page", String.valueOf(page));
                    Objects.requireNonNull(productList).clear();
                }
                loadProducts(listUrl, "reload", requestParams);
            }
        });
        clearfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPanelVisible = false;
                Objects.requireNonNull(filterPanel).setVisibility(View.GONE);
                // Clearing rebuilds the params and the selection from scratch, so any sort is
                // reset along with the filters.
                selectedFilters.clear();
                requestParams = new HashMap<>();
                page = 1;
                hasMorePages = true;
                requestParams.put("category_id", categoryId);
                requestParams.put("page", String.valueOf(page));
                Objects.requireNonNull(productList).clear();
                loadProducts(listUrl, "reload", requestParams);
            }
        });
        filterProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options come from the last first-request or reload reply; an empty filters
                // array gives a toast instead of the panel.
                if (Objects.requireNonNull(filterOptions).length() > 0) {
                    filterPanelVisible = true;
                    Objects.requireNonNull(filterPanel).setVisibility(View.VISIBLE);
                    buildFilterPanel();
                } else {
                    Toast.makeText(Ced_ProductListing.this, "Currently no filters available !", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Fresh static collections for this screen, filled by loadProducts.
        productList = new ArrayList<>();
        productPositions = new LinkedHashMap<>();
        listUrl = getResources().getString(R.string.base_url)+"magenative/product/lists";
        categoryId = getIntent().getStringExtra("cat_id");
        requestParams = new HashMap<>();
        requestParams.put("category_id", categoryId);
        requestParams.put("page", String.valueOf(page));
        sortProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        loadProducts(listUrl, "firstrequest", requestParams);
        productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The product id is read from a view inside the tapped grid cell, not from
                // productList, so the cell layout must fill R.id.product_id.
                TextView product_id = v.findViewById(R.id.product_id);
                Intent product_view = new Intent(Ced_ProductListing.this, Ced_ProductView.class);
                product_view.putExtra("product_id", product_id.getText().toString());
                startActivity(product_view);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });
        productGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //Do nothing
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the count up to the screen's bottom equals totalItemCount, the last cell is
                // visible; with firstVisibleItem 8, visibleItemCount 4 and totalItemCount 12 this
                // gives 12, so the next page is requested if paging is on.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Zero skips the calls made while the grid is still empty.
                if (lastInScreen != 0) {
                    if ((lastInScreen == totalItemCount)) {
                        if (hasMorePages) {
                            page = page + 1;
                            // Turned off before sending, so scroll events that arrive during the
                            // request send nothing more.
                            hasMorePages = false;
                            requestParams.put("page", String.valueOf(page));
                            loadProducts(listUrl, "scroll", requestParams);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_homepage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.MageNative_action_search:
                Intent searchPage = new Intent(getApplicationContext(), Ced_Search.class);
                searchPage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(searchPage);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                return true;
            case R.id.wishlist:
                // The wishlist opens only for a logged-in customer; otherwise the tap is consumed
                // and nothing happens.
                if (session.isLoggedIn()) {
                    final Intent wishlist = new Intent(this, Ced_WishListing.class);
                    wishlist.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.startActivity(wishlist);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        Log.i("arraylist", ":" + productList);
        WishlistAdapter adapter = new WishlistAdapter(Ced_ProductListing.this, productList);
        int i = productGrid.getFirstVisiblePosition();
        productGrid.setAdapter(adapter);
        productGrid.setSelection(i + 1);
        adapter.notifyDataSetChanged();
        super.onResume();
    }
}
