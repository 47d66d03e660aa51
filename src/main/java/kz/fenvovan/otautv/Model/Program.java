/*
 * Describes one schedule entry and precomputes its display strings from epoch-millisecond start
 * and end times at construction.
 */
package kz.fenvovan.otautv.Model;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class Program {
    public String name;
    public String time;
    public String startTime;
    public String endTime;
    public String realStartTime;
    public String realEndTime;
    public long rawStartTime;
    public long rawEndTime;
    public int id;
    public int prLevel;
    public int channelId;
    public ArrayList<Pair<String,Integer>> priceMatrix;

    static TimeZone tz = TimeZone.getDefault();
    static int offset = tz.getRawOffset();

    /**
     * Both formatters are shared statics using the default locale and time zone.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static SimpleDateFormat fdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

    public Program(int id, String name, long rawStartTime, long rawEndTime, int channelId, @Nullable int prLevel,
                   ArrayList<Pair<String, Integer>> priceMatrix) {
        this.name = name;
        this.id = id;
        this.channelId = channelId;

        time = sdf.format(rawStartTime);

        // Real times are local wall-clock times in dd/MM/yyyyTHH:mm:ss form, with the space
        // replaced by T.
        realStartTime = fdf.format(rawStartTime).replace(' ', 'T');
        realEndTime = fdf.format(rawEndTime).replace(' ', 'T');
        // Subtracting the zone offset before local formatting yields UTC wall-clock time: in a
        // zone at UTC+6, an instant shown locally as 18:00 gives startTime 12:00. getOffset
        // includes daylight saving at that instant.
        startTime = fdf.format(rawStartTime - tz.getOffset(rawStartTime)).replace(' ', 'T');
        endTime = fdf.format(rawEndTime - tz.getOffset(rawEndTime)).replace(' ', 'T');
        this.rawStartTime = rawStartTime;
        this.rawEndTime = rawEndTime;
        this.prLevel = prLevel;
        this.priceMatrix = priceMatrix;
    }
}
