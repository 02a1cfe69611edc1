/*
 * EditText that draws a card-brand icon at its right edge, choosing it on every text change by
 * matching the text against a map from drawable ids to patterns and falling back to a generic card
 * icon. onTextChanged picks and loads the drawable; onDraw only places and paints it.
 */
package com.rennovia.paymentsdk.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.rennovia.paymentsdk.R;

import java.util.regex.Pattern;

public class CreditCardEditText extends AppCompatEditText {

    /**
     * Keys are drawable resource ids; the id of the first matching pattern becomes the icon.
     */
    private SparseArray<Pattern> patterns = null;
    private final int defaultIconRes = R.drawable.ic_credit_card;
    private int currentIconRes = 0;
    private Drawable icon;

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called again here because field initializers run only after the superclass constructor
        // returns, which resets patterns to null even if an earlier onTextChanged had built it.
        initPatterns();
    }

    private void initPatterns() {
        if (patterns == null) {
            patterns = new SparseArray<>();

            // Digits only, starting with 4, length 3 to 16: "4111" matches, while "41" and "4111
            // 1111" do not.
            patterns.put(R.drawable.visa, Pattern.compile("^4[0-9]{2,12}(?:[0-9]{3})?$"));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (icon == null) {
            return;
        }

        int err_offset = 0;
        if (getError() != null && getError().length() > 0) {
            // Density is cast to int before multiplying, so 1.5 gives 32 px and 2.75 gives 64; the
            // shift keeps the icon clear of the error indicator.
            err_offset = 32 * (int) getResources().getDisplayMetrics().density;
        }

        int right = getWidth() - getPaddingRight() - err_offset;
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        // Icon width follows its intrinsic aspect ratio at the available height: 40 px tall with
        // an intrinsic 48x32 gives 60 px, so left is right minus 60.
        int left = (int) (right - (bottom - top) * ((float) icon.getIntrinsicWidth() / icon.getIntrinsicHeight()));

        icon.setBounds(left, top, right, bottom);
        icon.draw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Covers calls made before the constructor body has run initPatterns.
        if (patterns == null) {
            initPatterns();
        }

        int newIconRes = 0;
        for (int i = 0; i < patterns.size(); i++) {
            int key = patterns.keyAt(i);
            Pattern pattern = patterns.get(key);
            if (pattern.matcher(text).find()) {
                newIconRes = key;
                break;
            }
        }

        // A match switches to its icon and no match restores the default; either way the drawable
        // is loaded again on every change.
        if (newIconRes > 0 && newIconRes != currentIconRes) {
            currentIconRes = newIconRes;
        } else if (newIconRes == 0) {
            currentIconRes = defaultIconRes;
        }

        icon = getResources().getDrawable(currentIconRes);
    }
}
