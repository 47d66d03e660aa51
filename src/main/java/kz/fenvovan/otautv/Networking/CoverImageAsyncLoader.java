/*
 * Loads a cover bitmap for a CoverImageView at a given size by trying, in order, a cached resized
 * file, a cached original to resize, and a download. The result, which may be null, goes to the
 * view on the main thread. Files obtained along the way are written back to the cache, so later
 * loads stop at an earlier step.
 */
package kz.fenvovan.otautv.Networking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import kz.fenvovan.otautv.Fileworks.ImageCacherST;
import kz.fenvovan.otautv.UI.Carousel.CoverImageView;
import kz.fenvovan.otautv.UI.Helpers.Size;

public class CoverImageAsyncLoader extends AsyncTask<Void, Void, Bitmap> {

    Context context;
    CoverImageView iv;
    URL url;
    Size size = null;
    public CoverImageAsyncLoader(Context context, CoverImageView iv, URL url, Size size) {
        this.context = context;
        this.iv = iv;
        this.url = url;
        this.size = size;
    }

    /**
     * Scales without filtering to exactly the requested width and height, ignoring the aspect
     * ratio.
     */
    public Bitmap resizeBitmap(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, size.getWidth(), size.getHeight(), false);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        String imageURL = url.toString();
        // Cache names come from the last URL segment: for .../a.jpg at height 200 and width 100,
        // the original is stored as a.jpg_26 and the resized copy as a.jpg_26200x100.
        String origFileName = imageURL.substring(imageURL.lastIndexOf("/")+1, imageURL.length()) + "_26";
        String fileName = origFileName + String.valueOf(size.getHeight()) + "x" + String.valueOf(size.getWidth());
        Bitmap resized;
        if (ImageCacherST.getInstance().isFileExists(context, fileName)) {
            try {
                resized = ImageCacherST.getInstance().readImageFromFile(context, fileName);
                return resized;
            } catch (FileNotFoundException | NullPointerException e) {

            }
        }
        // Reached when there is no resized file or reading it failed.
        if (ImageCacherST.getInstance().isFileExists(context, origFileName)) {
            boolean tryWrite = false;
            resized = null;
            try {
                Bitmap origImage = ImageCacherST.getInstance().readImageFromFile(context, origFileName);
                resized = resizeBitmap(origImage);
                if (resized != null) {
                    tryWrite = true;
                    return resized;
                }
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            } finally {
                // The finally block writes the resized copy after the return value is fixed, so
                // the cache is filled before the method exits.
                if (tryWrite) ImageCacherST.getInstance().tryWrite(context, fileName, resized);
            }
        }
        Bitmap bmp = null;
        boolean tryWrite = false;
        try (InputStream is = url.openConnection().getInputStream()) {
            bmp = BitmapFactory.decodeStream(is);
            if (bmp != null) tryWrite = true;
            return bmp;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A successful download stores both the original and a resized copy, while the bitmap
            // returned is the downloaded one at its own size.
            if (tryWrite) {
                ImageCacherST.getInstance().tryWrite(context, origFileName, bmp);
                resized = resizeBitmap(bmp);
                ImageCacherST.getInstance().tryWrite(context, fileName, resized);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        iv.notifyBitmapLoaded(bitmap);
    }
}
