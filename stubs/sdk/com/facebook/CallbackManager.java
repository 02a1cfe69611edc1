// Stand-in for the Facebook SDK: turns the login's activity result into a success (the answer carries a user) or a cancel.
package com.facebook;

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
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
            Map<String, String> user = new HashMap<>();
            for (String key : new String[]{"id", "first_name", "last_name", "email"}) {
                if (data.getStringExtra(key) != null) {
                    user.put(key, data.getStringExtra(key));
                }
            }
            AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), user);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult());
        } else {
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
