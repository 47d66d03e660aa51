/*
 * Runs HTTP GETs through a client from FeaturedHttpClient, optionally inside a login session. When
 * authentication is required, get keeps session cookies in the static store shared by all calls.
 * If that store is missing, empty or its first cookie has expired, get first calls the API login
 * action with the current user's credentials in the same context, so the server's cookies land in
 * the store, and then sends the real request with them. getString and getDrawable read the
 * response body as text or as an image, and dropCookies forces a fresh login on the next
 * authenticated call.
 */
package kz.fenvovan.otautv.Networking.Helpers;

import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import javax.security.auth.login.LoginException;

import kz.fenvovan.otautv.Model.User;
import kz.fenvovan.otautv.OtauTV;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedRequest {

    /**
     * Each call builds a new HttpClient, so only this store carries the session from one request
     * to the next.
     */
    public static BasicCookieStore store = null;
    
    static void dropCookies() {
        store = null;
    }

    public static HttpResponse get(String url, boolean authRequired)
            throws IOException, LoginException {

        HttpGet httpRequest = new HttpGet(url);
        HttpClient httpClient = FeaturedHttpClient.getNewHttpClient();

        HttpResponse response;

        if(authRequired) {

            BasicHttpContext ctx = new BasicHttpContext();

            // Only the first cookie's expiry is checked against the current time; in every other
            // case the existing store is reused as it is.
            if(store == null || store.getCookies().isEmpty()
                    || store.getCookies().get(0).isExpired(new Date())) {

                // The fresh store is attached before the login request so that cookies set by its
                // response are captured for the request that follows.
                store = new BasicCookieStore();
                ctx.setAttribute(ClientContext.COOKIE_STORE, store);

                User user = OtauTV.getContext().getUser_2();

                // Without a username no login is tried: the user is given notifyAuthStatus(false)
                // and the call aborts.
                if(user.getUsername() == null) {
                    user.notifyAuthStatus(false);
                    throw new LoginException();
                }

                String url_login = ApiConnector.getUrl("login",
                        "userName=" + user.getUsername(),
                        "password=" + user.getPassword(),
                        "macAddress=" + user.getMacAddress());

                HttpGet req_login = new HttpGet(url_login);
                HttpResponse res_login = httpClient.execute(req_login, ctx);

                BufferedReader inStream = new BufferedReader(
                        new InputStreamReader(res_login.getEntity().getContent()));
                String data = null;

                StringBuffer buffer = new StringBuffer("");
                String NL = System.getProperty("line.separator");

                while ((data = inStream.readLine()) != null) {
                    buffer.append(data + NL);
                }

                inStream.close();

                String resp = buffer.toString();

                try {
                    JSONObject job = new JSONObject(resp);

                    // Login counts as successful only when the JSON body has errorCode 0; a body
                    // that is not JSON or lacks that key also ends in LoginException.
                    if(job.getInt("errorCode") != 0) {
                        throw new LoginException();
                    } else {
                        user.notifyAuthStatus(true);
                    }

                } catch (JSONException e) {
                    throw new LoginException();
                } catch (NullPointerException e) {
                    throw new LoginException();
                }

            } else {
                ctx.setAttribute(ClientContext.COOKIE_STORE, store);
            }

            response = httpClient.execute(httpRequest, ctx);

        } else {
            response = httpClient.execute(httpRequest);
        }

        return response;
    }
    
    public static String getString(String url, boolean authRequired)
            throws IllegalStateException, IOException, LoginException {
        
        HttpResponse response = get(url, authRequired);
        
        BufferedReader inStream = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));
        String data = null;

        StringBuffer buffer = new StringBuffer("");
        String NL = System.getProperty("line.separator");

        // Lines are rejoined with the platform line separator, so the text ends with one after the
        // last line and the original line endings are normalised.
        while ((data = inStream.readLine()) != null) {
            buffer.append(data + NL);
        }

        inStream.close();

        return buffer.toString();
    }
    
    public static Drawable getDrawable(String url)
            throws IllegalStateException, IOException {
        
        HttpResponse response = null;
        try {
            response = get(url, false);
        } catch (LoginException e) {
            e.printStackTrace();
        }
        // This request is sent without authentication, and the body stream is decoded straight
        // into a Drawable.
        return Drawable.createFromStream(response.getEntity().getContent(), "src name");
    }
}
