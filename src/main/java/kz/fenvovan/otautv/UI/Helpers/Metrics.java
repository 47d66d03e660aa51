/*
 * Gives screen measures in pixels from the app context's display metrics, which are fetched once
 * and kept. From them it derives the carousel work space height, a text size and a negative text
 * margin.
 */
package kz.fenvovan.otautv.UI.Helpers;

import android.util.DisplayMetrics;

import kz.fenvovan.otautv.OtauTV;

public class Metrics {
    private DisplayMetrics dm = null;
    private int workspaceHeight = 0;

    private DisplayMetrics getDisplayMetrics() {
        if (dm == null) {
            dm = OtauTV.getContext().getResources().getDisplayMetrics();
        }
        return dm;
    }

    public int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getProportionalHeight(float proportion) {
        return (int) (getScreenHeight() * proportion);
    }

    public int getProportionalWidth(float proportion) {
        return (int) (getScreenWidth() * proportion);
    }

    public int getWorkSpaceHeight() {
        // Zero marks a value not yet computed. For a 1920 by 1080 screen, 1080 - (30 + 72) = 978
        // is stored.
        if (workspaceHeight == 0)  {
            workspaceHeight = getScreenHeight() - (getScreenWidth()/64 + getScreenHeight()/15);
        }
        return workspaceHeight;
    }

    public int getTextSize() {
        return getScreenWidth()/64;
    }

    public int getTextMargin() {
        // For a screen 1920 wide, the text size is 30 and the margin is -45.
        return -(int) Math.round(getTextSize() * 1.5);
    }

}
