/*
 * Swaps the fragment shown in R.id.content_frame and records the swap on the back stack, so Back
 * restores the previous fragment.
 */
package com.rennovia.paymentsdk.Utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rennovia.paymentsdk.R;

public class FragmentUtils {

    public static void addFragment( Fragment fragment, FragmentManager fm ){
        // Both helpers use the same fixed tag and back stack name; commit schedules the
        // transaction on the main thread instead of running it at once.
        FragmentTransaction ft = fm.beginTransaction().addToBackStack("previous");
        ft.replace(R.id.content_frame, fragment, "WingCard");
        ft.commit();
    }

    public static void addFragmentWithArgs( Fragment fragment, FragmentManager fm , Bundle args){
        // Arguments are attached before the transaction, while the fragment is not yet added,
        // which setArguments requires.
        fragment.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fragment, "WingCard").addToBackStack("previous");
        ft.commit();
    }
}
