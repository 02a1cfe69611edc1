/*
 * Rule for one mask position: what it accepts, whether it is fixed, and how it rewrites a
 * character.
 */
package com.rennovia.paymentsdk.MaskedEditText;

abstract class MaskChar {
    public boolean isFixed() {
        return false;
    }

    public abstract boolean accepts(char chr);

    public char transform(char chr) {
        return chr;
    }
}
