/*
 * Keeps a width and a height set once in the constructor; no method changes them, so they are only
 * read.
 */
package kz.fenvovan.otautv.UI.Helpers;

/**
 * Width and height in pixels.
 */
public class Size {

    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
