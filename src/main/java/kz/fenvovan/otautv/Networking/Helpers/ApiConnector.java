/*
 * Builds GET URLs for the subscriber JSON API. getUrl targets the regular endpoint and getTrialUrl
 * the open one; each adds the method as the action parameter and can append further name=value
 * pairs joined by connectParams.
 */
package kz.fenvovan.otautv.Networking.Helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiConnector {

    static String API_URL = "https://api.tvservice.example:9898/Subscriber/services/jsonRequest";
    static String TRIAL_API_URL = "https://api.tvservice.example:9898/Subscriber/openAPI/services/jsonRequest";

    /**
     * Each param is split at its first "=", and only the part after it is URL-encoded as UTF-8.
     * Pairs are joined with "&", with none after the last, so "userName=a b" and "mac=1" give
     * "userName=a+b&mac=1".
     */
    private static String connectParams(String... params) {
        String res = "";

        for (int i = 0; i < params.length; i++) {
            try {
                String value = params[i].substring(params[i].indexOf("=") + 1, params[i].length());
                String paramName = params[i].substring(0, params[i].indexOf("=") + 1);

                res += paramName + URLEncoder.encode(value, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if(i < params.length - 1) {
                res += "&";
            }
        }

        return res;
    }

    public static String getUrl(String method_name) {
        return API_URL + "?action=" + method_name;
    }

    public static String getUrl(String method_name, String... params) {
        return getUrl(method_name) + "&" + connectParams(params);
    }

    public static String getTrialUrl(String method_name) {
        return TRIAL_API_URL + "?action=" + method_name;
    }

    public static String getTrialUrl(String method_name, String... params) {
        return getTrialUrl(method_name) + "&" + connectParams(params);
    }
}
