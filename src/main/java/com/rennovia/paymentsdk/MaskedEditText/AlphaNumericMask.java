/*
 * Slot rule that accepts any letter or digit and keeps it unchanged.
 */
package com.rennovia.paymentsdk.MaskedEditText;

class AlphaNumericMask extends MaskChar {
	@Override
	public boolean accepts(char chr) {
		return Character.isLetterOrDigit(chr);
	}
}
