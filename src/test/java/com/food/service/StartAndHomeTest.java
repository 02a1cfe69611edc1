/*
 * Tests the start-up path, session handling and home page, and holds the view helpers the other
 * tests import. find walks visible views depth-first for the nth exact text, and tap clicks the
 * nearest clickable ancestor of that view. next renders the next started intent as a class name
 * followed by extras sorted by key. Each test launches through MainActivity against the local
 * store server. Two tests stop the server to check the error dialog and pull-to-refresh.
 */
package com.food.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.food.service.ced_mageNative_activity.Ced_HomePage;
import com.food.service.ced_mageNative_activity.MainActivity;
import com.food.service.storage.SettingsStore;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import store.StoreServer;

/** Jobs 1-3: the start, the session of every request, the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    @Rule
    public final AppDriver.Store store = new AppDriver.Store();

    /** The visible TextView showing text (the nth one), or null. */
    static View find(View v, String text, int[] nth) {
        // Hidden subtrees are skipped, so neither their text nor their children count towards nth.
        if (v.getVisibility() != View.VISIBLE) return null;
        // nth is a one-element array so the countdown is shared across the whole recursion. With
        // nth 1, the first match compares 1 to 0, fails and leaves 0; the second match then
        // returns.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && nth[0]-- == 0) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text, nth);
            if (f != null) return f;
        }
        return null;
    }

    /** Clicks the nth view showing text, or the nearest parent that takes clicks, and settles. */
    static void tap(Activity a, String text, int nth) {
        tap(a.getWindow().getDecorView(), text, nth);
    }

    static void tap(View root, String text, int nth) {
        View v = find(root, text, new int[]{nth});
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        AppDriver.settle();
    }

    /** The next started screen's class and its extras, in key order. */
    static String next() {
        Intent i = AppDriver.nextStarted();
        if (i == null) return "nothing";
        // Strips everything up to the last dot, leaving the simple class name.
        StringBuilder s = new StringBuilder(i.getComponent().getClassName().replaceAll(".*\\.", ""));
        // Sorting the keys makes the string the same whatever order the bundle holds them in.
        for (String k : new TreeSet<>(i.getExtras() == null ? Collections.<String>emptySet() : i.getExtras().keySet())) {
            s.append(' ').append(k).append('=').append(i.getExtras().get(k));
        }
        return s.toString();
    }

    @Test
    public void startLoadsSettingsSetsLanguageAndOpensHome() throws Exception {
        Activity home = AppDriver.launch();
        SettingsStore prefs = new SettingsStore(home);
        assertEquals("Ced_HomePage", home.getClass().getSimpleName());
        // The theme colour is stored as six hex digits with no leading hash.
        assertEquals("1F6E8C", prefs.getThemeColor());
        // Checks the language id, the language code and the locale the app applied, all together
        // in one string.
        assertEquals("1 en-gb en", prefs.getLangId() + " " + prefs.getLanguage() + " " + home.getResources().getConfiguration().getLocales().get(0));
        // (?s) lets .* span the newlines screen() puts between texts, so only the order of the
        // sections is checked.
        assertTrue(AppDriver.screen(home).matches("(?s).*Deals.*Shop by category.*Popular.*Featured.*Free shipping on orders over \\$100"
                + ".*Electronics\nClothing\nBooks\n.*"));
    }

    @Test
    public void sharedLinkOpensProductWithTracking() throws Exception {
        AppDriver.launch();
        // The link carries two pid parameters, each base64 text; the product and the tracking code
        // both reach the product screen as extras.
        String link = "http://127.0.0.1/share?pid=" + b64("app_share=101") + "pid=" + b64("tracking=DARA2024");
        AppDriver.start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals("Ced_ProductView product_id=101 tracking=DARA2024", next());
        // A link without pid falls back to the home screen.
        AppDriver.start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/share?x=1")));
        assertEquals("Ced_HomePage", next());
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    @Test
    public void newTokenCarriesStoredCurrencyAndLanguage() throws Exception {
        // Settings are written before launch so that the first token request carries them.
        SettingsStore prefs = new SettingsStore(RuntimeEnvironment.getApplication());
        prefs.setCurrency("EUR");
        prefs.setLangId("2");
        prefs.setLanguage("fr-fr");
        String shown = AppDriver.screen(AppDriver.launch());
        // Passing shown as the message prints the whole screen when the check fails.
        assertTrue(shown, shown.contains("Électronique") && shown.contains("Téléphone x\n643.08 €\n597.08 €"));
    }

    @Test
    public void failedRequestShowsReplyAndCodeAndRetrySendsAgain() throws Exception {
        // With the server stopped, the first request gets no HTTP reply, and the dialog reports
        // this as code 0.
        store.server.stop();
        AppDriver.start(MainActivity.class, null);
        Dialog error = ShadowDialog.getLatestDialog();
        // The error dialog uses the id cart for its message text.
        String shown = ((TextView) error.findViewById(R.id.cart)).getText().toString();
        assertTrue(shown, shown.endsWith("HTTP CODE: 0"));
        // Restarting on the same port lets the retry reach a live server.
        store.server = StoreServer.start(8791);
        // conti resends the failed request, after which the app continues to home.
        error.findViewById(R.id.conti).performClick();
        AppDriver.settle();
        assertEquals("Ced_HomePage", AppDriver.follow().getClass().getSimpleName());
    }

    @Test
    public void homeTapsOpenListingProductAndWebPage() throws Exception {
        Activity home = AppDriver.launch();
        // Indexes 0 and 1 of the same text pick different home sections showing that name; the
        // second Electronics opens subcategories.
        tap(home, "Electronics", 0);
        assertEquals("Ced_ProductListing cat_id=1 cat_name=Electronics", next());
        tap(home, "PHONES", 0);
        assertEquals("Ced_ProductListing cat_id=3 cat_name=PHONES", next());
        tap(home, "Electronics", 1);
        assertTrue(next().startsWith("Ced_SubCategories"));
        tap(home, "Books", 1);
        assertTrue(next().startsWith("Ced_ProductListing"));
        // The banner image opens its product.
        home.findViewById(R.id.MageNative_image).performClick();
        assertEquals("Ced_ProductView product_id=101", next());
        tap(home, "Clothing sale", 0);
        assertEquals("Ced_ProductListing cat_id=2", next());
        tap(home, "About us", 0);
        Activity web = AppDriver.follow();
        assertEquals("http://127.0.0.1:8791/index.php?route=information/about",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void pullToRefreshReloadsSectionsAndCategories() throws Exception {
        AppDriver.launch();
        // Stopping the server after one launch leaves the newly started home screen with no
        // sections.
        store.server.stop();
        Activity home = AppDriver.start(Ced_HomePage.class, null);
        ViewGroup sections = home.findViewById(R.id.mainparent);
        assertEquals(0, sections.getChildCount());
        store.server = StoreServer.start(8791);
        new SettingsStore(home).clearToken(); // the new store knows no session of the app
        SwipeRefreshLayout swipe = home.findViewById(R.id.swiperefresh);
        // The pull's spinner calls the listener at the end of an animation, which needs frames Robolectric does not draw.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Reflection reads the private listener field so that onRefresh can be called directly.
        listener.setAccessible(true);
        // Two pulls check that a refresh replaces the sections, leaving 8 each time, rather than
        // appending to them.
        for (int pull = 0; pull < 2; pull++) {
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            AppDriver.settle();
            assertEquals(8, sections.getChildCount());
            // The screen turns the spinner off itself once the reloads finish.
            assertFalse(swipe.isRefreshing());
        }
    }
}
