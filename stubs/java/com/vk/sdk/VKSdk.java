// Stand-in for the VK SDK's entry point: sign-in happens on the device and no VK server is contacted.
package com.vk.sdk;

import android.app.Activity;

import java.util.UUID;

public class VKSdk {
    private static final String TOKEN_KEY = "VK_ACCESS_TOKEN";

    private static VKSdkListener sListener;
    private static String sAppId;
    private static VKAccessToken sToken;

    public static void initialize(VKSdkListener listener, String appId) {
        sListener = listener;
        sAppId = appId;
    }

    public static VKAccessToken getAccessToken() {
        return sToken;
    }

    public static boolean isLoggedIn() {
        return sToken != null;
    }

    /**
     * Takes up the token kept by an earlier sign-in, if the current activity can reach it.
     */
    public static boolean wakeUpSession() {
        Activity activity = VKUIHelper.getTopActivity();
        if (sToken == null && activity != null) {
            sToken = VKAccessToken.tokenFromSharedPreferences(activity, TOKEN_KEY);
        }
        return sToken != null;
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    /**
     * Signs in on the device: a new token is made for the app id, kept in the current activity's
     * preferences and reported to the listener.
     */
    public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
        Activity activity = VKUIHelper.getTopActivity();
        if (sListener == null || sAppId == null || activity == null) {
            throw new IllegalStateException("VKSdk.initialize and VKUIHelper.onCreate must come first");
        }
        sToken = new VKAccessToken(sAppId + ":" + UUID.randomUUID());
        sToken.saveTokenToSharedPreferences(activity, TOKEN_KEY);
        sListener.onReceiveNewToken(sToken);
    }
}
