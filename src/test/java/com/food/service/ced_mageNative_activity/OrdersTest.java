/*
 * Drives the orders screens against the test store. A helper logs in through CartTest.login, taps
 * the home page's order icon and takes the list that opens. Each test then checks what one account
 * sees: the first account's list has a row that opens a full order page, and the second account
 * has no orders, so its list closes itself.
 */
package com.food.service.ced_mageNative_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.food.service.AppDriver;
import com.food.service.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    /**
     * Returns whatever AppDriver.follow gives after the tap. The tests treat it as the orders list
     * even when that list is already finishing.
     */
    private static Activity orders(String email, String password) throws Exception {
        Activity home = CartTest.login(AppDriver.launch(), email, password);
        home.findViewById(R.id.order).performClick();
        return AppDriver.follow();
    }

    @Test
    public void listAndDetail() throws Exception {
        Activity list = orders("demo@shop.example", "demo123");
        assertTrue(AppDriver.screen(list).contains("901\nComplete\n2024-04-01\nDara Sok\n2\n$49.98"));
        ListView rows = list.findViewById(R.id.MageNative_orderlist);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity order = AppDriver.follow();
        String shown = AppDriver.screen(order);
        assertTrue(shown, shown.contains("ORDER#901\nORDER901-Complete\nPlaced on 2024-04-01\n2 items\nT-Shirt\n2 X $19.99\n = $39.98\nSize\nM"));
        assertTrue(shown, shown.contains("Dara Sok\n12 Street 240\n\nPhnom Penh\nPhnom Penh\n12207\nCambodia\n012345678\nFlat Shipping Rate\nTo be paid by Cash On Delivery"));
        // The 44.98 sub-total plus the 5.00 flat rate gives the 49.98 total, the same figure the
        // list row showed.
        assertTrue(shown, shown.contains("Sub-Total\n$44.98\nFlat Shipping Rate\n$5.00\nTotal\n$49.98"));
    }

    @Test
    public void noOrdersClosesTheList() throws Exception {
        Activity list = orders("jane@shop.example", "jane123");
        assertEquals("No orders found", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }
}
