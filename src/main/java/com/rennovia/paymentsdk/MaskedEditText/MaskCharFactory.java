/*
 * Turns one mask pattern character into its slot rule; any character without a case below becomes
 * a fixed literal, so in "##/##" the '/' must appear at that position.
 */
package com.rennovia.paymentsdk.MaskedEditText;

class MaskCharFactory {
	MaskChar create(char maskChar) {
		switch(maskChar) {
			case '#':
				return new DigitMask();
			case '?':
				return new LetterMask();
			case 'A':
				return new AlphaNumericMask();
			// '*' gives an empty LiteralMask, which is not fixed and accepts any character.
			case '*':
				return new LiteralMask();
			case 'H':
				return new HexMask();
			case 'L':
				return new LowerCaseMask();
			case 'U':
				return new UpperCaseMask();
			default:
				return new LiteralMask(maskChar);
		}
	}
}
