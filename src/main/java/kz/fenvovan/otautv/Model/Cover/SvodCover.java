/*
 * A VOD cover typed as SVOD whose categories are always forced to the single id 9. The JSON still
 * needs a categoryIds array, because the parent constructor reads it before calling this hook.
 */
package kz.fenvovan.otautv.Model.Cover;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SvodCover extends VodCover {

    public SvodCover(JSONObject o) throws JSONException {
        super(o);
    }

    @Override
    protected ArrayList<Integer> convertCategoryIds(JSONArray jsonArray) {
        ArrayList<Integer> categoryIds = new ArrayList<>();
        categoryIds.add(9);
        return categoryIds;
    }

    @Override
    public int getType() {
        return SVOD;
    }
}
