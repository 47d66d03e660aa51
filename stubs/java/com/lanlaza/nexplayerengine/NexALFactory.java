// Stand-in for the video engine SDK's audio/video layer factory: it only keeps the settings the player was given, since nothing is decoded.
package com.lanlaza.nexplayerengine;

import android.content.Context;

public class NexALFactory {
    private Context mContext;
    private String mDeviceModel;
    private String mRenderMode;
    private int mFlags;
    private int mCpuInfo;
    private String mAppUniqueCode;

    public boolean init(Context context, String deviceModel, String renderMode, int flags, int cpuInfo) {
        mContext = context;
        mDeviceModel = deviceModel;
        mRenderMode = renderMode;
        mFlags = flags;
        mCpuInfo = cpuInfo;
        return true;
    }

    public void setAppUniqueCode(String code) {
        mAppUniqueCode = code;
    }

    public void release() {
        mContext = null;
    }
}
