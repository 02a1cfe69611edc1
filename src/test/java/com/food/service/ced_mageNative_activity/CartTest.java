/*
 * Exercises the cart screen against a local store server. Lines are put in the cart by posting
 * straight to the store's cart route under the app's API token. The cart is then opened from the
 * home page, and its rows, totals, quantity buttons and coupon and reward-point forms are checked.
 * Rows are rebuilt from the list adapter each time so they show the latest data, and click()
 * settles after every tap. The TextToast shadow is installed for the whole class through @Config,
 * and add, login, submitLogin and openCart are public for other tests.
 */
package com.food.service.ced_mageNative_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.AppDriver;
import com.food.service.R;
import com.food.service.storage.SettingsStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = CartTest.TextToast.class)
public class CartTest {
    /** As on a device for the app's targetSdk 28, a text toast has a view with its message. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Builds the toast with ShadowToast's own makeText so its text handling is kept, then
            // gives the toast a view.
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            // The message view takes the id android.R.id.message, so code that looks the message
            // up in the toast's view finds it.
            message.setId(android.R.id.message);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(message);
            toast.setView(frame);
            return toast;
        }

        @Implementation
        protected static Toast makeText(Context context, int text, int duration) {
            // The resource overload resolves the string and delegates, so both overloads get the
            // same view.
            return makeText(context, context.getString(text), duration);
        }
    }

    @Rule
    public final AppDriver.Store store = new AppDriver.Store();
    private Activity home;

    @Before
    public void up() throws Exception {
        // Each test starts from a fresh launch of the home page.
        home = AppDriver.launch();
    }

    /** Puts a line in the app's cart at the store (the product pages' job), under the app's token. */
    public static void add(Activity a, String form) throws Exception {
        // The form body is URL-encoded, so option%5B11%5D=22 is option[11]=22.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8791/index.php?route=magenative/cart/add&api_token="
                + new SettingsStore(a).getApiToken()).openConnection();
        // setDoOutput makes the request a POST that carries the form.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // Opening the input stream sends the request and waits for the reply, and an error status
        // throws IOException here; closing it discards the body.
        c.getInputStream().close();
    }

    /** Logs in through the account tab and the login screen; gives the home page it returns to. */
    public static Activity login(Activity home, String email, String password) throws Exception {
        home.findViewById(R.id.profile).performClick();
        // submitLogin fills the login screen that the profile tab opened.
        return submitLogin(AppDriver.follow(), email, password);
    }

    public static Activity submitLogin(Activity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.MageNative_user_name)).setText(email);
        ((EditText) login.findViewById(R.id.MageNative_usr_password)).setText(password);
        login.findViewById(R.id.MageNative_Login).performClick();
        AppDriver.settle();
        // Returns the activity that the successful login started.
        return AppDriver.follow();
    }

    public static Activity openCart(Activity screen) throws Exception {
        screen.findViewById(R.id.cart).performClick();
        return AppDriver.follow();
    }

    static View row(Activity cart, int i) {
        ListView list = cart.findViewById(R.id.MageNative_cartlist);
        // getView with a null convertView builds a new row from the adapter's current data, so
        // tests call row() again after each click instead of keeping an old view.
        return list.getAdapter().getView(i, null, list);
    }

    static void click(View v, int id) {
        v.findViewById(id).performClick();
        // settle() after each click lets the cart's request and any reload finish before the next
        // assert.
        AppDriver.settle();
    }

    @Test
    public void linesTotalsAndQuantitySteps() throws Exception {
        // Two of product 101 with two options: the row shows both option values, and its line
        // total of 1,398.00 is 2 × 699.00.
        add(home, "product_id=101&quantity=2&option%5B11%5D=22&option%5B12%5D=23");
        add(home, "product_id=104&quantity=2");
        Activity cart = openCart(home);
        String shown = AppDriver.screen(cart);
        assertTrue(shown, shown.contains("My Bag\nPhone X\nColour : Gold\nStorage : 64 GB\n\nTotal :$1,398.00\n2"));
        // The sub-total of 3,296.00 is 1,398.00 plus 1,898.00 for the second line (2 × 949.00),
        // and with no coupon the total equals it.
        assertTrue(shown, shown.contains("Sub-Total\n$3,296.00\nTotal\n$3,296.00\nCheckout"));
        ViewGroup footer = cart.findViewById(R.id.footer_section);
        click(row(cart, 1), R.id.increase); // Laptop Air steps by its minimum 2
        assertEquals("4", ((TextView) row(cart, 1).findViewById(R.id.MageNative_Magenative_Quantity)).getText());
        // The footer holds one child while checkout is allowed.
        assertEquals(1, footer.getChildCount());
        click(row(cart, 1), R.id.increase); // 6 is over the stock of 5: the store blocks checkout
        assertEquals(View.VISIBLE, cart.findViewById(R.id.warningtext).getVisibility());
        // A third increase is refused with a toast.
        click(row(cart, 1), R.id.increase);
        assertEquals("Quantity not available", ShadowToast.getTextOfLatestToast());
        click(row(cart, 1), R.id.decrese);
        // Decrease steps back by the minimum, from 6 to 4, which is within stock, so the warning
        // is hidden again.
        assertEquals("4", ((TextView) row(cart, 1).findViewById(R.id.MageNative_Magenative_Quantity)).getText());
        assertEquals(View.GONE, cart.findViewById(R.id.warningtext).getVisibility());
        assertEquals(1, footer.getChildCount());
        click(row(cart, 0), R.id.MageNative_Magenative_productImage);
        Intent product = AppDriver.nextStarted();
        assertEquals(Ced_ProductView.class.getName(), product.getComponent().getClassName());
        // Tapping a row's image starts the product page with the line's product id as a string
        // extra.
        assertEquals("101", product.getStringExtra("product_id"));
    }

    @Test
    public void editSectionSavesTheShownQuantity() throws Exception {
        add(home, "product_id=204&quantity=3");
        Activity cart = openCart(home);
        // editsection saves the quantity the row shows, 3, unchanged.
        click(row(cart, 0), R.id.editsection);
        assertEquals("Success: You have modified your shopping cart!", ShadowToast.getTextOfLatestToast());
        // The cart is restarted only after a delay, so the main looper is advanced a second before
        // the started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Ced_CartListing.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void removingTheLastLineLeavesTheEmptyCart() throws Exception {
        add(home, "product_id=204&quantity=1");
        Activity cart = openCart(home);
        click(row(cart, 0), R.id.delete_btn);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove this item from the cart?", shadowOf(ask).getMessage().toString());
        // The negative button cancels: the line stays and no activity is started.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(AppDriver.nextStarted());
        // deletesection asks the same question, and the positive button removes the line.
        click(row(cart, 0), R.id.deletesection);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        ListView list = cart.findViewById(R.id.MageNative_cartlist);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 40, 0)); // a tap on the list before the reload
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 40, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the last line gone, the cart reloads as the empty-cart screen together with its
        // toast.
        Activity empty = AppDriver.follow();
        assertEquals("Your shopping cart is empty!", ShadowToast.getTextOfLatestToast());
        // The empty screen's continue button leads back to the home page.
        click(empty.getWindow().getDecorView(), R.id.conti);
        assertEquals(Ced_HomePage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void couponAppliedAndRemoved() throws Exception {
        add(home, "product_id=202&quantity=2");
        Activity cart = openCart(home);
        EditText code = cart.findViewById(R.id.MageNative_applycoupantag);
        click(cart.findViewById(R.id.upperpart), R.id.upperpart);
        click(cart.getWindow().getDecorView(), R.id.MageNative_applycoupan);
        // An empty code is refused on the field itself.
        assertEquals("Please fill this field", code.getError());
        code.setText("NOPE");
        click(cart.getWindow().getDecorView(), R.id.MageNative_applycoupan);
        assertEquals("Warning: Coupon is either invalid, expired or reached its usage limit!", ShadowToast.getTextOfLatestToast());
        code.setText("SAVE10");
        click(cart.getWindow().getDecorView(), R.id.MageNative_applycoupan);
        // A valid code reloads the cart, so the new screen is followed.
        cart = AppDriver.follow();
        String shown = AppDriver.screen(cart);
        // The coupon takes 10% of 98.00: 9.80 off, which leaves 88.20.
        assertTrue(shown, shown.contains("Coupon (SAVE10)\n-$9.80\nTotal\n$88.20"));
        click(cart.getWindow().getDecorView(), R.id.MageNative_applycoupan); // labelled "Remove"
        assertEquals("Success: Your coupon discount has been removed!", ShadowToast.getTextOfLatestToast());
        // After removal the total is back to 98.00, two of product 202 at 49.00 each.
        assertTrue(AppDriver.screen(AppDriver.follow()).contains("Total\n$98.00"));
    }

    @Test
    public void rewardPointsApplied() throws Exception {
        // Reward points need a logged-in customer, so login replaces home with the page that the
        // login returns to.
        home = login(home, "demo@shop.example", "demo123");
        add(home, "product_id=202&quantity=2");
        Activity cart = openCart(home);
        // The demo customer has 520 points available.
        assertEquals("Total points available 520", ((TextView) cart.findViewById(R.id.availablepoints)).getText());
        EditText points = cart.findViewById(R.id.MageNative_applypointtag);
        click(cart.getWindow().getDecorView(), R.id.applypoints);
        assertEquals("Please fill this field", points.getError());
        points.setText("600");
        click(cart.getWindow().getDecorView(), R.id.applypoints);
        // 600 is more than the 520 available, so the store refuses it.
        assertEquals("Warning: You don't have 600 reward points!", ShadowToast.getTextOfLatestToast());
        points.setText("100");
        click(cart.getWindow().getDecorView(), R.id.applypoints);
        String shown = AppDriver.screen(AppDriver.follow());
        // 100 points take 10.00 off 98.00, which leaves 88.00.
        assertTrue(shown, shown.contains("-$10.00\nTotal\n$88.00"));
    }
}
