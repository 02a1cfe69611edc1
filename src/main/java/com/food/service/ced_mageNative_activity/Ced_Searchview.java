/*
 * Shows search results for the term passed in the "cat_id" extra as a paged product grid with a
 * server-driven sort. onCreate sends page 1. The scroll listener requests the next page once the
 * last cell shows, and a sort choice resets the page, clears the list and reloads. All three paths
 * post the shared requestParams map through loadProducts. Its callback appends products to
 * productList, rebuilds the grid adapter and updates hasMorePages, which gates further page
 * requests. The sort options offered in the dialog come from the first-page response.
 */
package com.food.service.ced_mageNative_activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.session.CustomerSession;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_Searchview extends Ced_NavigationActivity {

    private GridView gridView;
    private String searchUrl = "";
    private CustomerSession customerSession;
    /**
     * All products loaded so far, across pages; each entry holds title, image, id, price,
     * special_price and is_wishlist.
     */
    private ArrayList<HashMap<String, String>> productList = null;
    private WishlistAdapter productAdapter = null;
    /**
     * Page number last requested; scroll responses for any other page are discarded.
     */
    private int currentPage = 1;
    /**
     * True when another page may be requested. It is cleared while a page request is pending and
     * when a scroll page comes back empty or unsuccessful.
     */
    private boolean hasMorePages = true;
    /**
     * A single request map shared by every load; page, sort and order are overwritten in place, so
     * later pages keep the chosen sort.
     */
    private HashMap<String, String> requestParams = null;
    /**
     * Sort options from the latest first-page response, handed to the sort dialog; null until that
     * response arrives.
     */
    private JSONArray sortOptions = null;
    /**
     * Current sort field and direction, passed to the sort list's adapter along with the options.
     */
    private String sortField = "";
    private String sortOrder = "";
    private Dialog sortDialog;
    private RelativeLayout mainLayout = null;

    /**
     * Posts requestparams to url and appends the returned products to productList. requestType is
     * "firstrequest" for an initial or re-sorted load and "scroll" for later pages. Only a first
     * request reads the sort options, and only a first request closes the screen when no products
     * come back; a scroll just stops paging.
     */
    private void loadProducts(String url, final String requestType, HashMap<String, String> requestparams) {
        // The page is captured now because the shared map may hold a different page by the time
        // the response arrives.
        final String sentPage = requestparams.get("page");
        new ApiRequestTask(new ResponseCallback() {

            @Override
            public void onResponse(Object response) {
                // A scroll page asked for before a sort restarted the list belongs to the old list.
                if (requestType.equals("scroll") && !sentPage.equals(String.valueOf(currentPage))) {
                    return;
                }
                try {
                    JSONObject responseJsonObject = new JSONObject(response.toString());
                    if (responseJsonObject.getString("success").equals("true")) {
                        JSONArray productsArray = responseJsonObject.getJSONArray("products");
                        if (productsArray.length() > 0) {
                            for (int i = 0; i < productsArray.length(); i++) {
                                JSONObject jsonObject = productsArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("title", jsonObject.getString("name"));
                                map.put("image", jsonObject.getString("thumb"));
                                map.put("id", jsonObject.getString("product_id"));
                                map.put("price", jsonObject.getString("price"));
                                map.put("special_price", jsonObject.getString("special_price"));
                                map.put("is_wishlist", jsonObject.getString("is_wishlist"));
                                Objects.requireNonNull(productList).add(map);
                            }
                            // The adapter is rebuilt over the whole list after every page, and the
                            // grid is moved back near its previous first visible position.
                            productAdapter = new WishlistAdapter(Ced_Searchview.this, productList);
                            int index = gridView.getFirstVisiblePosition();
                            // Setting the new adapter
                            gridView.setAdapter(productAdapter);
                            // And now setting last active item
                            gridView.setSelection(index + 1);
                            productAdapter.notifyDataSetChanged();
                            if (requestType.equals("firstrequest")) {
                                sortOptions = responseJsonObject.getJSONArray("sorts");
                            }
                            // Paging reopens only after a non-empty page, so an empty page stops
                            // the scroll listener from asking again.
                            hasMorePages = true;
                        } else {
                            // An empty first page means the search found nothing, so the screen
                            // closes instead of showing an empty grid.
                            if (!requestType.equals("scroll")) {
                                Toast.makeText(Ced_Searchview.this, "" + getResources().getString(R.string.noproducts), Toast.LENGTH_LONG).show();
                                Ced_Searchview.this.finish();
                            } else {
                                hasMorePages = false;
                            }
                        }
                    } else {
                        if (!requestType.equals("scroll")) {
                            Toast.makeText(Ced_Searchview.this, "" + getResources().getString(R.string.noproducts), Toast.LENGTH_LONG).show();
                            Ced_Searchview.this.finish();
                        } else {
                            hasMorePages = false;
                        }
                    }
                    // The main layout is revealed once a response has been handled without a parse
                    // error.
                    Objects.requireNonNull(mainLayout).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "POST", requestparams).execute(url);
    }

    /**
     * Builds and shows the sort picker from sortOptions. Picking an item splits its direction text
     * on "-", for example "price-asc" into field "price" and order "asc". It then restarts the
     * listing from page 1 with that sort.
     */
    private void showSortDialog() {
        sortDialog = new Dialog(Ced_Searchview.this, R.style.PauseDialog);
        ViewGroup group = (ViewGroup) Objects.requireNonNull(sortDialog.getWindow()).getDecorView();
        View view = group.getChildAt(0);
        // Paints the second child of the dialog decor view's first child black.
        View view1 = ((ViewGroup) view).getChildAt(1);
        view1.setBackgroundColor(getResources().getColor(R.color.black));

        sortDialog.setTitle(Html.fromHtml("<center><font color='#ffffff'>" + getResources().getString(R.string.sortbyitems) + "</font></center>"));
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View dialogView = inflater.inflate(R.layout.magenative_sortitemlist, null, false);
        sortDialog.setContentView(dialogView);
        sortDialog.setCancelable(true);
        ListView listview = sortDialog.findViewById(R.id.MageNative_sortlistview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                sortDialog.cancel();
                sortDialog.dismiss();
                TextView textView = view.findViewById(R.id.MageNative_sortDirection);
                String[] sortNameDirection = textView.getText().toString().split("-");
                sortField = sortNameDirection[0];
                sortOrder = sortNameDirection[1];
                // Page, list and paging flag are all reset before the reload. The response then
                // fills a fresh list, and any pending scroll response fails its page check.
                currentPage = 1;
                Objects.requireNonNull(requestParams).put("page", String.valueOf(currentPage));
                requestParams.put("sort", sortField);
                requestParams.put("order", sortOrder);
                Objects.requireNonNull(productList).clear();
                hasMorePages = true;
                // Sent as "firstrequest" so the sort options are read again and an empty result
                // closes the screen.
                loadProducts(searchUrl, "firstrequest", requestParams);
            }
        });
        listview.setAdapter(new SortAdapter(Ced_Searchview.this, sortOptions, sortField, sortOrder));
        sortDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup frame = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_gridview, frame, true);
        setupDrawer();
        mainLayout = findViewById(R.id.MageNative_main);
        setToolbarText("Search:" + getIntent().getStringExtra("cat_id"));
        gridView = findViewById(R.id.grid);
        RelativeLayout sortSection = findViewById(R.id.MageNative_sortsection);
        RelativeLayout filterLayout = findViewById(R.id.MageNative_filtersection);
        filterLayout.setVisibility(View.GONE);
        productList = new ArrayList<>();
        customerSession = new CustomerSession(this);
        searchUrl = getResources().getString(R.string.base_url) + "magenative/search";
        String searchText = getIntent().getStringExtra("cat_id");
        requestParams = new HashMap<>();
        requestParams.put("search", searchText);
        requestParams.put("page", String.valueOf(currentPage));
        sortSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
        loadProducts(searchUrl, "firstrequest", requestParams);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The product id is read from a view inside the tapped cell, not from productList
                // by position.
                TextView pid = v.findViewById(R.id.product_id);
                Intent i = new Intent(Ced_Searchview.this, Ced_ProductView.class);
                i.putExtra("product_id", pid.getText().toString());
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final int lastItem = firstVisibleItem + visibleItemCount;
                // lastItem is one past the last visible index, so equality with totalItemCount
                // means the last cell is on screen. For example, cells 8 to 11 visible out of 12
                // give 8 + 4 = 12. A zero lastItem, as with an empty grid, is skipped.
                if (lastItem != 0 && lastItem == totalItemCount) {
                    if (hasMorePages) {
                        ++currentPage;
                        // The flag is cleared before the request so further scroll events during
                        // loading send nothing; the response reopens it only if products arrive.
                        hasMorePages = false;
                        requestParams.put("page", String.valueOf(currentPage));
                        loadProducts(searchUrl, "scroll", requestParams);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_homepage, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.MageNative_action_search:
                Intent searchIntent = new Intent(getApplicationContext(), Ced_Search.class);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(searchIntent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                return true;
            case R.id.wishlist:
                // Logged-out users stay on this screen, and the item is reported as handled either
                // way.
                if (customerSession.isLoggedIn()) {
                    Intent wishlist = new Intent(this, Ced_WishListing.class);
                    wishlist.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(wishlist);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
                return true;
            // The toolbar's home arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
