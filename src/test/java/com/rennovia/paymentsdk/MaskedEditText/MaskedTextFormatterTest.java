/*
 * Inflates the payment SDK's Wing card layout and checks that the account field's mask formats
 * typed text, and that getUnMaskedText returns the digits alone.
 */
package com.rennovia.paymentsdk.MaskedEditText;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;

import com.rennovia.paymentsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaskedTextFormatterTest {

    @Test
    public void wingAccountFieldMasksTypedText() {
        MaskedEditText account = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.fragment_wing_card, null).findViewById(R.id.etAccountNo);
        // "#### #### ####": spaces are put in, the letter is dropped, digits past the mask are cut.
        account.setText("12345a67890123");
        // Of the 14 characters, the "a" is dropped, leaving 13 digits; the 12-slot mask keeps
        // 123456789012 and drops the final 3.
        assertEquals("1234 5678 9012", account.getText().toString());
        assertEquals("123456789012", account.getUnMaskedText());
    }
}
