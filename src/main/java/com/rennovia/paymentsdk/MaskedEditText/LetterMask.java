/*
 * Slot rule that accepts any character Character.isLetter reports as a letter.
 */
package com.rennovia.paymentsdk.MaskedEditText;

class LetterMask extends MaskChar {
	@Override
	public boolean accepts(char chr) {
		return Character.isLetter(chr);
	}
}
