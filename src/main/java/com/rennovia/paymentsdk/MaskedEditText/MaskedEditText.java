/*
 * EditText whose content is kept shaped by a mask taken from the mask XML attribute or from
 * setMask. Each setMask builds a new MaskManager and a MaskTextWatcher bound to it, and
 * getUnMaskedText formats the current text again and strips the mask literals.
 */
package com.rennovia.paymentsdk.MaskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.rennovia.paymentsdk.R;

public class MaskedEditText extends android.support.v7.widget.AppCompatEditText {

    private MaskManager maskManager;
    private MaskTextWatcher textWatcher;

    public MaskedEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);

        if (attributes.hasValue(R.styleable.MaskedEditText_mask)) {
            final String mask = attributes.getString(R.styleable.MaskedEditText_mask);

            if (mask != null && !mask.isEmpty()) {
                setMask(mask);
            }
        }

        // The TypedArray must be recycled after reading; an absent or empty mask attribute leaves
        // the field unmasked.
        attributes.recycle();
    }

    /**
     * Needs a mask set, since maskManager stays null otherwise.
     */
    public String getMaskString() {
        return maskManager.getMaskString();
    }

    public String getUnMaskedText() {
        final String inputText = getText().toString();
        return maskManager.format(inputText).unmasked();
    }

    public void setMask(String mask) {
        maskManager = new MaskManager(mask);

        // The old watcher is removed so only the watcher for the current mask formats the text;
        // the text already present is not formatted again until the next edit.
        if (textWatcher != null) {
            removeTextChangedListener(textWatcher);
        }

        textWatcher = new MaskTextWatcher(maskManager, this);
        addTextChangedListener(textWatcher);
    }

}
