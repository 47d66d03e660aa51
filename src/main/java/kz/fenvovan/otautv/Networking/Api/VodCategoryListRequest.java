/*
 * Supplies the VOD category URLs to CategoryListRequest, then publishes the parsed names and ids
 * into static fields of Video.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Video;

public class VodCategoryListRequest extends CategoryListRequest {
    public VodCategoryListRequest(Handler handler) {
        super(handler);
    }
    @Override
    protected String getDefaultUrl() {
        return "https://ott.tvportal.example:9898/Subscriber/services/jsonRequest?action=getVodCategoryList";
    }

    @Override
    protected String getTrialUrl() {
        return "https://ott.tvportal.example:9898/Subscriber/openAPI/services/jsonRequest?action=getVodCategoryList";
    }

    @Override
    public void run() {
        // Both static fields are assigned by reference, so any later change to these lists is seen
        // through Video.
        Video.vodCategories = categoryList;
        Video.vodCategoriesIds = categoryIdList;
    }
}
