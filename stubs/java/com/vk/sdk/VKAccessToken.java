// Stand-in for the VK SDK's access token: made on the device at sign-in and kept in shared preferences.
package com.vk.sdk;

import android.content.Context;
import android.preference.PreferenceManager;

public class VKAccessToken {
    private final String mAccessToken;

    VKAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public static VKAccessToken tokenFromSharedPreferences(Context context, String key) {
        String accessToken = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        return accessToken == null ? null : new VKAccessToken(accessToken);
    }

    void saveTokenToSharedPreferences(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, mAccessToken).commit();
    }
}
