// Stand-in for the video engine SDK's ID3 text frame: the frame's text bytes.
package com.lanlaza.nexplayerengine;

public class NexID3TagText {
    private final byte[] mTextData;

    public NexID3TagText(byte[] textData) {
        mTextData = textData;
    }

    public byte[] getTextData() {
        return mTextData;
    }
}
