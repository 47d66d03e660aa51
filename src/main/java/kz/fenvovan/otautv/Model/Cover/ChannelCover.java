/*
 * Turns one channel JSON object into a live cover: name, image path, playlist URL, id and network
 * type go to Cover, followed by a subscription flag and a single category id.
 */
package kz.fenvovan.otautv.Model.Cover;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelCover extends Cover {

    public boolean isSubscribed = false;

    public ChannelCover(JSONObject json) throws JSONException {
        super(
                json.getString("name"),
                json.getString("srcImgFile"),
                json.getString("playlist"),
                json.getInt("id"),
                json.getString("networkType"),
                LIVE
        );
        // Any positive isSubscribed value counts as subscribed; zero or a negative value does not.
        isSubscribed = json.getInt("isSubscribed") > 0;
        ArrayList<Integer> categoryId = new ArrayList<>();
        categoryId.add(json.getInt("categoryId"));
        setCategoryIds(categoryId);
    }

    @Override
    public int getType() {
        return LIVE;
    }
}
