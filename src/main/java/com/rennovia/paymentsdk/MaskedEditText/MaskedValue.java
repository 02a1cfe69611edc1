/*
 * Formatted text that can also return its unmasked form.
 */
package com.rennovia.paymentsdk.MaskedEditText;

public interface MaskedValue extends CharSequence {
    String unmasked();
}
