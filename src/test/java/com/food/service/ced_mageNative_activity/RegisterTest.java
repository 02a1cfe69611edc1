/*
 * Fills and submits the registration form, whose rows are built at run time in three sections:
 * static fields, dynamic fields and agreement boxes. input finds a row by the hidden key in its
 * first child, type writes into that row, and fill opens the form from a login screen and
 * completes every section. The tests check that a refused e-mail and an unticked agreement each
 * stop the submit, that success logs the customer in, and that a form opened from checkout leads
 * on to the address step.
 */
package com.food.service.ced_mageNative_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.food.service.AppDriver;
import com.food.service.R;
import com.food.service.session.CustomerSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    /** The input of the form row whose hidden key (child 0) is the given key; form rows hold [label, input] at child 3, agree rows the box at 2. */
    static View input(Activity form, int section, String key) {
        ViewGroup rows = form.findViewById(section);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(key)) {
                // A row whose fourth child is a LinearLayout is a form row, and its input is that
                // layout's second child. Any other row is taken as an agreement row, with the box
                // as its third child.
                return row.getChildAt(3) instanceof LinearLayout ? ((ViewGroup) row.getChildAt(3)).getChildAt(1) : row.getChildAt(2);
            }
        }
        // A missing key fails the test with its name instead of returning null.
        throw new AssertionError("no row " + key);
    }

    static void type(Activity form, int section, String key, String text) {
        ((EditText) input(form, section, key)).setText(text);
    }

    /** Opens the form from the login screen and fills it with the given e-mail. */
    private static Activity fill(Activity login, String mail) throws Exception {
        login.findViewById(R.id.MageNative_signupwithustext).performClick();
        Activity form = AppDriver.follow();
        // Keys and values alternate, so the loop steps by two.
        String[] values = {"firstname", "Sam", "lastname", "Rin", "email", mail, "telephone", "099887766", "password", "pass1", "confirm", "pass1"};
        for (int i = 0; i < values.length; i += 2) {
            type(form, R.id.static_fields_section, values[i], values[i + 1]);
        }
        // Dynamic rows are keyed by number. Key 2 holds a RadioGroup whose second choice is
        // clicked, key 3 holds a group whose second child is clicked, and key 4 is a text input.
        RadioGroup gender = (RadioGroup) input(form, R.id.dynamic_fields_section, "2");
        gender.getChildAt(1).performClick();
        ((ViewGroup) input(form, R.id.dynamic_fields_section, "3")).getChildAt(1).performClick();
        type(form, R.id.dynamic_fields_section, "4", "Sammy");
        ((CheckBox) input(form, R.id.agree_fields_section, "newsletter")).setChecked(true);
        ((CheckBox) input(form, R.id.agree_fields_section, "text_agree")).setChecked(true);
        return form;
    }

    @Test
    public void registerWithTheStoreFormLandsLoggedInAtHome() throws Exception {
        // The first address is refused with an error on the e-mail field, and no screen is
        // started.
        Activity form = fill(LoginTest.loginScreen(), "sam@shop");
        form.findViewById(R.id.MageNative_register).performClick();
        AppDriver.settle();
        EditText email = (EditText) input(form, R.id.static_fields_section, "email");
        assertEquals("Invalid E-Mail", email.getError().toString());
        assertNull(AppDriver.nextStarted());
        // Upper case and a digit in the domain are accepted, and the session keeps the address
        // exactly as typed.
        email.setText("Sam@mail.shop2.example");
        CheckBox agree = (CheckBox) input(form, R.id.agree_fields_section, "text_agree");
        agree.setChecked(false);
        form.findViewById(R.id.MageNative_register).performClick();
        AppDriver.settle();
        assertEquals("Please Select the privacy policy", ShadowToast.getTextOfLatestToast());
        agree.setChecked(true);
        form.findViewById(R.id.MageNative_register).performClick();
        AppDriver.settle();
        assertEquals(Ced_HomePage.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        CustomerSession session = new CustomerSession(form);
        assertTrue(session.isLoggedIn());
        assertEquals("Sam@mail.shop2.example", session.getEmail());
        // No log line may contain the password typed into the form.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("pass1"));
        }
    }

    @Test
    public void registerFromCheckoutGoesOnToTheAddressStep() throws Exception {
        Activity form = fill(LoginTest.checkoutLogin(), "sam@shop.example");
        form.findViewById(R.id.MageNative_register).performClick();
        AppDriver.settle();
        // Coming from checkout, a successful registration goes to Ced_ExistingAddress rather than
        // the home page.
        assertEquals("Ced_ExistingAddress", AppDriver.follow().getClass().getSimpleName());
    }
}
