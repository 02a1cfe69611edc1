/*
 * Loads a typeface by file name from the app's assets under fonts/ and applies it to an edit
 * field, text view or check box.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class FontUtil {

    public void setFont(EditText text, String font, Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);

        text.setTypeface(typeface);
    }

    /**
     * Each call reads the font file again, since nothing is cached between calls.
     */
    public void setFont(TextView text, String font, Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);

        text.setTypeface(typeface);
    }

    public void setFont(CheckBox checkBox, String font, Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);

        checkBox.setTypeface(typeface);
    }
}
