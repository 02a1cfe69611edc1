/*
 * Exercises a category's product grid: opening it from the home page, sorting, filtering, the
 * empty case and the wishlist heart on each cell. Small static helpers find and tap views by their
 * visible text and log in as the demo account. Other test classes import these helpers, so
 * changing them changes those tests too. The grid is read through its adapter rather than its
 * drawn cells, so assertions see every product the list holds.
 */
package com.food.service.ced_mageNative_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.food.service.AppDriver;
import com.food.service.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ProductListingTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    /** Clicks the first view (or its clickable parent) showing the text, and settles. */
    static void tap(Activity screen, String text) {
        View v = find(screen.getWindow().getDecorView(), text);
        // Visible text often sits in a TextView that takes no clicks, inside a row or button that
        // does, so this climbs parents until one accepts clicks.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppDriver.settle();
    }

    /**
     * Searches depth-first from the given view and returns the first TextView whose text equals
     * the string; buttons and check boxes extend TextView, so they match too. contentEquals also
     * compares against styled CharSequence text. Returns null when nothing matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** From the home page, logs in as demo through the account tab; gives the home page it returns to. */
    static Activity login(Activity home) throws Exception {
        home.findViewById(R.id.profile).performClick();
        AppDriver.settle();
        Activity login = AppDriver.follow();
        ((EditText) login.findViewById(R.id.MageNative_user_name)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.MageNative_usr_password)).setText("demo123");
        // After the submit, the screen followed is the home page again, and callers must carry on
        // from that returned page.
        login.findViewById(R.id.MageNative_Login).performClick();
        AppDriver.settle();
        return AppDriver.follow();
    }

    /** Opens a category from the home page's list. */
    static Activity open(Activity home, String category) throws Exception {
        tap(home, category);
        return AppDriver.follow();
    }

    /**
     * Appends every adapter item's title in order, each followed by a comma, so five products give
     * a string ending in a comma. Passing null as the recycled view makes the adapter build a
     * fresh row each time, whatever the grid has laid out.
     */
    private static String titles(GridView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            out.append(((TextView) row.findViewById(R.id.MageNative_title)).getText()).append(',');
        }
        return out.toString();
    }

    @Test
    public void listsPagesSortsAndOpensProduct() throws Exception {
        Activity list = open(AppDriver.launch(), "Clothing");
        GridView grid = list.findViewById(R.id.grid);
        assertEquals("T-Shirt,Jeans,Jacket,Socks,Cap,", titles(grid));
        tap(list, "Sort");
        ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.MageNative_sortlistview);
        // The fourth sort option reorders the same grid in place: T-Shirt, Jeans, Jacket, Socks,
        // Cap becomes Socks, Cap, T-Shirt, Jeans, Jacket.
        sorts.performItemClick(sorts.getAdapter().getView(3, null, sorts), 3, 3);
        AppDriver.settle();
        assertEquals("Socks,Cap,T-Shirt,Jeans,Jacket,", titles(grid));
        // After sorting, cell 2 holds T-Shirt, which is why the page must show T-Shirt at $19.99.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Activity product = AppDriver.follow();
        assertTrue(AppDriver.screen(product), AppDriver.screen(product).contains("T-Shirt\n$19.99"));
    }

    @Test
    public void filtersAndClears() throws Exception {
        Activity list = open(AppDriver.launch(), "Clothing");
        GridView grid = list.findViewById(R.id.grid);
        // Opening the panel and ticking only Black narrows the five products to T-Shirt and
        // Jacket.
        tap(list, "Filter");
        ((CheckBox) find(list.findViewById(R.id.filters), "Black")).setChecked(true);
        tap(list, "Apply");
        assertEquals("T-Shirt,Jacket,", titles(grid));
        tap(list, "Filter");
        // Clear must both restore the full list and untick the boxes. Reopening the panel and
        // applying with nothing ticked must then leave all five products.
        tap(list, "Clear");
        assertEquals("T-Shirt,Jeans,Jacket,Socks,Cap,", titles(grid));
        tap(list, "Filter");
        assertFalse(((CheckBox) find(list.findViewById(R.id.filters), "Black")).isChecked());
        tap(list, "Apply");
        assertEquals("T-Shirt,Jeans,Jacket,Socks,Cap,", titles(grid));
    }

    @Test
    public void emptyCategoryClosesWithToast() throws Exception {
        Activity list = open(AppDriver.launch(), "Books");
        assertEquals(list.getString(R.string.noproducts), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void heartAsksGuestToLoginAndTogglesWishlist() throws Exception {
        Activity home = AppDriver.launch();
        GridView grid = open(home, "Clothing").findViewById(R.id.grid);
        grid.getChildAt(0).findViewById(R.id.wishlist).performClick();
        assertEquals("please login first !", ShadowToast.getTextOfLatestToast());
        // login returns a fresh home page, and the category is reopened from it so that the grid
        // belongs to the logged-in session.
        grid = open(login(home), "Clothing").findViewById(R.id.grid);
        grid.getChildAt(0).findViewById(R.id.wishlist).performClick();
        AppDriver.settle();
        assertEquals("Success: You have added T-Shirt to your wishlist!", ShadowToast.getTextOfLatestToast());
        // The third cell, Jacket in the unsorted order, answers with the modified message rather
        // than the added one.
        grid.getChildAt(2).findViewById(R.id.wishlist).performClick();
        AppDriver.settle();
        assertEquals("Success: You have modified your wishlist!", ShadowToast.getTextOfLatestToast());
    }
}
