/*
 * Walks checkout from the cart: the guest address form and its checks, the shipping and payment
 * choice, the review screen and placing the order. It also covers the logged-in path when guest
 * checkout is turned off. Address rows are found by their visible label across the three field
 * sections, so row, field and fill serve every test here. click always settles afterwards so the
 * next screen or dialog is ready, and choose is public and also checks that continuing with
 * nothing chosen is refused.
 */
package com.food.service.ced_magenative_checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.food.service.AppDriver;
import com.food.service.R;
import com.food.service.ced_mageNative_activity.CartTest;
import com.food.service.storage.SettingsStore;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    /** The guest address form, opened from a cart with one line. */
    static Activity guestForm() throws Exception {
        Activity home = AppDriver.launch();
        // Adds two of product 202 straight to the cart. Checkout then raises a dialog, and its
        // Guest button opens the address form.
        CartTest.add(home, "product_id=202&quantity=2");
        Activity cart = CartTest.openCart(home);
        cart.findViewById(R.id.MageNative_checkout).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.Guest).performClick();
        return AppDriver.follow();
    }

    @Test
    public void guest() throws Exception {
        Activity form = guestForm();
        EditText email = form.findViewById(R.id.email_data);
        click(form, R.id.MageNative_register);
        assertEquals("Please fill this field", email.getError());
        // A non-empty address without a full domain is then refused as invalid.
        email.setText("guest@shop");
        ((EditText) form.findViewById(R.id.telephone_data)).setText("098765432");
        click(form, R.id.MageNative_register);
        assertEquals("Invalid email address", email.getError());
        email.setText("guest@shop.example");
        fill(form, "First Name", "Sok", "Last Name", "Chan", "Address", "No 5 Street 51", "City", "Phnom Penh", "Post Code", "12000");
        click(form, R.id.MageNative_register);
        // A required row reports an error built from the message plus the row's label.
        assertEquals("Please fill this field Landmark", field(form, "Landmark").getError());
        fill(form, "Landmark", "Near the market");
        click(form, R.id.MageNative_register);
        Activity methods = AppDriver.follow();
        // Both shipping rates and the payment method are listed before any choice is made.
        assertTrue(AppDriver.screen(methods).contains("Flat Shipping Rate $5.00\nPick up from store $0.00\nPayment Method\nCash On Delivery"));
        Activity review = choose(methods, "flat.flat", "cod");
        String shown = AppDriver.screen(review);
        // Two Jeans at $49.00 make the $98.00 sub-total, and the $5.00 flat rate brings the total
        // to $103.00.
        assertTrue(shown, shown.contains("Flat Shipping Rate $5.00\nCash On Delivery\nJeans\nQuantity :2\n Total : $98.00\nSub-Total\n$98.00\nFlat Shipping Rate\n$5.00\nTotal\n$103.00"));
        WebView address = review.findViewById(R.id.address);
        assertTrue(shadowOf(address).getLastLoadDataWithBaseURL().data.contains("Sok Chan"));
        // Placing the order changes the review screen's own content, so the same activity is read
        // again.
        click(review, R.id.MageNative_checkout);
        shown = AppDriver.screen(review);
        assertTrue(shown, shown.contains("Your order has been placed.\nYour payment of ") && shown.contains(" 103.00 was successfully completed."));
    }

    @Test
    public void guestEmailAndFileFields() throws Exception {
        // Storage permissions are granted up front, so Browse goes straight to the file picker
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity form = guestForm();
        EditText email = form.findViewById(R.id.email_data);
        // Upper case and a hyphen in the domain must pass, leaving no error on the field.
        email.setText("sok@Mail.shop-2.example");
        ((EditText) form.findViewById(R.id.telephone_data)).setText("098765432");
        click(form, R.id.MageNative_register);
        assertNull(email.getError());
        View map = row(form, "Map");
        map.findViewById(R.id.browse).performClick();
        // The picked file is gone by the time it is read.
        shadowOf(form).receiveResult(AppDriver.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(form.getCacheDir(), "map.png"))));
        // A file that cannot be read leaves the row's placeholder text in place.
        assertEquals("insert file", ((TextView) map.findViewById(R.id.selecteditem)).getText().toString());
    }

    /** Ced_Methods: nothing chosen is refused; then the chosen pair opens the review screen. */
    public static Activity choose(Activity methods, String shipping, String payment) throws Exception {
        click(methods, R.id.MageNative_continue);
        assertEquals("Please select a shipping and a payment method", ShadowToast.getTextOfLatestToast());
        methods.findViewById(R.id.shipping_methods).findViewWithTag(shipping).performClick();
        methods.findViewById(R.id.payment_methods).findViewWithTag(payment).performClick();
        click(methods, R.id.MageNative_continue);
        return AppDriver.follow();
    }

    @Test
    public void customerWithoutTelephoneOrAddress() throws Exception {
        Activity home = AppDriver.launch();
        // With guest checkout off, the checkout button sends the user to login, marked as coming
        // from checkout.
        new SettingsStore(home).setGuest("0");
        CartTest.add(home, "product_id=204&quantity=1");
        click(CartTest.openCart(home), R.id.MageNative_checkout);
        assertEquals("Guest checkout is disabled, please log in", ShadowToast.getTextOfLatestToast());
        Activity login = AppDriver.follow();
        assertEquals("true", login.getIntent().getStringExtra("isfromcheckout"));
        // This account has no telephone, so logging in raises a dialog asking for one before the
        // address step.
        CartTest.submitLogin(login, "jane@shop.example", "jane123");
        Dialog phone = ShadowDialog.getLatestDialog();
        EditText number = phone.findViewById(R.id.telephone);
        phone.findViewById(R.id.enter).performClick();
        assertEquals("Please fill this field", number.getError());
        number.setText("012999888");
        phone.findViewById(R.id.enter).performClick();
        AppDriver.settle();
        Activity addresses = AppDriver.follow();
        // The account also has no saved address, so the address list shows a toast and the form is
        // opened from that list.
        assertEquals("No address found", ShadowToast.getTextOfLatestToast());
        click(addresses, R.id.addaddress);
        Activity form = AppDriver.follow();
        // For a logged-in customer, the guest section of the form is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.guest_section).getVisibility());
        fill(form, "First Name", "Jane", "Last Name", "Doe", "Address", "1 Orchard Road", "City", "Singapore",
                "Post Code", "238801", "Landmark", "Mall");
        ((Spinner) ((ViewGroup) form.findViewById(R.id.static_fields_section)).getChildAt(5).findViewById(R.id.select)).setSelection(2);
        // The select in the sixth static row is changed and settled before submitting. After that
        // change, a Region / State row must be filled as well.
        AppDriver.settle();
        click(form, R.id.MageNative_register);
        assertEquals("Please fill this field Region / State", field(form, "Region / State").getError());
        fill(form, "Region / State", "Central");
        click(form, R.id.MageNative_register);
        Activity methods = AppDriver.follow();
        assertEquals(Ced_Methods.class, methods.getClass());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppDriver.settle();
    }

    /** The address form's row with this label. */
    static View row(Activity form, String label) {
        // Sections are searched in order, and the first row whose label matches is returned. Null
        // comes back when no section has it, which makes field and fill throw.
        for (int section : new int[] {R.id.static_fields_section, R.id.agree_fields_section, R.id.dynamic_fields_section}) {
            ViewGroup rows = form.findViewById(section);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i).findViewById(R.id.label)).getText().toString().equals(label)) {
                    return rows.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** The text input of the address form's row with this label. */
    static EditText field(Activity form, String label) {
        return row(form, label).findViewById(R.id.text);
    }

    static void fill(Activity form, String... labelsAndValues) {
        // Arguments alternate label then value, so their count must be even.
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            field(form, labelsAndValues[i]).setText(labelsAndValues[i + 1]);
        }
    }
}
