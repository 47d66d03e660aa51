/*
 * Builds VOD covers from JSON: the parent fields, a category id array converted through an
 * overridable hook, and a release year. The hook is called inside the JSON constructor, which is
 * how SvodCover replaces the categories.
 */
package kz.fenvovan.otautv.Model.Cover;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodCover extends Cover {

    private int year;

    public VodCover(String name, String imageURL, String streamURL, int id, String networkType) {
        super(name, imageURL, streamURL, id, networkType, VOD);
    }
    /**
     * This field shadows the flag in Cover, and the overrides below read and write only this one.
     */
    private boolean free;

    protected ArrayList<Integer> convertCategoryIds(JSONArray jsonArray) throws JSONException {
        ArrayList<Integer> categoryIds = new ArrayList<>();
        for (int j = 0; j < jsonArray.length(); j++) {
            // Each element is cast to Integer, so an entry that is not an integer throws
            // ClassCastException.
            categoryIds.add((Integer) jsonArray.get(j));
        }
        return categoryIds;
    }

    public VodCover(JSONObject json) throws JSONException{
        this(
                json.getString("name"),
                json.getString("srcImgFile"),
                json.getString("srcAssetFile"),
                json.getInt("id"),
                json.getString("networkType")
        );
        JSONArray jsonArray = json.getJSONArray("categoryIds");
        setCategoryIds(convertCategoryIds(jsonArray));
        year = json.getInt("year");

    }
    public int getYear () { return year; }


    @Override
    public void setFree(boolean free) { this.free = free; }
    @Override
    public boolean isFree() {
        return free;
    }

    @Override
    public int getType() {
        return VOD;
    }
}
