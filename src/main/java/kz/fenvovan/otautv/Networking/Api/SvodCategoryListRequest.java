/*
 * Supplies the SVOD category URLs to the category-list logic in CategoryListRequest. The trial URL
 * differs from the subscriber URL only by its openAPI path.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

public class SvodCategoryListRequest extends CategoryListRequest {
    public SvodCategoryListRequest(Handler handler) {
        super(handler);
    }
    @Override
    protected String getDefaultUrl() {
        return "https://ott.tvportal.example:9898/Subscriber/services/jsonRequest?action=getSvodCategoryList";
    }

    @Override
    protected String getTrialUrl() {
        return "https://ott.tvportal.example:9898/Subscriber/openAPI/services/jsonRequest?action=getSvodCategoryList";
    }

    @Override
    public void run() {
    }
}
