// Stand-in for the video engine SDK's ID3 picture frame: the picture file's bytes.
package com.lanlaza.nexplayerengine;

public class NexID3TagPicture {
    private final byte[] mPictureData;

    public NexID3TagPicture(byte[] pictureData) {
        mPictureData = pictureData;
    }

    public byte[] getPictureData() {
        return mPictureData;
    }
}
