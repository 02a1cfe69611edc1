/*
 * Builds the signed-in customer's account screen. It inflates the account page into the navigation
 * drawer's frame container, shows the customer's initials from CustomerSession, and wires each row
 * to open its own screen with a slide animation. The affiliate row's label and the visibility of
 * the transaction row depend on whether the session holds an affiliate value. Logging out clears
 * the session's login keys, the SettingsStore token and the Facebook login, then restarts at the
 * home page in a fresh task. onResume recomputes the initials so a name changed elsewhere shows on
 * return.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.food.service.session.CustomerSession;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.ced_magenative_orders.Ced_ShowOrder;

import java.util.Objects;

public class Ced_AccountDashboard extends  Ced_NavigationActivity {

    /**
     * Its getters read the "customer_session" preferences on each call, so onResume sees names
     * saved by other screens while this activity was paused.
     */
    private CustomerSession session;
    /**
     * Kept as a field because the affiliate click listener reads its current text at tap time,
     * after the label may have been changed below.
     */
    private TextView affiliateView;
    private TextView nameView;
    /**
     * Used only on logout, where its token is cleared.
     */
    private SettingsStore store =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new CustomerSession(this);
        store =new SettingsStore(this);
        setupDrawer();
        setToolbarText(getResources().getString(R.string.myaccount));
        FontUtil fontUtil = new FontUtil();

        ViewGroup container = findViewById(R.id.MageNative_frame_container);
        // The page must be inflated into the drawer's container before the lookups below, which
        // search the inflated views for the badge and the row ids.
        getLayoutInflater().inflate(R.layout.magenative_account_page, container, true);

        nameView =findViewById(R.id.customername);
        // The initials badge uses the font named by R.string.app_font, while every row label below
        // uses "gothamnormal.ttf".
        fontUtil.setFont(nameView,getResources().getString(R.string.app_font),getApplicationContext());
        // Show the customer's initials
        String name="";
        // An empty last name shows the first two letters of the first name ("Jane" gives "Ja"),
        // or all of a shorter one ("J" gives "J"). Otherwise it shows both initials ("Jane", "Doe"
        // gives "J D"). A last name never stored reads as "null", so "Jane" alone gives "J n".
        if(Objects.requireNonNull(session.getLastname()).isEmpty()) {
            name= Objects.requireNonNull(session.getFirstname()).substring(0, Math.min(2, session.getFirstname().length()));
        }
        else {
            // This branch needs a non-empty first name, since substring(0, 1) on an empty string
            // throws StringIndexOutOfBoundsException. The other branch copes with lengths 0 to 2
            // through Math.min.
            name=Objects.requireNonNull(session.getFirstname()).substring(0, 1)+ ' '+session.getLastname().substring(0, 1);
        }
        nameView.setText(name);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes made on the profile screen come back through onResume, which redraws the
                // initials.
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_Profile_update.class);
                startActivity(intent);
            }
        });
        RelativeLayout myorder = findViewById(R.id.order_section);
        fontUtil.setFont((TextView) findViewById(R.id.MageNative_MyOrders),"gothamnormal.ttf",getApplicationContext());

        myorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_ShowOrder.class);
                startActivity(intent);
                // Each row opens its screen with this same slide-in/slide-out pair, and the logout
                // path applies it too.
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        RelativeLayout mywishlist = findViewById(R.id.wish_section);
        fontUtil.setFont((TextView) findViewById(R.id.MageNative_wishlist),"gothamnormal.ttf",getApplicationContext());
        mywishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_WishListing.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }

        });

        RelativeLayout rewards = findViewById(R.id.rewards_section);
        fontUtil.setFont((TextView) findViewById(R.id.MageNative_rewards),"gothamnormal.ttf",getApplicationContext());
        rewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_MyRewards.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        RelativeLayout my_return = findViewById(R.id.return_section);
        fontUtil.setFont((TextView) findViewById(R.id.MageNative_return),"gothamnormal.ttf",getApplicationContext());
        my_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_MyReturns.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        RelativeLayout myAddress = findViewById(R.id.address_section);
        fontUtil.setFont((TextView) findViewById(R.id.MageNative_address),"gothamnormal.ttf",getApplicationContext());
        myAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_MyAddressList.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        RelativeLayout affiliate = findViewById(R.id.affiliate_section);
        RelativeLayout trasaction = findViewById(R.id.affiliate_trasaction);
        affiliateView=findViewById(R.id.MageNative_affiliate);
        TextView transaction=findViewById(R.id.MageNative_affiliatetrasaction);
        // With an affiliate stored, the label becomes R.string.Affiliate and the transaction row
        // is made visible. With none, both keep whatever the layout declares, as nothing here
        // hides them.
        if (session.getAffiliate()!=null){
            affiliateView.setText(getResources().getString(R.string.Affiliate));
            trasaction.setVisibility(View.VISIBLE);
        }
        fontUtil.setFont(affiliateView,"gothamnormal.ttf",getApplicationContext());
        fontUtil.setFont(transaction,"gothamnormal.ttf",getApplicationContext());

        affiliate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_Affiliate.class);
                // Passes the label currently shown, so Ced_Affiliate receives R.string.Affiliate
                // only when the session held an affiliate value.
                intent.putExtra("text", affiliateView.getText().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);


            }
        });
        trasaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_MyTransactions.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        RelativeLayout logout = findViewById(R.id.logoutsection);
        fontUtil.setFont((TextView) findViewById(R.id.logout),"gothamnormal.ttf",getApplicationContext());
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clearSession removes only the login flag, email, password and affiliate keys.
                // Customer id, names and the other stored values stay in the preferences.
                session.clearSession();
                store.clearToken();
                // Also signs out of the Facebook SDK login, alongside the app's own session and
                // token.
                LoginManager.getInstance().logOut();
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_HomePage.class);
                // NEW_TASK with CLEAR_TASK starts the home page as the root of a new task and
                // discards every activity below it, so Back can't return to the account screens
                // after logout.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);


            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Returning false keeps the options menu from being shown on this screen.
        return false;

    }
    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so on first display the initials are set twice with
        // the same rules. On later resumes it is what picks up a name changed elsewhere.
        String name="";
        if(Objects.requireNonNull(session.getLastname()).isEmpty())
        {
            name= Objects.requireNonNull(session.getFirstname()).substring(0, Math.min(2, session.getFirstname().length()));

        }else {
            name = Objects.requireNonNull(session.getFirstname()).substring(0, 1) +
                    ' ' + session.getLastname().substring(0, 1);
        }

        nameView.setText(name);
    }

}
