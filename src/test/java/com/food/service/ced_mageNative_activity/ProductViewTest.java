/*
 * Covers a single product page: prices and options, the quantity stepper, required options, date,
 * time and file options, the wishlist heart, sharing, the specification and description screens,
 * and the related-product strip. Helpers reach a product by tapping its image in a strip, accept
 * picker dialogs at their preset, and read or tap the cart badge. Cart checks read the cart's
 * whole screen text, so an option only counts as sent when the cart shows it.
 */
package com.food.service.ced_mageNative_activity;

import static com.food.service.ced_mageNative_activity.ProductListingTest.find;
import static com.food.service.ced_mageNative_activity.ProductListingTest.login;
import static com.food.service.ced_mageNative_activity.ProductListingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.food.service.AppDriver;
import com.food.service.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import store.StoreServer;


@RunWith(RobolectricTestRunner.class)
public class ProductViewTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    /** Taps the image of a product in a product strip (home or related) and follows to its page. */
    static Activity product(Activity screen, String shownName) throws Exception {
        ((View) find(screen.getWindow().getDecorView(), shownName).getParent()).findViewById(R.id.MageNative_image).performClick();
        // A strip's label and image share a parent, so the image is found through the label's
        // parent. Labels can differ in case from the page title, as "Phone x" and "Phone X" do.
        AppDriver.settle();
        return AppDriver.follow();
    }

    /** Taps a view that opens a picker dialog and accepts its preset (today / now). */
    private static void pick(View opener) {
        opener.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    private static String badge(Activity page) {
        return ((TextView) page.getWindow().getDecorView().findViewById(R.id.MageNative_hotlist_hot)).getText().toString();
    }

    private static Activity cart(Activity page) throws Exception {
        ((View) page.getWindow().getDecorView().findViewById(R.id.MageNative_hotlist_hot).getParent()).performClick();
        AppDriver.settle();
        return AppDriver.follow();
    }

    @Test
    public void showsProductAndAddsChosenOptionsToCart() throws Exception {
        Activity page = product(AppDriver.launch(), "Phone x");
        String shown = AppDriver.screen(page);
        for (String s : new String[] {"Phone X", "$699.00", "$649.00", "Buy 3@ $620.00", "Phone mini", "T-shirt", "Colour", "Storage", "Extras", "Engraving"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // With a step of one, two increments and one decrement net one step up, so the expected 2
        // means the quantity starts at 1.
        tap(page, "+");
        tap(page, "+");
        tap(page, "-");
        assertEquals("2", ((TextView) page.findViewById(R.id.MageNative_buynow)).getText().toString());
        tap(page, "Add to cart");
        // Storage is a required option, and without a choice the add is refused with a toast built
        // from the pleaseselectany string plus the option name.
        assertEquals(page.getString(R.string.pleaseselectany) + " Storage", ShadowToast.getTextOfLatestToast());
        tap(page, "256 GB");
        ((CheckBox) find(page.getWindow().getDecorView(), "Case")).setChecked(true);
        tap(page, "Add to cart");
        // After one add of quantity 2, the badge reads 2, so it counts units rather than cart
        // lines.
        assertEquals("2", badge(page));
        String cart = AppDriver.screen(cart(page));
        assertTrue(cart, cart.contains("256 GB") && cart.contains("Case"));
    }

    @Test
    public void checksRequiredDateAndSendsDateTimeOptions() throws Exception {
        Activity page = product(AppDriver.launch(), "Laptop pro");
        EditText date = page.findViewById(R.id.datepicker);
        tap(page, "Add to cart");
        // The missing required date is reported as an error on the field itself, built from the
        // pleasefill string plus the option name.
        assertEquals(page.getString(R.string.pleasefill) + " Delivery date", date.getError().toString());
        pick(date);
        // All four pickers take their preset values before the second add. The cart check then
        // looks for the Delivery time and Installation slot options by name.
        pick(page.findViewById(R.id.timepicker));
        pick(page.findViewById(R.id.btn_date));
        pick(page.findViewById(R.id.btn_time));
        tap(page, "Add to cart");
        String cart = AppDriver.screen(cart(page));
        assertTrue(cart, cart.contains("Delivery time") && cart.contains("Installation slot"));
    }

    @Test
    public void fileOptionAsksPermissionAndSendsPickedFile() throws Exception {
        Activity page = product(AppDriver.launch(), "Laptop pro");
        // The required date is filled first so that the final add is not stopped by it.
        pick(page.findViewById(R.id.datepicker));
        tap(page, "Browse");
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Grants the asked permissions both in Robolectric's permission state and through the
        // callback. Each 0 is PackageManager.PERMISSION_GRANTED, one per requested permission.
        page.onRequestPermissionsResult(1, asked, new int[] {0, 0});
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        // The picker is started wrapped in a chooser, so the GET_CONTENT intent is read from its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "licence.txt");
        // The content is 13 ASCII bytes, which is the count the cart later reports as uploaded.
        Files.write(file.toPath(), "KEY-1234-5678".getBytes());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("licence.txt", ((TextView) page.findViewById(R.id.selecteditem)).getText().toString());
        tap(page, "Add to cart");
        String cart = AppDriver.screen(cart(page));
        assertTrue(cart, cart.contains("13 bytes uploaded"));
    }

    @Test
    public void wishlistHeartShareDescriptionAndSpecification() throws Exception {
        Activity home = AppDriver.launch();
        Activity page = product(home, "Phone x");
        page.findViewById(R.id.MageNative_wishlistsection).performClick();
        // As a guest, the heart only shows a toast, while sharing still works without a login.
        assertEquals("Please Login First", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.MageNative_sharesection).performClick();
        Intent share = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is opened as a VIEW link in MainActivity, and the screen it leads to
        // must show product 101.
        Activity shared = AppDriver.start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT))));
        shared = AppDriver.follow();
        assertEquals("101", ((TextView) shared.findViewById(R.id.product_id)).getText().toString());
        tap(page, "Specification");
        String spec = AppDriver.screen(AppDriver.follow());
        assertTrue(spec, spec.contains("Display") && spec.contains("6.1 inch"));
        tap(page, "Description");
        Activity about = AppDriver.follow();
        assertEquals("A fast phone with a great camera.", shadowOf((android.webkit.WebView) about.findViewById(R.id.products_details)).getLastLoadDataWithBaseURL().data.trim());
        page = product(login(home), "Phone x");
        page.findViewById(R.id.MageNative_wishlistsection).performClick();
        AppDriver.settle();
        assertEquals("Success: You have added Phone X to your wishlist!", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.MageNative_sharesection).performClick();
        share = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        SpannableString text = new SpannableString(share.getStringExtra(Intent.EXTRA_TEXT));
        Linkify.addLinks(text, Linkify.WEB_URLS); // the link as a message app makes it from the text
        AppDriver.start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(text.getSpans(0, text.length(), URLSpan.class)[0].getURL())));
        Intent opened = AppDriver.nextStarted();
        // Once the user is logged in, the link also carries a tracking value, which is passed on
        // next to the product id.
        assertEquals("101 DARA2024", opened.getStringExtra("product_id") + " " + opened.getStringExtra("tracking"));
    }

    @Test
    public void addToCartShowsAFailureGivenAsText() throws Exception {
        Activity page = product(AppDriver.launch(), "T-shirt");
        store.server.stop();
        store.server = StoreServer.start(8791); // a new store, which knows no session of the app
        tap(page, "Add to cart");
        // The new server refuses the add, and its own warning text reaches the user as a toast.
        assertEquals("Warning: You do not have permission to access the API!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyDescriptionNoSpecificationMinimumAndOutOfStock() throws Exception {
        Activity home = AppDriver.launch();
        // Laptop air is reached through Laptop pro's related strip. Its quantity field opens at 2
        // rather than 1.
        Activity page = product(product(home, "Laptop pro"), "Laptop air");
        assertEquals("2", ((TextView) page.findViewById(R.id.MageNative_buynow)).getText().toString());
        tap(page, "Specification");
        assertEquals("No Specification", ShadowToast.getTextOfLatestToast());
        tap(page, "Description");
        // An empty description still opens the description screen, which shows its no-description
        // view.
        assertEquals(View.VISIBLE, AppDriver.follow().findViewById(R.id.noprod_desc).getVisibility());
        Activity gone = product(product(home, "Phone x"), "Phone mini");
        assertEquals(View.VISIBLE, gone.findViewById(R.id.outofstock).getVisibility());
        tap(gone, "Add to cart");
        // An out-of-stock product is not added, so the badge stays at 0.
        assertEquals("0", badge(gone));
    }
}
