/*
 * Stores the signed-in customer's details as strings in the private "customer_session"
 * SharedPreferences file. One Editor, made in the constructor, is shared by every setter, and each
 * put is followed by commit, which writes to disk before returning. Getters read the file on every
 * call, so any instance sees values written by another. Getters differ in their missing-value
 * result: ids, names, email and telephone return the text "null", while affiliate, address,
 * shipping and payment return Java null, and callers must test for the matching form.
 */
package com.food.service.session;

import android.content.Context;
import android.content.SharedPreferences;

public class CustomerSession {
    private final SharedPreferences preferences;
    /**
     * Shared by all writes. A put is saved only when commit runs, so a change left uncommitted is
     * saved by whichever commit comes next.
     */
    private final SharedPreferences.Editor editor;

    public CustomerSession(Context context) {
        preferences = context.getSharedPreferences("customer_session", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.apply();
    }

    private void clearAffiliate() {
        editor.remove("affiliate").commit();
    }

    public void setCustomerId(String customerId) {
        editor.putString("customer_id", customerId);
        editor.commit();
    }

    /**
     * Saves the username under the same "email" key as setEmail and sets the login flag. The
     * password argument is not written, and any stored password is removed.
     */
    public void saveLogin(String username, String password) {
        editor.putString("email", username);
        editor.remove("password");
        editor.putBoolean("islogin", true);
        editor.commit();
    }

    public boolean isLoggedIn() {
        // Defaults to false, so a fresh install and a cleared session both read as logged out.
        return preferences.getBoolean("islogin", false);
    }

    /**
     * Each remove is committed on its own, four disk writes in all counting clearAffiliate.
     * Customer id, names, store, language, address and cart values are left in place.
     */
    public void clearSession() {
        editor.remove("islogin").commit();
        editor.remove("email").commit();
        editor.remove("password").commit();
        clearAffiliate();
    }

    public void setCustomerGroupId(String customerGroupId) {
        editor.putString("customer_group_id", customerGroupId);
        editor.commit();
    }

    public String getCustomerId() {
        // Returns the four-letter text "null", not Java null, when no id has been stored.
        return preferences.getString("customer_id", "null");
    }

    public void setStoreId(String storeId) {
        editor.putString("store_id", storeId);
        editor.commit();
    }

    public String getCustomerGroupId() {
        return preferences.getString("customer_group_id", "null");
    }

    public void setLanguageId(String languageId) {
        editor.putString("language_id", languageId);
        editor.commit();
    }

    public String getFirstname() {
        return preferences.getString("firstname", "null");
    }

    public void setFirstname(String firstname) {
        editor.putString("firstname", firstname);
        editor.commit();
    }

    public String getLastname() {
        return preferences.getString("lastname", "null");
    }

    public void setLastname(String lastname) {
        editor.putString("lastname", lastname);
        editor.commit();
    }

    public String getEmail() {
        return preferences.getString("email", "null");
    }

    public void setEmail(String email) {
        editor.putString("email", email);
        editor.commit();
    }

    public String getTelephone() {
        return preferences.getString("telephone", "null");
    }

    public void setTelephone(String telephone) {
        editor.putString("telephone", telephone);
        editor.commit();
    }

    public String getAffiliate() {
        // Unlike the name getters, this returns Java null when unset, which is the test the
        // account dashboard uses to show the affiliate rows.
        return preferences.getString("affiliate", null);
    }

    public void setFax(String fax) {
        editor.putString("fax", fax);
        editor.commit();
    }

    public String getAddress() {
        return preferences.getString("address", null);
    }

    public void setCart(String cart) {
        editor.putString("cart", cart);
        editor.commit();
    }

    public String getShipping() {
        return preferences.getString("shipping", null);
    }

    public void setWishlist(String wishlist) {
        editor.putString("wishlist", wishlist);
        editor.commit();
    }

    public String getPayment() {
        return preferences.getString("payment", null);
    }

    public void setNewsletter(String newsletter) {
        editor.putString("newsletter", newsletter);
        editor.commit();
    }

    public void setAddressId(String addressId) {
        editor.putString("address_id", addressId);
        editor.commit();
    }

    public void setCustomField(String customField) {
        editor.putString("custom_field", customField);
        editor.commit();
    }

    public void setIp(String ip) {
        editor.putString("ip", ip);
        editor.commit();
    }

    public void setStatus(String status) {
        editor.putString("status", status);
        editor.commit();
    }

    public void setDateAdded(String dateAdded) {
        editor.putString("date_added", dateAdded);
        editor.commit();
    }

    public void setAffiliate(String affiliate) {
        editor.putString("affiliate", affiliate);
        editor.commit();
    }

    public void setAddress(String address) {
        editor.putString("address", address);
        editor.commit();
    }

    public void setShipping(String shipping) {
        editor.putString("shipping", shipping);
        editor.commit();
    }

    public void setPayment(String payment) {
        editor.putString("payment", payment);
        editor.commit();
    }

}
