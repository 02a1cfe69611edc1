/*
 * Lazily builds the formatted text of a raw value once and caches it. Every CharSequence call and
 * unmasked() are answered from that cached text, so a subclass only supplies format() and
 * unformat().
 */
package com.rennovia.paymentsdk.MaskedEditText;

/**
 * A MaskedValue over the text that the subclass's format() makes of the raw value.
 */
abstract class MaskFormatterBase implements MaskedValue {

    final MaskPattern pattern;
    private final String value;
    /**
     * Null until the first toString() call, and never recomputed after that. This means format()
     * runs at most once per instance, even though length, charAt and subSequence each call
     * toString().
     */
    private String formatted;

    MaskFormatterBase(MaskPattern pattern, String value) {
        this.pattern = pattern;
        this.value = value;
    }

    String value() {
        return value;
    }

    abstract String format();

    abstract String unformat(String value);

    @Override
    public String unmasked() {
        // Goes through the formatted text rather than returning value, so the result is whatever
        // unformat() strips back out of format()'s output.
        return unformat(toString());
    }

    @Override
    public int length() {
        return toString().length();
    }

    @Override
    public char charAt(int index) {
        return toString().charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return toString().subSequence(start, end);
    }

    @Override
    public String toString() {
        if (formatted == null) {
            formatted = format();
        }
        return formatted;
    }
}
