/*
 * Caches bitmaps as files in the app's private files directory through one lazily created shared
 * instance. Images are written as PNG and read back by file name. Each read resets the file's
 * modification time to now, so the 30-day cleanup in ClearUnusedFiles removes only images that
 * have not been read recently. Callers can check isFileExists before reading to avoid the
 * FileNotFoundException.
 */
package kz.fenvovan.otautv.Fileworks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class ImageCacherST {
    private static ImageCacherST instance = null;

    public static ImageCacherST getInstance() {
        if (instance == null)
            instance = new ImageCacherST();

        return instance;
    }

    public boolean isFileExists(Context context, String filename) {
        File file = context.getFileStreamPath(filename);
        return file.exists();
    }

    public Bitmap readImageFromFile(Context context, String filename) throws FileNotFoundException {
        File file = context.getFileStreamPath(filename);
        FileInputStream inputStream = new FileInputStream(file);
        // decodeStream returns null when the data cannot be decoded, so callers may receive null.
        Bitmap image = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setDateModified(file);
        return image;
    }

    public void setDateModified(File file) {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        file.setLastModified(now);
    }

    public void writeImageToFile(Context context, String filename, Bitmap image) throws IOException {
        FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        // PNG is lossless, so the quality value of 100 has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
    }

    /**
     * Write variant that logs and swallows IOException instead of throwing it.
     */
    public void tryWrite(Context context, String filename, Bitmap image) {
        try {
            writeImageToFile(context, filename, image);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
