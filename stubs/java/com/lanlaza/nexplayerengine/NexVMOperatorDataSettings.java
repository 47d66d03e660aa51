// Stand-in for the video engine SDK's VMDRM operator data settings.
package com.lanlaza.nexplayerengine;

public class NexVMOperatorDataSettings {
    public int mGlobal;
    public int mDataSize;
    public byte[] mData;
}
