/*
 * Fetches the details of one video item and flattens them into a String map for the caller's
 * runnable, posted on the handler's thread. The type chosen at construction picks the SVOD or the
 * VOD action, in both the subscriber and the trial URLs. onPostExecute copies fields such as name,
 * year, genres, price matrix and duration into the map.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodInfoRequest extends ApiRequest<JSONObject> {
    ValuedRunnable runnable;
    String vid;
    int type;

    public VodInfoRequest(Handler handler, ValuedRunnable runnable, String vid, int type) {
        super(handler);
        this.runnable = runnable;
        this.vid = vid;
        this.type = type;
    }
    @Override
    protected String getDefaultUrl() {
        // A type of 3 selects getSvodItemInfo and any other value selects getVodItemInfo; vid is
        // appended unchanged.
        return type == 3 ? "https://ott.tvportal.example:9898/Subscriber/services/jsonRequest?action=getSvodItemInfo&vodId=" + vid : "https://ott.tvportal.example:9898/Subscriber/services/jsonRequest?action=getVodItemInfo&vodId=" + vid;
    }

    @Override
    protected String getTrialUrl() {
        return type == 3 ? "https://ott.tvportal.example:9898/Subscriber/openAPI/services/jsonRequest?action=getSvodItemInfo&vodId=" + vid : "https://ott.tvportal.example:9898/Subscriber/openAPI/services/jsonRequest?action=getVodItemInfo&vodId=" + vid;
    }

    @Override
    protected void onPostExecute(JSONObject res) {
        // Every value is a String: numbers and booleans go through String.valueOf, and
        // pricingMatrixList is kept as JSON text under priceMatrix.
        HashMap<String, String> data = new HashMap<>();
        Log.v("!!!vod info", res.toString());
        try {
            JSONArray price = res.getJSONArray("pricingMatrixList");
            data.put("name", res.getString("name"));
            data.put("desc", res.getString("description"));
            data.put("year", String.valueOf(res.getInt("year")));
            data.put("country", res.getString("country"));
            JSONArray genres = res.getJSONArray("genres");
            String all_genres = "";
            if (genres != null && genres.length() > 0) {
                // ["Drama","Comedy"] gives Drama, Comedy
                for (int i = 0; i < genres.length(); i++)
                    all_genres += (i > 0 ? ", " : "") + genres.getString(i);
            }
            data.put("genres", all_genres);
            data.put("priceMatrix", price.toString());
            data.put("free", String.valueOf(res.getBoolean("free")));
            data.put("prControl", String.valueOf(res.getInt("prLevel")));
            data.put("genres", all_genres);
            data.put("priceMatrix", price.toString());
            data.put("free", String.valueOf(res.getBoolean("free")));
            data.put("prControl", String.valueOf(res.getInt("prLevel")));
            data.put("director", res.getString("director"));
            // Integer division truncates, so a duration of 5430 gives 90 and a duration of 59
            // gives 0.
            data.put("duration", String.valueOf(res.getInt("duration")/60));
        } catch (JSONException e) {
            e.printStackTrace();
            // The finally block still runs after this return. On a missing or mistyped field, the
            // caller therefore receives the map holding only the keys put before the failure.
            return;
        } finally {
           runnable.setResult(data);
           handler.post(runnable);
        }

    }
}
