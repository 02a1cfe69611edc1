/*
 * Slot rule that accepts only lower-case letters, which transform leaves as they are.
 */
package com.rennovia.paymentsdk.MaskedEditText;

class LowerCaseMask extends MaskChar {
	@Override
	public boolean accepts(char chr) {
		return Character.isLowerCase(chr);
	}

	@Override
	public char transform(char chr) {
		return Character.toLowerCase(chr);
	}
}
