/*
 * Deletes entries in the app's private files directory whose last-modified time is over 30 days
 * before the moment the task was constructed, scanning on a background thread.
 */
package kz.fenvovan.otautv.Fileworks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.Calendar;

public class ClearUnusedFiles extends AsyncTask<Void, Void, Void> {
    private Context context;
    private Calendar c;
    private long now;
    /**
     * Thirty days in milliseconds: 2,592,000,000.
     */
    private static final long month = 30L * 24L * 60L * 60L * 1000L;

    public ClearUnusedFiles(Context context) {
        c = Calendar.getInstance();
        // The cutoff is fixed here, so a task executed later still measures age from construction
        // time.
        now = c.getTimeInMillis();
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
        File[] fileList = context.getFilesDir().listFiles();
        for (File file : fileList) {
            long lastMod = file.lastModified();
            if (lastMod < now - month)
                file.delete();
        }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
