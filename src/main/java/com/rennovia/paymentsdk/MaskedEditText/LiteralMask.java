/*
 * Slot rule with two modes: given a character, it is fixed, matches only that character and always
 * writes it; built with none, it accepts and keeps anything.
 */
package com.rennovia.paymentsdk.MaskedEditText;

class LiteralMask extends MaskChar {
	private Character literal;

	LiteralMask() {
		literal = null;
	}

	LiteralMask(char literal) {
		this.literal = literal;
	}

	@Override
	public boolean isFixed() {
		return literal != null;
	}

	@Override
	public boolean accepts(char chr) {
		return literal == null || literal == chr;
	}

	@Override
	public char transform(char chr) {
		return literal == null ? chr : literal;
	}
}
