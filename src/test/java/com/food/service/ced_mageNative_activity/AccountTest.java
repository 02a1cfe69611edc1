/*
 * Drives the account area end to end under Robolectric. The static helpers log in from the app's
 * start, open a screen by clicking a view and following the activity it starts, and pick toolbar
 * menu items. AffiliateTest and AddressTest reuse dashboard, open and menu. Each test checks what
 * the store's seed customers see. It also checks that logout or a profile save changes what a
 * fresh CustomerSession reads. The AppDriver.Store rule wraps every test.
 */
package com.food.service.ced_mageNative_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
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
public class AccountTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    /** Logs in from the app's start and opens the dashboard from the profile tab. */
    static Activity dashboard(String email, String password) throws Exception {
        LoginTest.login(email, password).findViewById(R.id.profile).performClick();
        return AppDriver.follow();
    }

    /**
     * Clicks the view with the given id and returns the activity that click started, as given by
     * AppDriver.follow().
     */
    static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return AppDriver.follow();
    }

    /** Picks an item of the screen's toolbar menu as a tap on it would. */
    static boolean menu(Activity screen, int id) {
        // performIdentifierAction with flags 0 runs the item's action and returns whether it was
        // handled, so callers can assert on the result to catch a missing item.
        return ((Toolbar) screen.findViewById(R.id.MageNative_toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void dashboardShowsInitialsAndAffiliateRowsAndLogsOut() throws Exception {
        Activity dashboard = dashboard("demo@shop.example", "demo123");
        // The name row holds initials only, not the full first name that the profile form shows.
        assertEquals("D S", ((TextView) dashboard.findViewById(R.id.customername)).getText().toString());
        assertEquals("Affiliate", ((TextView) dashboard.findViewById(R.id.MageNative_affiliate)).getText().toString());
        // The transaction row is visible only for an affiliate; AffiliateTest checks that it is
        // GONE for a customer who is not one yet.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.affiliate_trasaction).getVisibility());
        dashboard.findViewById(R.id.logoutsection).performClick();
        Intent home = AppDriver.nextStarted();
        assertEquals(Ced_HomePage.class.getName(), home.getComponent().getClassName());
        // Logout must clear the task so Back cannot return to logged-in screens; the flag is
        // tested with a mask because other flags may be set as well.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A fresh CustomerSession is built so the check reads what logout stored, not state held
        // by the dashboard.
        assertFalse(new CustomerSession(dashboard).isLoggedIn());
    }

    @Test
    public void menuLogoutLeavesTheCustomerLoggedOut() throws Exception {
        Activity home = LoginTest.login("jane@shop.example", "jane123");
        // The logout item is reached straight from the home page's toolbar, without opening the
        // dashboard.
        assertTrue(menu(home, R.id.logout));
        assertEquals(Ced_HomePage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertFalse(new CustomerSession(home).isLoggedIn());
    }

    @Test
    public void profileEditChecksFieldsAndSavesTheNewNames() throws Exception {
        Activity profile = open(dashboard("demo@shop.example", "demo123"), R.id.customername);
        EditText first = profile.findViewById(R.id.firstname);
        assertEquals("Dara", first.getText().toString());
        first.setText("");
        profile.findViewById(R.id.MageNative_update).performClick();
        // An empty first name must block the save and put the error on that field.
        assertEquals("Please fill this field", first.getError().toString());
        first.setText("Bopha");
        ((EditText) profile.findViewById(R.id.lastname)).setText("Chea");
        ((EditText) profile.findViewById(R.id.email)).setText("dara@mail.shop2.example");
        profile.findViewById(R.id.MageNative_update).performClick();
        // settle() runs before the toast check so the result of the update is in place.
        AppDriver.settle();
        assertEquals("Success: Your account has been successfully updated.", ShadowToast.getTextOfLatestToast());
        // A successful save closes the profile screen and writes the new last name into the
        // session.
        assertTrue(profile.isFinishing());
        assertEquals("Chea", new CustomerSession(profile).getLastname());
    }

    @Test
    public void rewardPointsAndAffiliateTransactionsAreListed() throws Exception {
        Activity dashboard = dashboard("demo@shop.example", "demo123");
        String rewards = AppDriver.screen(open(dashboard, R.id.rewards_section));
        // The 520 total is the 500-point welcome bonus plus the 20 points earned with one order,
        // and both entries must be listed under it.
        assertTrue(rewards, rewards.contains("Total points: 520\nOrder #901\nPoints earned: 20\nEarned with order #901"));
        assertTrue(rewards, rewards.contains("Points earned: 500\nWelcome bonus"));
        // The same dashboard is used again, since open() only clicks and follows.
        String transactions = AppDriver.screen(open(dashboard, R.id.affiliate_trasaction));
        assertTrue(transactions, transactions.contains("$12.50\nCommission for order #850"));
    }

    @Test
    public void noRewardPointsShowItsMessage() throws Exception {
        open(dashboard("jane@shop.example", "jane123"), R.id.rewards_section);
        // A customer with no points gets this toast instead of a list.
        assertEquals("No reward points yet", ShadowToast.getTextOfLatestToast());
    }
}
