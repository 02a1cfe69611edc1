/*
 * Follows a return request from an order's product to the returns list. The dashboard first
 * reports no returns, and an order's first product opens a form prefilled with its order number
 * and product name. A submit without a reason is refused, and the submitted request then appears
 * as pending.
 */
package com.food.service.ced_mageNative_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.food.service.AppDriver;
import com.food.service.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ReturnTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    @Test
    public void returnFormFromAnOrdersProductIsPrefilledNeedsAReasonAndIsListed() throws Exception {
        Activity dashboard = AccountTest.dashboard("demo@shop.example", "demo123");
        // The returns section is opened only for its toast, and that screen is not used.
        AccountTest.open(dashboard, R.id.return_section);
        assertEquals("No returns found", ShadowToast.getTextOfLatestToast());
        ListView orders = AccountTest.open(dashboard, R.id.order_section).findViewById(R.id.MageNative_orderlist);
        orders.performItemClick(orders.getChildAt(0), 0, 0);
        // The order page lists the order's products, and tapping its first product row opens the
        // return form.
        Activity order = AppDriver.follow();
        ((ViewGroup) order.findViewById(R.id.MageNative_orderplaced)).getChildAt(0).performClick();
        Activity form = AppDriver.follow();
        assertEquals("901", ((EditText) form.findViewById(R.id.orderid)).getText().toString());
        assertEquals("T-Shirt", ((EditText) form.findViewById(R.id.productname)).getText().toString());
        form.findViewById(R.id.yes).performClick();
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please select Return Reason", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) form.findViewById(R.id.returnreason)).getChildAt(1).performClick();
        // With the second reason option ticked, the same submit now goes through.
        form.findViewById(R.id.submit).performClick();
        AppDriver.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for submitting your return request."));
        String returns = AppDriver.screen(AppDriver.follow());
        assertTrue(returns, returns.contains("Order #901\nDara Sok\nPending"));
    }
}
