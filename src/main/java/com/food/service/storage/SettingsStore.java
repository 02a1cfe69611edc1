/*
 * Reads and writes string settings in the private SharedPreferences file "INITIALSETTING_LIST"
 * through one editor shared by all methods, and each write commits synchronously. Store, currency,
 * language, language id, token, username, key and logo getters return null when unset, while the
 * theme colour, button colour, search autocomplete and guest getters return the four-letter string
 * "null", so callers must test the two groups differently. ApiRequestTask reads username, token,
 * store, currency and language id from here and saves the fetched token.
 */
package com.food.service.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    private final SharedPreferences settings;
    /**
     * One editor serves all methods, so any pending change is written by whichever method commits
     * next.
     */
    private final SharedPreferences.Editor editor;

    public SettingsStore(Context ctx) {
        settings = ctx.getSharedPreferences("INITIALSETTING_LIST", Context.MODE_PRIVATE);
        editor = this.settings.edit();
        editor.apply();
    }

    public String getThemeColor() {
        return this.settings.getString("THEME_COLOR", "null");
    }

    public void setThemeColor(String themeColor) {
        this.editor.putString("THEME_COLOR", themeColor);
        this.editor.commit();
    }

    /**
     * Token and timestamp are written in one commit; ApiRequestTask passes a Date.toString() value
     * as the timestamp.
     */
    public void saveToken(String apiToken, String timestamp) {
        this.editor.putString("apitoken", apiToken);
        this.editor.putString("timestamp", timestamp);
        this.editor.commit();
    }

    public String getButtonColor() {
        return this.settings.getString("BUTTON_COLOR", "null");
    }

    public void setButtonColor(String buttonColor) {
        this.editor.putString("BUTTON_COLOR", buttonColor);
        this.editor.commit();
    }

    /**
     * A stored username makes ApiRequestTask fetch a token whenever none is stored.
     */
    public void saveCredentials(String username, String key) {
        this.editor.putString("username", username);
        this.editor.putString("key", key);
        this.editor.commit();
    }

    public String getSearchAutocomplete() {
        return this.settings.getString("SEARCH_AUTOCOMPLETE", "null");
    }

    public void setValid(String str) {
        this.editor.putString("valid", str);
        this.editor.commit();
    }

    public String getGuest() {
        return this.settings.getString("GUEST", "null");
    }

    public void setSearchAutocomplete(String searchAutocomplete) {
        this.editor.putString("SEARCH_AUTOCOMPLETE", searchAutocomplete);
        this.editor.commit();
    }

    /**
     * When set, added as store_id to every API URL.
     */
    public String getStore() {
        return this.settings.getString("STORE", null);
    }

    public void setGuest(String guest) {
        this.editor.putString("GUEST", guest);
        this.editor.commit();
    }

    /**
     * When set, ApiRequestTask sends it to the currency endpoint after fetching a token.
     */
    public String getCurrency() {
        return this.settings.getString("currency", null);
    }

    public void setLoginBackground(String loginBackground) {
        this.editor.putString("LOGIN_BACKGROUND", loginBackground);
        this.editor.commit();
    }

    public String getLanguage() {
        return this.settings.getString("LANGUAGE", null);
    }

    public void setAppLogo(String appLogo) {
        this.editor.putString("magenative_app_logo", appLogo);
        this.editor.commit();
    }

    public String getAppLogo() {
        return this.settings.getString("magenative_app_logo", null);
    }

    public void setStore(String store) {
        this.editor.putString("STORE", store);
        this.editor.commit();
    }

    /**
     * When set, added as language_id to every API URL and posted to the language endpoint after a
     * token fetch.
     */
    public String getLangId() {
        return this.settings.getString("lang_id", null);
    }

    public void setCurrency(String currency) {
        this.editor.putString("currency", currency);
        this.editor.commit();
    }

    /**
     * A null result, with a username stored, makes the next request fetch a new token.
     */
    public String getApiToken() {
        return this.settings.getString("apitoken", null);
    }

    public void setLanguage(String language) {
        this.editor.putString("LANGUAGE", language);
        this.editor.commit();
    }

    /**
     * Removes the token so the next request with a stored username fetches a fresh one.
     */
    public void clearToken() {
        this.editor.remove("apitoken").commit();
        this.editor.remove("timestamp").commit();
    }

    public void setLangId(String langId) {
        this.editor.putString("lang_id", langId);
        this.editor.commit();
    }

    public String getUsername() {
        return this.settings.getString("username", null);
    }

    public String getKey() {
        return this.settings.getString("key", null);
    }

    /**
     * Without a username, requests go out without fetching a token.
     */
    public void clearUsername() {
        this.editor.remove("username").commit();
    }
}
