/*
 * Slot rule that accepts only upper-case letters, kept upper-case.
 */
package com.rennovia.paymentsdk.MaskedEditText;

class UpperCaseMask extends MaskChar {
	@Override
	public boolean accepts(char chr) {
		return Character.isUpperCase(chr);
	}

	@Override
	public char transform(char chr) {
		return Character.toUpperCase(chr);
	}
}
