/*
 * Builds one JSON access-log report from a Bundle and POSTs it to the address in the bundle's
 * statsAddr entry. Constructing the task starts it at once. The background step fills the common
 * fields (household, device, report time and a stream-info block), then adds one section chosen by
 * mediaType. It sends the body as application/json, logs the status line and response, and shuts
 * the client's connections down.
 */
package kz.fenvovan.otautv.Networking.Statistics;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;

import kz.fenvovan.otautv.Networking.Helpers.FeaturedHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendStatistics extends AsyncTask<Bundle, Void, Void> {

    /**
     * The caller only creates the object, because execute runs right here; since AsyncTask allows
     * a single execute per instance, an instance cannot be started again.
     */
    public SendStatistics(Bundle accessLogData) {
        this.execute(accessLogData);
    }

    @Override
    protected Void doInBackground(Bundle... stats) {

        HttpClient httpClient = FeaturedHttpClient.getNewHttpClient();

        Calendar calendar = Calendar.getInstance();
        // Seconds since the epoch, used for the report time, the bitrate sample and each section's
        // sTime; integer division truncates, so 5,999 ms gives 5.
        long unixTime = calendar.getTimeInMillis() / 1000;


        JSONObject streamInfo = new JSONObject();
        JSONArray bitrates = new JSONArray();
        JSONObject bitrate = new JSONObject();

        JSONObject report = new JSONObject();
        JSONArray live = new JSONArray();
        JSONObject liveChannel = new JSONObject();
        JSONArray pvr = new JSONArray();
        JSONObject pvrChannel = new JSONObject();
        JSONArray vod = new JSONArray();
        JSONObject vodChannel = new JSONObject();
        JSONArray svod = new JSONArray();
        JSONObject svodChannel = new JSONObject();
        JSONArray pip = new JSONArray();
        JSONObject pipChannel = new JSONObject();

        try {
            // Bundle.getInt returns 0 and getString returns null for a missing key. An absent
            // entry therefore becomes 0 or, through JSONObject.put with null, leaves its key out
            // rather than failing.
            report.put("hh", stats[0].getInt("householdId"));

            JSONObject device = new JSONObject();
            device.put("id", stats[0].getInt("terminalId"));
            device.put("type", stats[0].getString("deviceType"));
            device.put("os", stats[0].getString("osName"));
            device.put("osVersion", stats[0].getString("osVersion"));
            report.put("device", device);

            report.put("time", unixTime);

            // The bitrate list holds one fixed sample of 0 at the report time, and the stream info
            // uses fixed values for sound and both languages.
            bitrate.put("time", unixTime);
            bitrate.put("bitrate", 0);
            bitrates.put(bitrate);

            streamInfo.put("soundEnabled", true);
            streamInfo.put("audioLang", "00");
            streamInfo.put("subtitlesLang", "00");
            streamInfo.put("bitrates", bitrates);

        } catch (JSONException e) {
            // A failure here is only logged, and the report is still sent with whatever fields
            // were set.
            e.printStackTrace();
        }

        // mediaType picks the section: 0 live, 1 pvr, 2 vod, 3 svod, 4 pip; any other value sends
        // only the common fields. Live, pvr and pip entries are keyed by ch and prog, vod by
        // asset, and svod by asset and file.
        switch (stats[0].getInt("mediaType")) {

            case 0:
                try {
                    liveChannel.put("ch", stats[0].getInt("ch"));
                    liveChannel.put("prog", stats[0].getInt("prog"));
                    liveChannel.put("sTime", unixTime);
                    liveChannel.put("src", stats[0].getString("src"));
                    liveChannel.put("networkType", stats[0].getString("networkType"));
                    liveChannel.put("streamInfo", streamInfo);
                    liveChannel.put("maxPauseTime", 0);

                    live.put(liveChannel);
                    report.put("live", live);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    pvrChannel.put("ch", stats[0].getInt("ch"));
                    pvrChannel.put("prog", stats[0].getInt("prog"));
                    pvrChannel.put("sTime", unixTime);
                    // sCurPos is 0 here, as it is in the vod and svod entries.
                    pvrChannel.put("sCurPos", 0);
                    pvrChannel.put("src", stats[0].getString("src"));
                    pvrChannel.put("streamInfo", streamInfo);
                    pvrChannel.put("networkType", stats[0].getString("networkType"));

                    pvr.put(pvrChannel);
                    report.put("pvr", pvr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    vodChannel.put("asset",stats[0].getInt("asset"));
                    vodChannel.put("sTime", unixTime);
                    vodChannel.put("sCurPos",0);
                    vodChannel.put("src", stats[0].getString("src"));
                    vodChannel.put("networkType", stats[0].getString("networkType"));
                    vodChannel.put("streamInfo", streamInfo);

                    vod.put(vodChannel);
                    report.put("vod", vod);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    svodChannel.put("asset",stats[0].getInt("asset"));
                    svodChannel.put("file",stats[0].getInt("file"));
                    svodChannel.put("sTime", unixTime);
                    svodChannel.put("sCurPos", 0);
                    svodChannel.put("src", stats[0].getString("src"));
                    svodChannel.put("networkType", stats[0].getString("networkType"));
                    svodChannel.put("streamInfo", streamInfo);

                    svod.put(svodChannel);
                    report.put("svod", svod);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                // Unlike the other sections, the pip entry carries no streamInfo.
                try {
                    pipChannel.put("ch", stats[0].getInt("ch"));
                    pipChannel.put("prog", stats[0].getInt("prog"));
                    pipChannel.put("sTime", unixTime);
                    pipChannel.put("src", stats[0].getString("src"));
                    pipChannel.put("networkType", stats[0].getString("networkType"));

                    pip.put(pipChannel);
                    report.put("pip", pip);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        try {
            HttpPost httpRequest = new HttpPost(stats[0].getString("statsAddr"));
            // The body is the whole report as a JSON string, with the content type set on the
            // entity itself.
            StringEntity param = new StringEntity(report.toString());

            param.setContentType("application/json");
            httpRequest.setEntity(param);
            HttpResponse response = httpClient.execute(httpRequest);

            HttpEntity responseEntity = response.getEntity();

            BufferedReader inStream = new BufferedReader(
                    new InputStreamReader(responseEntity.getContent()));
            String data;

            StringBuffer buffer = new StringBuffer("");
            String NL = System.getProperty("line.separator");

            // The response is read fully only so that it can be logged; the task returns null
            // either way.
            while ((data = inStream.readLine()) != null) {
                buffer.append(data + NL);
            }

            String res = buffer.toString();

            Log.v("!!!stats", response.getStatusLine().toString());
            Log.v("!!!stats", res);

        } catch (Exception e) {
            // Any failure in building, sending or reading is logged and swallowed, and the finally
            // block still shuts the connection manager down so that each task's client is
            // released.
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }
}
