/*
 * Holds the parsed pattern for one mask and hands out formatted values; MaskTextWatcher reads the
 * pattern field directly.
 */
package com.rennovia.paymentsdk.MaskedEditText;

public class MaskManager {

    MaskPattern pattern = null;

    MaskManager() {
    }

    public MaskManager(String pattern) {
        this();
        setMask(pattern);
    }

    public String getMaskString() {
        String mask = null;
        if (pattern != null) {
            mask = pattern.getMask();
        }

        return mask;
    }

    public void setMask(String pattern) {
        this.pattern = new MaskPattern(pattern);
    }

    /**
     * slotCount and format need a mask set first; getMaskString instead returns null when none is.
     */
    public int slotCount() {
        return pattern.slotCount();
    }

    public MaskedValue format(String input) {
        return pattern.createFormatter(input);
    }
}
