/*
 * Checks the subcategory, search and barcode screens end to end against the local store server.
 * Views are driven through AppDriver, and each launched screen is read through
 * StartAndHomeTest.next(), which renders the class name and sorted extras. Every test starts from
 * launch(), so the fresh server the Store rule provides applies each time. The expected counts,
 * ids and texts come from the server's seed.
 */
package com.food.service;

import static com.food.service.StartAndHomeTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;

import com.food.service.ced_mageNative_activity.Ced_SubCategories;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Jobs 6-8: subcategories, search (suggestions, results) and search by barcode. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    /**
     * Clicking the home search box asks for the search screen, and follow() builds it, so the
     * caller gets that activity rather than home.
     */
    private static Activity searchScreen() throws Exception {
        Activity home = AppDriver.launch();
        home.findViewById(R.id.search_edt).performClick();
        return AppDriver.follow();
    }

    private static void type(AutoCompleteTextView box, String text) {
        box.setText(text);
        // Settling lets any request triggered by the text change finish before the test inspects
        // the adapter.
        AppDriver.settle();
    }

    private static String clickRow(ListView list, int position) {
        // Passes a freshly built row view so no layout pass is needed. It then settles so that a
        // click which fires a request completes before next() reads the started screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        AppDriver.settle();
        return next();
    }

    @Test
    public void subcategoriesOpenTheirListings() throws Exception {
        // The second Electronics text, at index 1, is the one whose tap opens the subcategory
        // screen.
        StartAndHomeTest.tap(AppDriver.launch(), "Electronics", 1);
        ListView rows = AppDriver.follow().findViewById(R.id.categories_list);
        assertEquals(3, rows.getAdapter().getCount());
        // Row 0 is clicked as a view rather than through the list, and still leads to the parent
        // category's listing.
        rows.getAdapter().getView(0, null, rows).performClick();
        assertEquals("Ced_ProductListing cat_id=1 cat_name=Electronics", next());
        // Row 1 opens a listing while row 2 opens another subcategory screen; both carry the
        // category image address.
        assertEquals("Ced_ProductListing cat_id=3 cat_name=PHONES imageurl=http://127.0.0.1:8791/image/cat-phones.png", clickRow(rows, 1));
        assertEquals("Ced_SubCategories cat_id=4 cat_name=LAPTOPS imageurl=http://127.0.0.1:8791/image/cat-laptops.png", clickRow(rows, 2));
        // An id the store does not know leaves the list with no adapter at all, rather than an
        // empty one.
        ListView none = AppDriver.start(Ced_SubCategories.class, new Intent(rows.getContext(), Ced_SubCategories.class).putExtra("cat_id", "99"))
                .findViewById(R.id.categories_list);
        assertNull(none.getAdapter());
    }

    @Test
    public void suggestionsFromThreeLettersOpenTheProduct() throws Exception {
        AutoCompleteTextView box = searchScreen().findViewById(R.id.MageNative_editText1);
        // Two letters make no request, so no adapter exists yet; the third letter fetches two
        // suggestions.
        type(box, "Ph");
        assertNull(box.getAdapter());
        type(box, "Pho");
        assertEquals(2, box.getAdapter().getCount());
        // Completing with the first suggestion opens that product directly.
        box.setListSelection(0);
        box.performCompletion();
        assertEquals("Ced_ProductView product_id=101", next());
        type(box, "");
        // A three-letter query with no matches reports NoProductFound as a toast.
        type(box, "zzz");
        assertEquals(box.getContext().getString(R.string.NoProductFound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultsPageOnScrollSortAndOpen() throws Exception {
        AutoCompleteTextView box = searchScreen().findViewById(R.id.MageNative_editText1);
        type(box, "a");
        // A single letter is enough for the explicit search action, unlike suggestions, which need
        // three.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = AppDriver.follow();
        GridView grid = results.findViewById(R.id.grid);
        assertEquals(5, grid.getAdapter().getCount());
        results.findViewById(R.id.MageNative_sortsection).performClick();
        // Choosing row 4 of the sort dialog's list reorders the grid, so its first cell then opens
        // product 103.
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.MageNative_sortlistview), 4);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("Ced_ProductView product_id=103", next());
        box.setText("zzz");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query with no results makes the results screen finish itself and toast noproducts.
        assertTrue(AppDriver.follow().isFinishing());
        assertEquals(box.getContext().getString(R.string.noproducts), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanOpensProductBySku() throws Exception {
        Activity search = searchScreen();
        search.findViewById(R.id.scan).performClick();
        // The scan is started for a result, so it shows up in the for-result queue with the
        // scanner's request code.
        ShadowActivity.IntentForResult scan = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // next() also sees the same start, whose class name begins with CaptureActivity.
        assertTrue(next().startsWith("CaptureActivity"));
        // Feeding a scanned SKU back as the result makes the search screen open the product by
        // sku.
        shadowOf(search).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "PX-101"));
        Activity product = AppDriver.follow();
        assertEquals("PX-101", product.getIntent().getStringExtra("sku"));
        assertTrue(AppDriver.screen(product).contains("Phone X"));
        search.findViewById(R.id.scan).performClick();
        // A cancelled scan with no data toasts noresultfound and closes the search screen.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(search.getString(R.string.noresultfound), ShadowToast.getTextOfLatestToast());
        assertTrue(search.isFinishing());
    }
}
