/*
 * Builds the navigation drawer panel. onCreate prepares the session and font helper. onCreateView
 * inflates the drawer, tints its header and version strip with the theme colour, and wires each
 * section either to start an activity or to ask the host for stores, currencies or languages. The
 * host must call setUpDrawer before any section is tapped, because every section handler closes
 * the drawer through the DrawerLayout and view that setUpDrawer stores. onResume refreshes the
 * sign-in label from the session. The ActionBarDrawerToggle lives in a static field shared by all
 * instances.
 */
package com.food.service.ced_magenative_navigation_drawer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
 * Navigation drawer panel. The store, currency and language handlers cast getActivity() to
 * Ced_NavigationActivity, so it only works with getActivity() being that class.
 */
public class Ced_FragmentDrawer extends Fragment {
    RelativeLayout headerSection,versionSection;
    private CustomerSession session;
    private SettingsStore appConfig = null;
    private TextView signinText;
    /**
     * Created in onCreate, which the fragment lifecycle runs before onCreateView, so every setFont
     * call there sees a non-null helper.
     */
    private FontUtil fontManager = null;
    private int cameraPermission;
    /**
     * Static, so each setUpDrawer call replaces the toggle for every instance; the posted
     * syncState reads whatever this field holds when it runs.
     */
    static android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    /**
     * Set only in setUpDrawer together with drawerView; closeDrawer needs both.
     */
    private DrawerLayout drawerLayout;
    private View drawerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.magenative_fragment_navigation_drawer, container, false);

        TextView headertext = view.findViewById(R.id.headertext);
        appConfig = new SettingsStore(getContext());
        versionSection = view.findViewById(R.id.version_section);
        headerSection = view.findViewById(R.id.fragment_drawer_header);
        fontManager.setFont(headertext, getResources().getString(R.string.app_font), getActivity());

        RelativeLayout home = view.findViewById(R.id.home_section);
        RelativeLayout bag = view.findViewById(R.id.bag_section);
        RelativeLayout wish = view.findViewById(R.id.wish_section);
        RelativeLayout myaccount = view.findViewById(R.id.myaccount_section);
        RelativeLayout store = view.findViewById(R.id.store_section);
        RelativeLayout currency = view.findViewById(R.id.currency_section);
        RelativeLayout language = view.findViewById(R.id.language_section);
        TextView appversion = view.findViewById(R.id.appversion);
        TextView hometext = view.findViewById(R.id.hometext);
        TextView bagtext = view.findViewById(R.id.bagtext);
        TextView savedtext = view.findViewById(R.id.savedtext);
        TextView myaccounttext = view.findViewById(R.id.myaccounttext);
        TextView storetext = view.findViewById(R.id.storetext);
        TextView currencytext = view.findViewById(R.id.currencytext);
        TextView languagetext = view.findViewById(R.id.langauagetext);
        fontManager.setFont(hometext, getResources().getString(R.string.app_font), getActivity());
        fontManager.setFont(bagtext, getResources().getString(R.string.app_font), getActivity());
        fontManager.setFont(savedtext, getResources().getString(R.string.app_font), getActivity());
        fontManager.setFont(myaccounttext, getResources().getString(R.string.app_font), getActivity());
        fontManager.setFont(storetext, getResources().getString(R.string.app_font), getActivity());
        fontManager.setFont(currencytext, getResources().getString(R.string.app_font), getActivity());
        fontManager.setFont(languagetext, getResources().getString(R.string.app_font), getActivity());

        // The theme colour is stored without #, so one is added before parsing, in the same way
        // for the header and the version strip.
        headerSection.setBackgroundColor(Color.parseColor("#" + appConfig.getThemeColor()));
        versionSection.setBackgroundColor(Color.parseColor("#" + appConfig.getThemeColor()));

        try {
            // Example: versionName 1.2 with versionCode 5 shows "App Version 1.2(5)"; a lookup
            // failure is caught here, so the listeners below are still wired.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);


            appversion.setText("App Version " + info.versionName + "(" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Ced_HomePage.class);
                // setFlags first replaces any existing flags. Then NEW_TASK with CLEAR_TASK clears
                // the current task so the home page starts as its root.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                closeDrawer();
            }
        });
        bag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Ced_CartListing.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                closeDrawer();
            }
        });
        store.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((Ced_NavigationActivity)getActivity()).requestStores();
                closeDrawer();
            }
        });
        currency.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((Ced_NavigationActivity)getActivity()).requestCurrencies();
                closeDrawer();
            }
        });
        language.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((Ced_NavigationActivity)getActivity()).requestLanguages();
                closeDrawer();
            }
        });
        wish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                // Logged-out users get a toast and the login screen instead; both paths share the
                // flags, the transition and the drawer close below.
                if (session.isLoggedIn()) {
                     intent = new Intent(getActivity(), Ced_WishListing.class);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.pleaseloginfirsttoviewsection), Toast.LENGTH_LONG).show();
                    intent = new Intent(getActivity(), Ced_Login.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                closeDrawer();
            }
        });
        myaccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent ;
                // Same rule as the wish section: the dashboard opens only for a logged-in session,
                // otherwise login opens after the toast.
                if (session.isLoggedIn()) {
                     intent = new Intent(getActivity(), Ced_AccountDashboard.class);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.pleaseloginfirsttoviewsection), Toast.LENGTH_LONG).show();
                    intent = new Intent(getActivity(), Ced_Login.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                closeDrawer();
            }
        });
        signinText = view.findViewById(R.id.MageNative_signin);
        fontManager.setFont(signinText, getResources().getString(R.string.app_font), getActivity());
        fontManager.setFont(appversion, getResources().getString(R.string.app_font), getActivity());
        signinText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Once logged in, a tap here does nothing, since onResume then shows the user's
                // name in this label.
                if (!session.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), Ced_Login.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            }
        });

        return view;
    }

/**
 * Relies on setUpDrawer having already stored drawerLayout and drawerView.
 */
private void closeDrawer(){
    drawerLayout.closeDrawer(drawerView);
}

    /**
     * fragmentId is looked up through getActivity().findViewById, so the drawer view must already be in that
     * layout.
     */
    public void setUpDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looks up the drawer's own view by id in the activity so closeDrawer can close exactly
        // this drawer.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Makes the host activity rebuild its options menu each time the drawer opens, and
                // again when it closes.
                Ced_FragmentDrawer.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Ced_FragmentDrawer.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        // The toggle is registered as a listener so it receives the drawer's open, close and slide
        // events.
        this.drawerLayout.addDrawerListener(drawerToggle);
        // drawerToggle.syncState() is posted to run later on the UI thread rather than called inline.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs from the DrawerLayout's message queue after the current setup code returns,
                // so the toggle's indicator is synced with the drawer's state at that point.
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraPermission = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        // Created here, before onCreateView wires the handlers that read it.
        session = new CustomerSession(getActivity());
        fontManager = new FontUtil();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume so the label follows logins made on other screens, showing first
        // name, a space, then last name.
        if (session.isLoggedIn()) {
            String name = session.getFirstname() + " " + session.getLastname();
            signinText.setText(name);
        } else {

            signinText.setText(getActivity().getResources().getString(R.string.signin_drawer));
        }
        cameraPermission = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

    }
}
