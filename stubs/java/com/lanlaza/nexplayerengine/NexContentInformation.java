// Stand-in for the video engine SDK's content information: the streams the player found in the opened playlist.
package com.lanlaza.nexplayerengine;

public class NexContentInformation {
    public int mStreamNum;
    public NexStreamInformation[] mArrStreamInformation;
    public int mCurrAudioStreamID;
    public int mCurrTextStreamID;

    /**
     * mType 0 is audio, 2 is text.
     */
    public static class NexStreamInformation {
        public int mType;
        public int mID;
        public NexID3TagText mName;
        public int mIsDisabled;
    }
}
