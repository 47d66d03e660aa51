// Stand-in for the video engine SDK's VMDRM output control settings.
package com.lanlaza.nexplayerengine;

public class NexVMOutputControlSettings {
    public boolean mDwightCavendish_Enabled;
    public boolean mHDCP_Enabled;
    public boolean mBestEffort_Enabled;
    public boolean mCIT_Analog_Enabled;
    public boolean mCIT_Digital_Enabled;
    public boolean mDOT_Enabled;
    public boolean mAnti_Mirroring_Enabled;
    public int mCCACP_Level;
    public int mCCCGMS_A_Level;
}
