/*
 * Parses a JSON array of category objects into parallel name and id lists, then posts itself to
 * the handler so the subclass's run sees the finished lists on the handler's thread. Subclasses
 * supply the URLs and run.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CategoryListRequest extends ApiRequest<JSONArray> implements Runnable {
    ArrayList<String> categoryList;
    ArrayList<Integer> categoryIdList;

    public CategoryListRequest(Handler handler) {
        super(handler);
    }

    @Override
    protected void onPostExecute(JSONArray jsonArray) {
        categoryList = new ArrayList<>();
        categoryIdList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject category = jsonArray.getJSONObject(i);
                categoryList.add(category.getString("name"));
                categoryIdList.add(category.getInt("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        handler.post(this);
    }
}
