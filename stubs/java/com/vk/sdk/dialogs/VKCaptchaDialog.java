// Stand-in for the VK SDK's captcha dialog: shows the error on the current activity.
package com.vk.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
    private final VKError mError;

    public VKCaptchaDialog(VKError error) {
        mError = error;
    }

    public void show() {
        Activity activity = VKUIHelper.getTopActivity();
        if (activity != null) {
            new AlertDialog.Builder(activity).setMessage(String.valueOf(mError)).show();
        }
    }
}
