/*
 * Covers the login screen: the field checks, a wrong password, and a login that opens home and
 * fills the session. It also covers the login reached from checkout, the forgot-password dialog's
 * email check, and Google and Facebook sign-in. The static helpers loginScreen, submit and login
 * start from a fresh launch and are reused by AccountTest and AffiliateTest. signIn answers the
 * sign-in activity directly through the login activity's shadow instead of running it.
 */
package com.food.service.ced_mageNative_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.food.service.AppDriver;
import com.food.service.R;
import com.food.service.session.CustomerSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    /** From the app's start: the profile tab opens the login screen. */
    static Activity loginScreen() throws Exception {
        // Launches the app anew, so every call starts on a fresh home page.
        AppDriver.launch().findViewById(R.id.profile).performClick();
        return AppDriver.follow();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void submit(Activity login, String email, String password) {
        type(login, R.id.MageNative_user_name, email);
        type(login, R.id.MageNative_usr_password, password);
        login.findViewById(R.id.MageNative_Login).performClick();
        // settle() runs after the click so the login's outcome, a toast or a started activity, is
        // in place.
        AppDriver.settle();
    }

    /** Logs in from the app's start and returns the home page that the login opens. */
    static Activity login(String email, String password) throws Exception {
        Activity login = loginScreen();
        submit(login, email, password);
        // follow() gives the activity that the login started, the home page.
        return AppDriver.follow();
    }

    @Test
    public void loginChecksFieldsAndPasswordThenOpensHome() throws Exception {
        Activity login = loginScreen();
        submit(login, "", "");
        // Empty fields are refused with an error on the email field.
        assertEquals("Cannot be empty", ((EditText) login.findViewById(R.id.MageNative_user_name)).getError().toString());
        submit(login, "demo@shop.example", "wrong");
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        // A wrong password shows a toast and starts nothing, so nextStarted() is null.
        assertNull(AppDriver.nextStarted());
        submit(login, "demo@shop.example", "demo123");
        assertEquals(Ced_HomePage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        CustomerSession session = new CustomerSession(login);
        assertTrue(session.isLoggedIn());
        // The session also holds the customer's affiliate code after login.
        assertEquals("DARA2024", session.getAffiliate());
    }

    /** From the app's start: a cart line, the cart's checkout as a registered user, the login screen. */
    static Activity checkoutLogin() throws Exception {
        Activity home = AppDriver.launch();
        CartTest.add(home, "product_id=104&quantity=2");
        home.findViewById(R.id.cart).performClick();
        // Checkout from the cart opens a dialog asking how to go on, and its User choice leads to
        // the login screen.
        AppDriver.follow().findViewById(R.id.MageNative_checkout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.User).performClick();
        return AppDriver.follow();
    }

    @Test
    public void loginFromCheckoutGoesOnToTheAddressStep() throws Exception {
        submit(checkoutLogin(), "demo@shop.example", "demo123");
        // Logging in from checkout goes on to the existing-address screen, compared by simple
        // class name.
        assertEquals("Ced_ExistingAddress", AppDriver.follow().getClass().getSimpleName());
    }

    @Test
    public void forgotPasswordRefusesEmptyAndMalformedEmailButTakesASubdomain() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.MageNative_forgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.email);
        dialog.findViewById(R.id.conti).performClick();
        // An empty email sets the field error and keeps the dialog open.
        assertEquals("Please fill this field", email.getError().toString());
        email.setText("demo@shop");
        dialog.findViewById(R.id.conti).performClick();
        // An address whose domain has no dot is rejected as invalid.
        assertEquals("Invalid email address", email.getError().toString());
        email.setText("demo@shop.example");
        dialog.findViewById(R.id.conti).performClick();
        AppDriver.settle();
        // A valid address is sent, and only the start of the toast is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An email with a confirmation link"));
        login.findViewById(R.id.MageNative_forgotPassword).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("Kim.Ho@mail.shop-2.example");
        dialog.findViewById(R.id.conti).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Clicks a sign-in button and answers the sign-in screen that it asks for. */
    private static void signIn(Activity login, int button, int resultCode, Intent answer) {
        login.findViewById(button).performClick();
        // The button starts its sign-in screen for a result, and the test takes that intent and
        // answers it through receiveResult as the sign-in screen would.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(asked, resultCode, answer);
        AppDriver.settle();
    }

    /** What an account chooser answers: the picked account's name and type, nothing more. */
    private static Intent chosen(String email, String type) {
        // The answer carries only the account name and type.
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email).putExtra(AccountManager.KEY_ACCOUNT_TYPE, type);
    }

    @Test
    public void googleSignInCreatesTheCustomerFromTheChosenAccountAndAFailureShowsItsMessage() throws Exception {
        Activity login = loginScreen();
        // A cancelled result with no data shows the failure toast.
        signIn(login, R.id.MageNative_social_login_google, Activity.RESULT_CANCELED, null);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        signIn(login, R.id.MageNative_social_login_google, Activity.RESULT_OK, chosen("k@mail.example", "com.google"));
        // The new customer's dashboard name comes from the chosen account, since the answer holds
        // nothing else.
        Activity dashboard = AccountTest.open(AppDriver.follow(), R.id.profile);
        assertEquals("k", ((TextView) dashboard.findViewById(R.id.customername)).getText().toString());
        // The session email is the chosen account's name.
        assertEquals("k@mail.example", new CustomerSession(login).getEmail());
    }

    @Test
    public void facebookSignInWithASeedCustomersAccountSignsInAsThatCustomerAndACancelShowsItsMessage() throws Exception {
        Activity login = loginScreen();
        // A cancel with an empty intent gives a different message from the Google failure.
        signIn(login, R.id.MageNative_social_login_linear, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast());
        // The account name matches a seed customer, so the sign-in uses that customer's stored
        // details.
        signIn(login, R.id.MageNative_social_login_linear, Activity.RESULT_OK, chosen("demo@shop.example", "com.facebook.auth.login"));
        assertEquals(Ced_HomePage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertEquals("Dara", new CustomerSession(login).getFirstname());
        // The affiliate code comes from the stored customer, not from the answer.
        assertEquals("DARA2024", new CustomerSession(login).getAffiliate());
    }
}
