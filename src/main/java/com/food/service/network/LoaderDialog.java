/*
 * Shows a transparent, cancelable loading dialog that ApiRequestTask opens before a request and
 * closes when the result arrives.
 */
package com.food.service.network;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.food.service.R;

public class LoaderDialog extends Dialog {
    public LoaderDialog(Context context) {
        super(context, R.style.TransparentProgressDialog);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        Window window = getWindow();
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // FLAG_WATCH_OUTSIDE_TOUCH also reports those outside touches to the dialog as
        // ACTION_OUTSIDE events.
        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        attributes.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(attributes);
        setTitle(null);
        // Back closes the loader; with no cancel listener nothing else reacts to it.
        setCancelable(true);
        setOnCancelListener(null);
        addContentView(View.inflate(context, R.layout.loader, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }
}
