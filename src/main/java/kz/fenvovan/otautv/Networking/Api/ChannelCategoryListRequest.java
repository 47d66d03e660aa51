/*
 * Fetches the channel category list and, on the handler thread, stores the names and ids in the
 * static fields of Channels. The openAPI URL is used only when the authorized call fails login.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Channels;

public class ChannelCategoryListRequest extends CategoryListRequest {


    public ChannelCategoryListRequest(Handler handler) {
        super(handler);
    }


    @Override
    protected String getDefaultUrl() {
        return "https://media.streaming.example:9898/Subscriber/services/jsonRequest?action=getChannelCategoryList";
    }

    @Override
    protected String getTrialUrl() {
        return "https://media.streaming.example:9898/Subscriber/openAPI/services/jsonRequest?action=getChannelCategoryList";
    }

    @Override
    public void run() {
        Channels.channelsCategories = categoryList;
        Channels.channelsCategoriesIds = categoryIdList;
    }
}
