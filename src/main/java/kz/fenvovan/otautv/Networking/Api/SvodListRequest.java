/*
 * Fetches the short list of SVOD covers for category 0 and stores it in app-wide storage.
 * CoverListRequest turns each JSON object into a cover through fromJSONObjectToCover. run then
 * hands the collected data to OtauTV.getStorageS().setSvods. The subscriber and trial URLs differ
 * only by the openAPI path.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.Model.Cover.SvodCover;
import kz.fenvovan.otautv.OtauTV;

import org.json.JSONException;
import org.json.JSONObject;

public class SvodListRequest extends CoverListRequest {
    public SvodListRequest(Handler handler) {
        super(handler);
    }

    /**
     * A cover that fails to parse comes back as null rather than throwing, and CoverListRequest
     * skips it.
     */
    @Override
    protected Cover fromJSONObjectToCover(JSONObject o) {
        SvodCover cover = null;
        try {
            cover = new SvodCover(o);
        } catch (JSONException e) {
        }
        return cover;
    }

    @Override
    protected String getDefaultUrl() {
        return "https://ott.tvportal.example:9898/Subscriber/services/jsonRequest?action=getSvodShortList&categoryId=0";
    }

    @Override
    protected String getTrialUrl() {
        return "https://ott.tvportal.example:9898/Subscriber/openAPI/services/jsonRequest?action=getSvodShortList&categoryId=0";
    }

    @Override
    public void run() {
        // Passes the inherited data list to storage by reference, so later changes to that list
        // are visible through storage.
        OtauTV.getStorageS().setSvods(data);
    }
}
