// Stand-in for the Facebook SDK: turns the login's activity result into a success (the chooser answers with an account, whose e-mail makes the user) or a cancel.
package com.facebook;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CallbackManager {

    private FacebookCallback<LoginResult> callback;

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
            return false;
        }
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode == Activity.RESULT_OK && email != null) {
            Map<String, String> user = new HashMap<>();
            user.put("id", UUID.nameUUIDFromBytes(email.getBytes()).toString());
            user.put("first_name", email.split("@")[0]);
            user.put("last_name", "");
            user.put("email", email);
            AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), user);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult());
        } else {
            // Every failed login lands here as a cancel; this stub never calls onError, which the
            // SDK uses for failed logins.
            callback.onCancel();
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
