/*
 * Re-formats an EditText's content through the mask after every edit and places the cursor,
 * comparing each result with the last formatted text to see how much the edit grew or shrank it.
 * beforeTextChanged must run first so the cursor start is captured, and both references are weak,
 * so the watcher keeps neither the field nor the manager alive.
 */
package com.rennovia.paymentsdk.MaskedEditText;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class MaskTextWatcher implements TextWatcher {

    private final WeakReference<MaskManager> maskManagerRef;
    private final WeakReference<EditText> editTextRef;

    private int selectionBefore;

    /**
     * Starts empty, so the first edit counts all of its characters as growth.
     */
    private String lastText = "";

    public MaskTextWatcher(MaskManager maskManager, EditText editText) {
        maskManagerRef = new WeakReference<MaskManager>(maskManager);
        editTextRef = new WeakReference<EditText>(editText);
    }

    private void applyMask(MaskedValue maskedText) {
        EditText editText = editTextRef.get();
        if (null == editText) {
            return;
        }

        final int changeInLength = maskedText.length() - lastText.length();

        // The listener is detached while setting text; otherwise setText would call
        // afterTextChanged again and re-enter this method endlessly.
        editText.removeTextChangedListener(this);
        editText.setText(maskedText);
        editText.addTextChangedListener(this);

        int selection = selectionBefore;
        // Growth moves the cursor past every added character, including literals the mask
        // inserted: with "##/##", lastText "12" and cursor 2, typing '3' gives "12/3", so the
        // cursor goes to 4.
        if (changeInLength > 0) {
            selection = selectionBefore + changeInLength;
        } else if (changeInLength >= 0) {
            // Same length: clamp to 1..slotCount, then step back one if the slot just before the
            // cursor is a fixed literal.
            MaskPattern maskPattern = maskManagerRef.get().pattern;
            selection = Math.max(1, Math.min(selection, maskManagerRef.get().slotCount()));

            if (maskPattern.slotAt(selection - 1).isFixed()) {
                selection--;
            }
        } else {
            // Shrinking moves the cursor back one from where it was.
            selection--;
        }

        editText.setSelection(Math.max(0, Math.min(selection, maskedText.length())));
    }

    @Override
    public void afterTextChanged(Editable text) {
        if (text == null) {
            return;
        }

        String textToMask = text.toString();
        // Input longer than the mask, such as 6 characters for the 5-slot "##/##", is dropped by
        // formatting lastText instead.
        if (text.toString().length() > lastText.length()) {
            if (maskManagerRef.get().slotCount() < text.toString().length()) {
                textToMask = lastText;
            }
        }

        MaskedValue maskedText = maskManagerRef.get().format(textToMask);

        applyMask(maskedText);
        // Stored only after applyMask, so applyMask measures the change against the previous
        // formatted text.
        lastText = maskedText.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence textBefore, int start, int count, int after) {
        EditText editText = editTextRef.get();
        selectionBefore = editText.getSelectionStart();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
