package com.rennovia.paymentsdk.Utils;

import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.t;

import com.rennovia.paymentsdk.R;

public class FragmentUtils {

    public static void addFragment( i fragment, n fm ){
        t ft = fm.a().a("previous");
        ft.b(R.id.content_frame, fragment, "WingCard");
        ft.c();
    }

    public static void addFragmentWithArgs( i fragment, n fm , Bundle searchDataBundle){
        fragment.g(searchDataBundle);
        t ft = fm.a();
        ft.b(R.id.content_frame, fragment, "WingCard").a("previous");
        ft.c();
    }
}
