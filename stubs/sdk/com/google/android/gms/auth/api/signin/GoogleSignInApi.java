// Stand-in for Google Play services: sign-in goes through the device's account chooser; the picked account's e-mail makes the account.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.UUID;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return new GoogleSignInResult(null);
        }
        // The given name is the e-mail's local part and the family name is empty, not the account
        // profile's names.
        return new GoogleSignInResult(new GoogleSignInAccount(UUID.nameUUIDFromBytes(email.getBytes()).toString(), email, email.split("@")[0], ""));
    }
}
