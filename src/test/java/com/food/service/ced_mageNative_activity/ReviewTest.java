/*
 * Two flows start from a product page. In the reviews list, the add form refuses a missing name,
 * and a new review raises the total from 2 to 3. In the image pager, the tapped image opens a zoom
 * screen at the same position, and the zoom's gallery moves its own pager.
 */
package com.food.service.ced_mageNative_activity;

import static com.food.service.ced_mageNative_activity.ProductListingTest.login;
import static com.food.service.ced_mageNative_activity.ProductListingTest.tap;
import static com.food.service.ced_mageNative_activity.ProductViewTest.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Gallery;

import com.food.service.AppDriver;
import com.food.service.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Reviews and the image zoom of a product page. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    @Test
    public void listsReviewsAndAddsOne() throws Exception {
        Activity page = product(login(AppDriver.launch()), "Phone x");
        tap(page, "Reviews");
        Activity list = AppDriver.follow();
        String shown = AppDriver.screen(list);
        assertTrue(shown, shown.contains("Anna") && shown.contains("Ben") && shown.contains("Total reviews: 2"));
        list.findViewById(R.id.addreview).performClick();
        Activity form = AppDriver.follow();
        EditText name = form.findViewById(R.id.yourname);
        // An empty submit puts the pleasefill error on the name field.
        form.findViewById(R.id.submit).performClick();
        assertEquals(form.getString(R.string.pleasefill), name.getError().toString());
        name.setText("Dara");
        ((EditText) form.findViewById(R.id.yourreview)).setText("Solid phone, the screen is bright outdoors.");
        form.findViewById(R.id.submit).performClick();
        AppDriver.settle();
        assertEquals("Thank you for your review.", ShadowToast.getTextOfLatestToast());
        // After the thank-you toast, the screen followed is the list again, and its total now
        // counts the new review.
        shown = AppDriver.screen(AppDriver.follow());
        assertTrue(shown, shown.contains("Total reviews: 3"));
    }

    @Test
    public void tappedImageOpensZoomAtItAndGalleryMovesPager() throws Exception {
        Activity page = product(AppDriver.launch(), "Phone x");
        ViewPager images = page.findViewById(R.id.MageNative_productimages);
        // Moving to item 1 and settling before the click makes pager child 1 the tapped image. The
        // zoom screen must open at that same index.
        images.setCurrentItem(1);
        AppDriver.settle();
        images.getChildAt(1).findViewById(R.id.MageNative_image).performClick();
        Activity zoom = AppDriver.follow();
        ViewPager pager = zoom.findViewById(R.id.MageNative_pager);
        assertEquals(1, pager.getCurrentItem());
        Gallery gallery = zoom.findViewById(R.id.MageNative_productgallery);
        // Selecting gallery item 2 must move the zoom pager to page 2 as well.
        gallery.setSelection(2);
        AppDriver.settle();
        assertEquals(2, pager.getCurrentItem());
    }
}
