/*
 * Fetches the short list of VOD covers for category 0, converts each JSON object to a VodCover,
 * and stores the result in app-wide storage. onPostExecute builds the inherited data list and
 * posts this object to the handler. run, which calls setVods, therefore executes on the handler's
 * thread after parsing has finished.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import java.util.ArrayList;

import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.Model.Cover.VodCover;
import kz.fenvovan.otautv.OtauTV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodListRequest extends CoverListRequest {

    public VodListRequest(Handler handler) {
        super(handler);
    }

    @Override
    protected Cover fromJSONObjectToCover(JSONObject o) {
        // A JSONException while building the cover yields null, and onPostExecute checks for null
        // before adding.
        VodCover cover = null;
        try {
            cover = new VodCover(o);
        } catch (JSONException e) {
        }
        return cover;
    }

    @Override
    protected String getDefaultUrl() {
        return "https://ott.tvportal.example:9898/Subscriber/services/jsonRequest?action=getVodShortList&categoryId=0";
    }

    @Override
    protected String getTrialUrl() {
        return "https://ott.tvportal.example:9898/Subscriber/openAPI/services/jsonRequest?action=getVodShortList&categoryId=0";
    }


    @Override
    protected void onPostExecute(JSONArray resp) {
        // A new list replaces data on every reply. Elements that are not objects and covers that
        // fail to parse are skipped, so positions may not match the reply.
        data = new ArrayList<>();
        for (int i = 0; i < resp.length(); i++) {
            try {
                Cover cover = fromJSONObjectToCover(resp.getJSONObject(i));
                if (cover != null) data.add(cover);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Posting this object rather than a separate runnable makes run the step that hands data
        // to storage.
        handler.post(this);
    }

    @Override
    public void run() {
        OtauTV.getStorageS().setVods(data);
    }

}
