// Stand-in for the video engine SDK's caption record: the text of one caption, also laid out on the 32-column caption grid that NexCaptionRendererDemo draws.
package com.lanlaza.nexplayerengine;

public class NexClosedCaption {
    private static final int ROWS = 16;
    private static final int COLUMNS = 32;
    private static final int ENCODING_UTF8 = 0;

    public byte[] mCEA708Data;
    public int mCEA708ServiceNO;
    public int mCEA708Len;
    /** Bit n is set when the content has CEA-608 channel n. */
    int mCaptionChannels;

    private final int mTextType;
    private final byte[] mTextData;
    /** Rows -1 to 14; a text's lines sit on the bottom rows. */
    private final char[][] mGrid = new char[ROWS][COLUMNS];

    public NexClosedCaption(int textType, byte[] textData) {
        mTextType = textType;
        mTextData = textData;
        String[] lines = new String(textData, java.nio.charset.StandardCharsets.UTF_8).split("\n");
        for (int i = 0; i < lines.length && i < ROWS - 1; i++) {
            String line = lines[lines.length - 1 - i];
            line.getChars(0, Math.min(line.length(), COLUMNS), mGrid[ROWS - 1 - i], 0);
        }
    }

    public int getTextType() {
        return mTextType;
    }

    public byte[] getTextData() {
        return mTextData;
    }

    public int getEncodingType() {
        return ENCODING_UTF8;
    }

    public boolean getAvailableCaptionChannel(int channel) {
        return (mCaptionChannels & (1 << channel)) != 0;
    }

    /**
     * The stand-in's timed text has no text box.
     */
    public int[] getTextboxCoordinatesFor3GPPTT() {
        return null;
    }

    CaptionMode getCaptionMode() {
        return CaptionMode.PopOn;
    }

    long getRollUpElapsedTime() {
        return 0;
    }

    int getRollUpNumRows() {
        return 0;
    }

    int getRollUpBaseRow() {
        return 0;
    }

    char getCharCode(int row, int col) {
        return mGrid[row + 1][col];
    }

    boolean isItalic(int row, int col) {
        return false;
    }

    boolean isLarge(int row, int col) {
        return false;
    }

    boolean isFlashing(int row, int col) {
        return false;
    }

    boolean isUnderline(int row, int col) {
        return false;
    }

    CaptionColor getFGColor(int row, int col) {
        return CaptionColor.WHITE;
    }

    CaptionColor getBGColor(int row, int col) {
        return CaptionColor.BLACK;
    }

    void makeBlankData() {
        for (char[] row : mGrid) {
            java.util.Arrays.fill(row, '\0');
        }
    }

    public enum CaptionMode {
        PopOn, RollUp
    }

    public enum CaptionColor {
        WHITE(0xFFFFFFFF), BLACK(0xFF000000), TRANSPARENT(0x00000000);

        private final int mArgb;

        CaptionColor(int argb) {
            mArgb = argb;
        }

        public int getFGColor() {
            return mArgb;
        }

        public int getBGColor() {
            return mArgb;
        }
    }
}
