/*
 * Fetches the program guide of one channel for a window around the current time. Each JSON entry
 * becomes a Program with its parental level and any service prices, and the list goes to the
 * caller's runnable on the handler. setData can change the channel id before the task executes,
 * since the URL is built in the background step.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;
import android.support.v4.util.Pair;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import kz.fenvovan.otautv.Model.Program;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfoRequest extends ApiRequest<JSONArray> {

    String cid;
    String basicUrl = "https://media.streaming.example:9898/Subscriber/services/jsonRequest?action=getProgramList";
    String basicTrialUrl = "https://media.streaming.example:9898/Subscriber/openAPI/services/jsonRequest?action=getProgramList";
    ValuedRunnable<ArrayList<Program>> runnable;

    boolean today = true;

    /**
     * The channel id is kept as a string and placed into both URLs unchanged.
     */
    public ChannelInfoRequest(Handler handler, ValuedRunnable<ArrayList<Program>> runnable, String cid) {
        super(handler);
        this.runnable = runnable;
        setData(cid);
    }

    public void setData(String cid) {
        this.cid = cid;
    }

    /**
     * getTimeInMillis is the epoch instant whatever the zone, so the window runs from one day back
     * to one day ahead. For a current time T, the URL carries startTime T-86,400,000+100 and
     * endTime T+86,400,000-100, with program descriptions left out.
     */
    protected String prepareUrl(String basicUrl) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC+6"));
        long startTime = c.getTimeInMillis();
        startTime -= 24*60*60*1000;
        long endTime = startTime+2*24*60*60*1000;
        String url = basicUrl + "&channelId=" + cid;
        url += "&startTime=" + String.valueOf(startTime+100) + "&endTime=" + String.valueOf(endTime-100);
        url += "&noDescription=true";
        return url;
    }
    @Override
    protected String getDefaultUrl() {
        return prepareUrl(basicUrl);
    }

    @Override
    protected String getTrialUrl() {
        return prepareUrl(basicTrialUrl);
    }

    @Override
    protected void onPostExecute(JSONArray jsonArray) {
        // An empty array posts nothing, so the runnable does not run and succeed stays false; the
        // base onPostExecute is not called in either case.
        if (jsonArray.length() != 0) {
            succeed = true;
            ArrayList<Program> programs = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject programInfo = null;
                try {
                    programInfo = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Program program = null;
                try {
                    int prLevel = 0;
                    // This catch fires only when the entry itself is null; a missing prLevel key
                    // throws JSONException to the outer catch instead.
                    try {
                        prLevel = programInfo.getInt("prLevel");
                    } catch (NullPointerException e) { }
                    // Each of the four price keys is optional: a missing map or key just leaves
                    // that pair out, so the list holds zero to four pairs in PVR, TSTV, LXDTV, SO
                    // order.
                    ArrayList<Pair<String, Integer>> priceMatrix = new ArrayList<>();
                    try {
                        Pair<String, Integer> tmp = new Pair<String, Integer>("PVR", programInfo.getJSONObject("servicePriceMap").getInt("PVR"));
                        priceMatrix.add(tmp);
                    } catch (Exception e) {
                    }
                    try {
                        Pair<String, Integer> tmp = new Pair<String, Integer>("TSTV", programInfo.getJSONObject("servicePriceMap").getInt("TSTV"));
                        priceMatrix.add(tmp);
                    } catch (Exception e) {
                    }
                    try {
                        Pair<String, Integer> tmp = new Pair<String, Integer>("LXDTV", programInfo.getJSONObject("servicePriceMap").getInt("LXDTV"));
                        priceMatrix.add(tmp);
                    } catch (Exception e) {
                    }
                    try {
                        Pair<String, Integer> tmp = new Pair<String, Integer>("SO", programInfo.getJSONObject("servicePriceMap").getInt("SO"));
                        priceMatrix.add(tmp);
                    } catch (Exception e) {
                    }
                    Log.v("!!!servicePriceMap", String.valueOf(programInfo.optJSONObject("servicePriceMap")));
                    program = new Program(
                            programInfo.getInt("id"),
                            programInfo.getString("name"),
                            programInfo.getLong("startTime"),
                            programInfo.getLong("endTime"),
                            programInfo.getInt("channelId"),
                            prLevel,
                            priceMatrix
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // An entry that failed to parse leaves program null, and the null is still added,
                // so the list has exactly one element per array entry.
                programs.add(program);
            }
            runnable.setResult(programs);
            handler.post(runnable);
        }
    }
}
