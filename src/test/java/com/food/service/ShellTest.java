/*
 * Covers the home screen's shared toolbar, bottom bar and drawer, both logged out and logged in,
 * plus the currency, language and store dialogs. The helpers turn a click into the string of the
 * screen it asked for, which is "nothing" when the click starts no screen. Choices made in dialogs
 * make the app start over from MainActivity. settleOn follows that restart to its last screen
 * before the test reads the result.
 */
package com.food.service;

import static com.food.service.StartAndHomeTest.next;
import static com.food.service.StartAndHomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.food.service.ced_mageNative_activity.Ced_ProductView;
import com.food.service.storage.SettingsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Jobs 4-5: the shell (toolbar, cart badge, bottom bar, menus, drawer) and the store, currency and language choices. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    private static Menu menu(Activity a) {
        return ((Toolbar) a.findViewById(R.id.MageNative_toolbar)).getMenu();
    }

    private static String badge(Activity a) {
        // The count lives in the cart item's action layout, so the badge is read from that view
        // rather than from the menu title.
        return ((TextView) menu(a).findItem(R.id.MageNative_action_cart).getActionView().findViewById(R.id.MageNative_hotlist_hot)).getText().toString();
    }

    private static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppDriver.settle();
        return next();
    }

    private static String menuItem(Activity a, int id) {
        // performIdentifierAction runs the item as if it had been chosen, without opening the
        // overflow menu.
        menu(a).performIdentifierAction(id, 0);
        AppDriver.settle();
        return next();
    }

    /** Follows the screens the app opens until it settles, as after a restart from MainActivity. */
    private static Activity settleOn() throws Exception {
        // Unlike launch(), starts nothing itself and only follows what the app has already queued.
        Activity a = AppDriver.follow();
        // Keeps the last non-null screen; if nothing was queued, the result is null.
        for (Activity n = a; n != null; n = AppDriver.follow()) a = n;
        return a;
    }

    @Test
    public void loggedOutShell() throws Exception {
        Activity home = AppDriver.launch();
        // The toolbar is tinted with the store's theme colour at full opacity.
        assertEquals(0xFF1F6E8C, ((ColorDrawable) home.findViewById(R.id.MageNative_toolbar).getBackground()).getColor());
        assertEquals("0", badge(home));
        // The logout item exists only while a customer is logged in.
        assertNull(menu(home).findItem(R.id.logout));
        assertEquals("Ced_Login", menuItem(home, R.id.MageNative_action_signin));
        assertEquals("Ced_Search", menuItem(home, R.id.MageNative_action_search));
        // The cart opens from a click on its action view, not through the menu action.
        menu(home).findItem(R.id.MageNative_action_cart).getActionView().performClick();
        assertEquals("Ced_CartListing", next());
        // When logged out, wishlist and orders start no screen, while profile sends the user to
        // login with a toast.
        assertEquals("nothing", click(home, R.id.wish));
        assertEquals("nothing", click(home, R.id.order));
        assertEquals("Ced_Login", click(home, R.id.profile));
        assertEquals(home.getString(R.string.pleaseloginfirsttoviewsection), ShadowToast.getTextOfLatestToast());
        assertEquals("Ced_CartListing", click(home, R.id.cart));
        assertEquals("Ced_HomePage", click(home, R.id.home));
        assertEquals("Sign In", ((TextView) home.findViewById(R.id.MageNative_signin)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.appversion)).getText().toString().startsWith("App Version "));
        assertEquals("Ced_Login", click(home, R.id.wish_section));
        assertEquals("Ced_CartListing", click(home, R.id.bag_section));
        assertEquals("Ced_Login", click(home, R.id.myaccount_section));
        assertEquals("Ced_HomePage", click(home, R.id.home_section));
    }

    @Test
    public void loggedInShell() throws Exception {
        Activity home = AppDriver.launch();
        // Signing in goes through the real login form against the server's demo account.
        home.findViewById(R.id.MageNative_signin).performClick();
        Activity login = AppDriver.follow();
        ((EditText) login.findViewById(R.id.MageNative_user_name)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.MageNative_usr_password)).setText("demo123");
        login.findViewById(R.id.MageNative_Login).performClick();
        AppDriver.settle();
        // A successful login restarts the app, so the queued screens are followed back to home.
        home = settleOn();
        assertEquals("Dara Sok", ((TextView) home.findViewById(R.id.MageNative_signin)).getText().toString());
        StringBuilder opened = new StringBuilder();
        // Opens each account item in turn from the same home screen; the string joins their class
        // names and extras.
        for (int id : new int[]{R.id.orders, R.id.Wishlist, R.id.myaddress, R.id.returns, R.id.transaction, R.id.rewards, R.id.affiliate}) {
            opened.append(menuItem(home, id)).append(' ');
        }
        assertEquals("Ced_ShowOrder Ced_WishListing Ced_MyAddressList Ced_MyReturns Ced_MyTransactions Ced_MyRewards Ced_Affiliate text=Affiliate ", opened.toString());
        assertEquals("Ced_ShowOrder", click(home, R.id.order));
        assertEquals("Ced_WishListing", click(home, R.id.wish));
        assertEquals("Ced_AccountDashboard", click(home, R.id.profile));
        // Logout returns to home, and a fresh launch then confirms the logged-out menu.
        assertEquals("Ced_HomePage", menuItem(home, R.id.logout));
        home = AppDriver.launch();
        assertNull(menu(home).findItem(R.id.logout));
    }

    @Test
    public void cartBadgeShowsTheStoresCount() throws Exception {
        Activity home = AppDriver.launch();
        // Starts the product screen directly with product 203 instead of navigating to it.
        Activity product = AppDriver.start(Ced_ProductView.class, new Intent(home, Ced_ProductView.class).putExtra("product_id", "203"));
        product.findViewById(R.id.addtocart).performClick();
        AppDriver.settle();
        // A fresh launch rebuilds the badge from the count the store reports after the add.
        assertEquals("1", badge(AppDriver.launch()));
    }

    private static void pick(String choice) {
        // Index 0 picks the first matching text inside the dialog's own window, not the activity
        // behind it.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice, 0);
    }

    @Test
    public void choicesRestartTheAppUnderThem() throws Exception {
        Activity home = AppDriver.launch();
        // Opening the currency dialog starts no screen.
        assertEquals("nothing", menuItem(home, R.id.currency));
        pick("Euro");
        home = settleOn();
        assertTrue(AppDriver.screen(home).contains("643.08 €"));
        menuItem(home, R.id.currency);
        // When reopened, the dialog shows the stored currency as checked.
        assertTrue(((RadioButton) StartAndHomeTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Euro", new int[1])).isChecked());
        // The language row sits in the drawer, not in the toolbar menu.
        home.findViewById(R.id.language_section).performClick();
        AppDriver.settle();
        pick("Français");
        home = settleOn();
        assertTrue(AppDriver.screen(home).contains("Électronique"));
        menuItem(home, R.id.store);
        pick("Outlet Store");
        // Changing store also restarts to the home screen and saves the chosen store's id.
        assertEquals("Ced_HomePage", settleOn().getClass().getSimpleName());
        assertEquals("1", new SettingsStore(home).getStore());
    }
}
