/*
 * Pushes each new messaging token to the backend. onTokenRefresh fetches the current token.
 * registerDevice subscribes to the "news" topic and POSTs the token and the device's ANDROID_ID to
 * the device/register endpoint, logging whatever reply comes back.
 */
package com.food.service.magenative_notificationactivities;

import android.provider.Settings;
import android.util.Log;

import com.food.service.R;
import com.food.service.network.ResponseCallback;
import com.food.service.network.ServerRequestTask;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

public class MageNative_MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MageNative_MyFirebaseIn", "subscribeToPushService" + refreshedToken); //Displaying token on logcat
        registerDevice(refreshedToken);
    }

    //registers the device token with the server
    private void registerDevice(final String refreshedToken) {

        HashMap<String, String> params = new HashMap<>();
        // ANDROID_ID is what the request sends under the "imei" key.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("subscribeToPushService", "DeviceId = " + deviceId);
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        Log.i("subscribeToPushService", "" + refreshedToken);
        String url = getResources().getString(R.string.base_url) + "magenative/device/register";
        try {


            // The "device_id" field carries the push token, while email and type are fixed values.
            params.put("device_id", refreshedToken);
            params.put("email", "user@mail.example");
            params.put("type", "1");
            params.put("imei", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new ServerRequestTask(
                new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {
                        // The reply is only logged, and a failed registration is not retried here.
                        Log.i("subscribeToPushService", "" + result.toString());
                    }
                }, getApplicationContext(), "POST", params
        ).execute(url);
    }
}
