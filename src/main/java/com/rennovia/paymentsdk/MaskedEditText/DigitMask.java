/*
 * Slot rule that accepts only characters Character.isDigit reports as digits.
 */
package com.rennovia.paymentsdk.MaskedEditText;

class DigitMask extends MaskChar {
	@Override
	public boolean accepts(char chr) {
		return Character.isDigit(chr);
	}
}
