/*
 * Applies a MaskPattern to raw input, producing the masked text and reversing it.
 */
package com.rennovia.paymentsdk.MaskedEditText;

class MaskedTextFormatter extends MaskFormatterBase {

    MaskedTextFormatter(MaskPattern pattern, String value) {
        super(pattern, value);
    }

    /**
     * Walks slots and input together: an accepting slot consumes one input character, a fixed slot
     * that rejects it writes its literal without consuming, and any other slot discards the
     * character. With "##/##", "1234" and "1a234" both give "12/34", while "12" gives "12",
     * because formatting stops when the input runs out.
     */
    @Override
    String format() {
        final StringBuilder res = new StringBuilder();

        int index = 0;
        int i = 0;
        while (index < value().length() && i < pattern.slotCount()) {
            final MaskChar maskChar = pattern.slotAt(i);
            final char valueChar = value().charAt(index);
            if (maskChar.accepts(valueChar)) {
                res.append(maskChar.transform(valueChar));
                index++;
            } else if (maskChar.isFixed()) {
                res.append(maskChar.transform(valueChar));
            } else {
                index++;
                continue;
            }
            i++;
        }

        return res.toString();
    }

    /**
     * Keeps every character within the mask length except literals at their own positions, so
     * "12/34" becomes "1234"; characters beyond the mask length are dropped.
     */
    @Override
    String unformat(String value) {
        final StringBuilder result = new StringBuilder();
        final int stopPos = Math.min(pattern.slotCount(), value.length());
        for (int i = 0; i < stopPos; i++) {
            final char ch = value.charAt(i);
            if (!pattern.isAcceptableAt(ch, i)) {
                result.append(ch);
            }
        }

        return result.toString();
    }
}
