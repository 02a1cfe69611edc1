/*
 * Parses a mask string into one slot rule per character and answers per-position questions for the
 * formatter and the text watcher. Slot i always comes from mask character i, so slotCount equals
 * the mask length, e.g. 5 for "##/##".
 */
package com.rennovia.paymentsdk.MaskedEditText;

import java.util.ArrayList;
import java.util.List;

public class MaskPattern {
    private String mask;
    private List<MaskChar> slots;
    private List<MaskChar> fixedSlots;
    private MaskCharFactory charFactory = new MaskCharFactory();

    /**
     * The no-argument form leaves slots null, so the other methods need a pattern set through the
     * String constructor.
     */
    public MaskPattern() {
    }

    public MaskPattern(String inputMask) {
        this();
        mask = inputMask;
        slots = parseSlots(mask);
    }

    private List<MaskChar> parseSlots(String maskStr) {
        List<MaskChar> res = new ArrayList<MaskChar>();
        // fixedSlots is rebuilt on each parse and holds the fixed slots in mask order.
        fixedSlots = new ArrayList<MaskChar>();

        for (char maskChar : maskStr.toCharArray()) {
            MaskChar charMask = charFactory.create(maskChar);
            if (charMask.isFixed()) {
                fixedSlots.add(charMask);
            }

            res.add(charMask);
        }

        return res;
    }

    public MaskedValue createFormatter(String valueToFormat) {
        return new MaskedTextFormatter(this, valueToFormat);
    }

    public MaskChar slotAt(int index) {
        return slots.get(index);
    }

    public String getMask() {
        return mask;
    }

    /**
     * True only when pos is a fixed literal slot holding exactly ch; an index outside the mask
     * gives false instead of an exception, so unformat can strip literals such as the '/' at
     * position 2 of "##/##".
     */
    public boolean isAcceptableAt(char ch, int pos) {
        try {
            final MaskChar charMask = slots.get(pos);
            return charMask.isFixed() && charMask.accepts(ch);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    public int slotCount() {
        return slots.size();
    }

}
