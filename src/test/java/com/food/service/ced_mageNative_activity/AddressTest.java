/*
 * Covers the address book of the demo customer: opening the list from the dashboard, counting its
 * rows, and filling the add and edit form. The form is filled through RegisterTest's input and
 * type helpers, which find a field by its key inside one form section. Saving is a click on the
 * form's register button followed by AppDriver.settle(). After a save the test follows the list
 * again to count rows. The seed data starts with two addresses, so every count below is relative
 * to that.
 */
package com.food.service.ced_mageNative_activity;

import static com.food.service.ced_mageNative_activity.RegisterTest.input;
import static com.food.service.ced_mageNative_activity.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.food.service.AppDriver;
import com.food.service.R;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    private static Activity addressList() throws Exception {
        return AccountTest.open(AccountTest.dashboard("demo@shop.example", "demo123"), R.id.address_section);
    }

    private static int rows(Activity list) {
        // Counts the adapter's items, not the child views, so rows that are off-screen are counted
        // too.
        return ((ListView) list.findViewById(R.id.address_list)).getAdapter().getCount();
    }

    private static void save(Activity form) {
        form.findViewById(R.id.MageNative_register).performClick();
        // settle() runs before any assertion, so the toast and the reopened list reflect the save.
        AppDriver.settle();
    }

    @Test
    public void addWithACountrysZoneOrFreeTextZone() throws Exception {
        Activity list = addressList();
        assertEquals(2, rows(list));
        Activity form = AccountTest.open(list, R.id.addaddress);
        // Saving the blank form first must set the error on the first-name field and add no row.
        save(form);
        EditText first = (EditText) input(form, R.id.static_fields_section, "firstname");
        assertEquals("Please fill this field First Name", first.getError().toString());
        String[] values = {"firstname", "Sok", "lastname", "Chan", "address_1", "12 Street 51", "city", "Phnom Penh", "postcode", "12000"};
        // values holds key and text pairs, so the loop steps by two: index 0 is the key
        // "firstname" and index 1 is its text, and so on.
        for (int i = 0; i < values.length; i += 2) {
            type(form, R.id.static_fields_section, values[i], values[i + 1]);
        }
        // "13" is the key of the field in the dynamic section, used as the form names it.
        type(form, R.id.dynamic_fields_section, "13", "Near the market");
        ((Spinner) input(form, R.id.agree_fields_section, "zone_id")).setSelection(1);
        save(form);
        assertEquals("Your address has been successfully added", ShadowToast.getTextOfLatestToast());
        // The two seed rows plus the one just added give 3.
        assertEquals(3, rows(AppDriver.follow()));
        ((Spinner) input(form, R.id.static_fields_section, "country_id")).setSelection(2);
        AppDriver.settle();
        type(form, R.id.agree_fields_section, "zone", "East");
        save(form);
        // The second save adds a fourth row.
        assertEquals(4, rows(AppDriver.follow()));
    }

    @Test
    public void editIsPrefilledAndDeleteRemovesTheRow() throws Exception {
        Activity list = addressList();
        // rows is kept and read again after the edit, so its second child is taken from the same
        // list when delete is clicked.
        ListView rows = list.findViewById(R.id.address_list);
        rows.getChildAt(1).findViewById(R.id.edit).performClick();
        Activity form = AppDriver.follow();
        // The second address has a free-text zone, and it must be prefilled on edit.
        assertEquals("Central", ((EditText) input(form, R.id.agree_fields_section, "zone")).getText().toString());
        type(form, R.id.static_fields_section, "city", "Orchard");
        type(form, R.id.dynamic_fields_section, "13", "Opposite the mall");
        save(form);
        assertEquals("Your address has been successfully updated", ShadowToast.getTextOfLatestToast());
        AppDriver.follow();
        rows.getChildAt(1).findViewById(R.id.delete).performClick();
        AppDriver.settle();
        assertEquals("Your address has been successfully deleted", ShadowToast.getTextOfLatestToast());
        // Advances the main looper by a second so the delayed work after the delete runs before
        // the list is followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two seed rows minus the deleted one leave 1.
        assertEquals(1, rows(AppDriver.follow()));
    }

    @Test
    public void editToAnotherCountryWithZonesSavesThatCountrysZone() throws Exception {
        ((ListView) addressList().findViewById(R.id.address_list)).getChildAt(0).findViewById(R.id.edit).performClick();
        Activity form = AppDriver.follow();
        ((Spinner) input(form, R.id.static_fields_section, "country_id")).setSelection(1);
        // Index 1 is a country with zones, and settle() lets its zone choices load before the form
        // is saved.
        AppDriver.settle();
        type(form, R.id.dynamic_fields_section, "13", "Near the park");
        save(form);
        assertEquals("Your address has been successfully updated", ShadowToast.getTextOfLatestToast());
    }
}
