package com.food.service.ced_magenative_navigation_drawer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.food.service.session.CustomerSession;
import com.food.service.ced_mageNative_activity.Ced_AccountDashboard;
import com.food.service.ced_mageNative_activity.Ced_CartListing;
import com.food.service.ced_mageNative_activity.Ced_HomePage;
import com.food.service.ced_mageNative_activity.Ced_Login;
import com.food.service.ced_mageNative_activity.Ced_WishListing;
import com.food.service.ced_mageNative_activity.FontUtil;

/**
 * Navigation drawer panel. The store, currency and language handlers cast k() to
 * Ced_NavigationActivity, so it only works with k() being that class.
 */
public class Ced_FragmentDrawer extends i {
    RelativeLayout headerSection,versionSection;
    private CustomerSession session;
    private SettingsStore appConfig = null;
    private TextView signinText;
    private FontUtil fontManager = null;
    private int cameraPermission;
    /**
     * Static, so all instances share one toggle. The last setUpDrawer call replaces it.
     */
    static android.support.v7.app.b_2 drawerToggle;

    private DrawerLayout drawerLayout;
    private View drawerView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.magenative_fragment_navigation_drawer, container, false);

        TextView headertext = view.findViewById(R.id.headertext);
        appConfig = new SettingsStore(j());
        versionSection = view.findViewById(R.id.version_section);
        headerSection = view.findViewById(R.id.fragment_drawer_header);
        fontManager.setFont(headertext, l().getString(R.string.app_font), k());

        RelativeLayout home = view.findViewById(R.id.home_section);
        RelativeLayout bag = view.findViewById(R.id.bag_section);
        RelativeLayout wish = view.findViewById(R.id.wish_section);
        RelativeLayout myaccount = view.findViewById(R.id.myaccount_section);
        RelativeLayout store = view.findViewById(R.id.store_section);
        RelativeLayout currency = view.findViewById(R.id.currency_section);
        RelativeLayout languagesec = view.findViewById(R.id.language_section);
        TextView appversion = view.findViewById(R.id.appversion);
        TextView hometext = view.findViewById(R.id.hometext);
        TextView bagtext = view.findViewById(R.id.bagtext);
        TextView savedtext = view.findViewById(R.id.savedtext);
        TextView myaccounttext = view.findViewById(R.id.myaccounttext);
        TextView storetext = view.findViewById(R.id.storetext);
        TextView currencytext = view.findViewById(R.id.currencytext);
        TextView languagetext = view.findViewById(R.id.langauagetext);
        fontManager.setFont(hometext, l().getString(R.string.app_font), k());
        fontManager.setFont(bagtext, l().getString(R.string.app_font), k());
        fontManager.setFont(savedtext, l().getString(R.string.app_font), k());
        fontManager.setFont(myaccounttext, l().getString(R.string.app_font), k());
        fontManager.setFont(storetext, l().getString(R.string.app_font), k());
        fontManager.setFont(currencytext, l().getString(R.string.app_font), k());
        fontManager.setFont(languagetext, l().getString(R.string.app_font), k());

        // The theme colour is stored without "#". Both the header and version bars use it.
        headerSection.setBackgroundColor(Color.parseColor("#" + appConfig.getThemeColor()));
        versionSection.setBackgroundColor(Color.parseColor("#" + appConfig.getThemeColor()));

        try {
            PackageInfo info = k().getPackageManager().getPackageInfo(k().getPackageName(), 0);


            // For example, versionName "1.0" and versionCode 3 give "App Version 1.0(3)". A lookup
            // failure only logs and leaves the text unset.
            appversion.setText("App Version " + info.versionName + "(" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(k(), Ced_HomePage.class);
                // setFlags replaces any earlier flags, then NEW_TASK and CLEAR_TASK start home in
                // a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                a(intent);
                k().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                closeDrawer();
            }
        });
        bag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(k(), Ced_CartListing.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                a(intent);
                k().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                closeDrawer();
            }
        });
        store.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((Ced_NavigationActivity)k()).requestStores();
                closeDrawer();
            }
        });
        currency.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((Ced_NavigationActivity)k()).requestCurrencies();
                closeDrawer();
            }
        });
        languagesec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((Ced_NavigationActivity)k()).requestLanguages();
                closeDrawer();
            }
        });
        wish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                // Login is checked at click time, so the result follows the current session state.
                // Logged-out users are sent to Ced_Login.
                if (session.isLoggedIn()) {
                     intent = new Intent(k(), Ced_WishListing.class);
                } else {
                    Toast.makeText(k(), k().getResources().getString(R.string.pleaseloginfirsttoviewsection), Toast.LENGTH_LONG).show();
                    intent = new Intent(k(), Ced_Login.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                a(intent);
                k().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                closeDrawer();
            }
        });
        myaccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent ;
                if (session.isLoggedIn()) {
                     intent = new Intent(k(), Ced_AccountDashboard.class);
                } else {
                    Toast.makeText(k(), k().getResources().getString(R.string.pleaseloginfirsttoviewsection), Toast.LENGTH_LONG).show();
                    intent = new Intent(k(), Ced_Login.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                a(intent);
                k().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                closeDrawer();
            }
        });
        signinText = view.findViewById(R.id.MageNative_signin);
        fontManager.setFont(signinText, l().getString(R.string.app_font), k());
        fontManager.setFont(appversion, l().getString(R.string.app_font), k());
        signinText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // When logged in, this label shows the user's name and tapping it does nothing.
                if (!session.isLoggedIn()) {
                    Intent intent = new Intent(k(), Ced_Login.class);
                    a(intent);
                    k().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            }
        });

        return view;
    }

/**
 * Depends on drawerLayout and drawerView from setUpDrawer. Calling it before setUpDrawer throws.
 */
private void closeDrawer(){
    drawerLayout.i(drawerView);
}

    /**
     * fragmentId is looked up through k().findViewById, so the drawer view must already be in that
     * layout.
     */
    public void setUpDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = k().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new android.support.v7.app.b_2(k(), drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void a(View drawerView) {
                super.a(drawerView);
                // Both overrides rebuild the options menu so the menu follows the drawer's state.
                Ced_FragmentDrawer.this.k().invalidateOptionsMenu();
            }

            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                Ced_FragmentDrawer.this.k().invalidateOptionsMenu();
            }

            @Override
            public void a(View drawerView, float slideOffset) {
                super.a(drawerView, slideOffset);
            }
        };
        this.drawerLayout.a(drawerToggle);
        // drawerToggle.a() is posted to run later on the UI thread rather than called inline.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.a();
            }
        });
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        cameraPermission = android.support.v4.b.b_2.a(k(), Manifest.permission.CAMERA);
        session = new CustomerSession(k());
        fontManager = new FontUtil();
    }

    @Override
    public void v() {
        super.v();

        if (session.isLoggedIn()) {
            // Shown as "<first> <last>" with one space between.
            String name = session.getFirstname() + " " + session.getLastname();
            signinText.setText(name);
        } else {

            signinText.setText(k().getResources().getString(R.string.signin_drawer));
        }
        cameraPermission = android.support.v4.b.b_2.a(k(), Manifest.permission.CAMERA);

    }
}
