/*
 * Tests the affiliate form for a customer who already is an affiliate and for one who becomes one.
 * The helpers read a TextView's text and fetch an EditText. submit clicks the button and then
 * calls settle(), so toasts and field errors are in place before the asserts. The second test
 * confirms the change through the session and the dashboard, using AccountTest's navigation
 * helpers.
 */
package com.food.service.ced_mageNative_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.food.service.AppDriver;
import com.food.service.R;
import com.food.service.session.CustomerSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AffiliateTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void submit(Activity affiliate) {
        affiliate.findViewById(R.id.submit).performClick();
        AppDriver.settle();
    }

    @Test
    public void affiliateFromTheMenuIsPrefilledAndUpdatesToBankWithItsFields() throws Exception {
        Activity home = LoginTest.login("demo@shop.example", "demo123");
        AccountTest.menu(home, R.id.affiliate);
        Activity affiliate = AppDriver.follow();
        assertEquals("Affiliate", text(affiliate, R.id.affiliateheading));
        // For an existing affiliate the PayPal field is prefilled and the submit button reads
        // "update".
        assertEquals("dara@pay.example", text(affiliate, R.id.paypalemailaccounteditbox));
        assertEquals("update", text(affiliate, R.id.submit));
        // The payment option is found by its view tag inside the paymentmethod group, and choosing
        // bank transfer makes the bank fields required.
        affiliate.findViewById(R.id.paymentmethod).findViewWithTag("banktransfer").performClick();
        submit(affiliate);
        // With every bank field empty, the error lands on the bank name field.
        assertEquals("Please fill this field", field(affiliate, R.id.bankname).getError().toString());
        int[] bank = {R.id.bankname, R.id.branchnumber, R.id.swiftcode, R.id.accountname, R.id.accountnumber};
        // All five bank fields get the same text, since any non-empty value passes the check.
        for (int id : bank) {
            field(affiliate, id).setText("ABA 1");
        }
        submit(affiliate);
        assertEquals("Success: Your affiliate account has been updated.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void becomingAnAffiliateShowsTheAffiliateRowsOnTheDashboard() throws Exception {
        Activity dashboard = AccountTest.dashboard("jane@shop.example", "jane123");
        // A customer who is not an affiliate has the transaction row hidden.
        assertEquals(View.GONE, dashboard.findViewById(R.id.affiliate_trasaction).getVisibility());
        Activity affiliate = AccountTest.open(dashboard, R.id.affiliate_section);
        assertEquals("Become an Affiliate", text(affiliate, R.id.affiliateheading));
        submit(affiliate);
        // The company field is required for a new affiliate.
        assertNotNull(field(affiliate, R.id.company).getError());
        field(affiliate, R.id.company).setText("Jane Co");
        field(affiliate, R.id.website).setText("http://jane.example");
        field(affiliate, R.id.taxid).setText("KH-2002");
        submit(affiliate);
        // The text fields alone are not enough: without a chosen payment method the form refuses
        // with a toast.
        assertEquals("Please select payment method", ShadowToast.getTextOfLatestToast());
        affiliate.findViewById(R.id.paymentmethod).findViewWithTag("cheque").performClick();
        // Cheque payment needs the payee name.
        field(affiliate, R.id.checkpayeename).setText("Jane Lee");
        submit(affiliate);
        assertEquals("Success: Your affiliate account has been created!", ShadowToast.getTextOfLatestToast());
        // Creating the affiliate account stores an affiliate value in the session.
        assertNotNull(new CustomerSession(affiliate).getAffiliate());
        // Clicking the profile tab on the affiliate screen reopens the dashboard, which now shows
        // both affiliate rows.
        Activity again = AccountTest.open(affiliate, R.id.profile);
        assertEquals("Affiliate", text(again, R.id.MageNative_affiliate));
        assertEquals(View.VISIBLE, again.findViewById(R.id.affiliate_trasaction).getVisibility());
    }
}
