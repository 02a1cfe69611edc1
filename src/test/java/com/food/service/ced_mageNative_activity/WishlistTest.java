/*
 * Checks the wishlist screen reached from the home page's wish icon. A guest gets no screen, and
 * the demo account sees one saved product that opens its product page and can be removed. A list
 * row reused for another product must not keep the strike-through of the row it came from.
 */
package com.food.service.ced_mageNative_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.food.service.AppDriver;
import com.food.service.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class WishlistTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    @Test
    public void savedListOpensAndRemovesAProduct() throws Exception {
        Activity home = AppDriver.launch();
        home.findViewById(R.id.wish).performClick();
        assertNull(AppDriver.nextStarted()); // a guest has no wishlist
        home = CartTest.login(home, "demo@shop.example", "demo123");
        home.findViewById(R.id.wish).performClick();
        Activity wish = AppDriver.follow();
        String shown = AppDriver.screen(wish);
        // Jacket is listed with its regular price followed by a lower one.
        assertTrue(shown, shown.contains("1 items\nJacket\n$89.00\n$69.00"));
        ListView list = wish.findViewById(R.id.MageNative_wishlist);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        Intent product = AppDriver.nextStarted();
        assertEquals(Ced_ProductView.class.getName(), product.getComponent().getClassName());
        assertEquals("203", product.getStringExtra("product_id"));
        // Deleting the only item leads to a wishlist screen whose main view is hidden because the
        // list is empty.
        row.findViewById(R.id.deleteicon).performClick();
        AppDriver.settle();
        assertEquals("Success: You have modified your wishlist!", ShadowToast.getTextOfLatestToast());
        wish = AppDriver.follow();
        assertEquals(View.GONE, wish.findViewById(R.id.main).getVisibility());
    }

    @Test
    public void reusedRowShowsARegularPriceUncrossed() throws Exception {
        Activity home = CartTest.login(AppDriver.launch(), "demo@shop.example", "demo123");
        ProductViewTest.product(home, "T-shirt").findViewById(R.id.MageNative_wishlistsection).performClick();
        AppDriver.settle();
        home.findViewById(R.id.wish).performClick();
        ListView list = AppDriver.follow().findViewById(R.id.MageNative_wishlist);
        // Row 0 is built fresh and then passed back as the recycled view for item 1, as ListView
        // does when scrolling. The expected "$19.99 0" means item 1's regular price shows with the
        // strike-through bit cleared, so the masked flag reads 0.
        View row = list.getAdapter().getView(0, null, list);
        TextView price = list.getAdapter().getView(1, row, list).findViewById(R.id.regularprice);
        assertEquals("$19.99 0", price.getText() + " " + (price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG));
    }
}
