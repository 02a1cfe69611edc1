/*
 * Slot rule for hexadecimal digits: either case is accepted and stored upper-cased, so 'b' is
 * written as 'B'.
 */
package com.rennovia.paymentsdk.MaskedEditText;

class HexMask extends MaskChar {
	static final String HEX_NUMBERS = "0123456789ABCDEF";

	@Override
	public boolean accepts(char chr) {
		return Character.isLetterOrDigit(chr) && HEX_NUMBERS.indexOf(Character.toUpperCase(chr)) != -1;
	}

	@Override
	public char transform(char chr) {
		return Character.toUpperCase(chr);
	}
}
