/*
 * Holds process-wide state as the Android Application subclass. onCreate records the running
 * instance, stores the device id, builds the month table and fills a static Bundle of device and
 * service constants, then creates an analytics tracker. Activities register through
 * setCurrentActivity so that showError can show alerts on them. Metrics, CoverStorage and User are
 * each created lazily on first request and reused after that. The static Bundle returned by
 * getAppConstants is one shared object, so keys written by any caller, such as the household and
 * terminal ids, stay visible to every later reader.
 */
package kz.fenvovan.otautv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanlaza.nexplayerengine.NexPlayer;

import kz.fenvovan.otautv.Model.CircularArrayList;
import kz.fenvovan.otautv.Model.Cover.CoverStorage;
import kz.fenvovan.otautv.Model.User;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.UI.Alerts;
import kz.fenvovan.otautv.UI.Helpers.Metrics;

public class OtauTV extends Application {
	
	/**
	 * Set in onCreate to the running Application; every static accessor below goes through
	 * getContext(), which returns this field.
	 */
	private static OtauTV context = null;
    private GoogleAnalytics analytics;
    private Tracker tracker;
	private User user = null;
    private CoverStorage storage = null;
    private Activity currentActivity = null;
    private boolean dialogueShowing = false;
    /**
     * Twelve {month number, string resource id} pairs in calendar order, filled by setMonths;
     * static, so all instances share the one list.
     */
    static CircularArrayList<Integer[]> months;
    private static String verimatrixUniqueID;

    /**
     * Flags that screens set and read to mark a data set as changed; setDatasetChanged writes all
     * three at once, the other setters write one each.
     */
    private boolean channelsetChanged = false, vodsetChanged = false, mainsetChanged = false;
	
	/**
	 * Static and shared: onCreate, both setHHIdAndTerminal overloads, and any caller that writes
	 * into the result of getAppConstants all change this one Bundle.
	 */
	private static Bundle appConstants = new Bundle();

    public static final int ADD_MEMBER = 0, EDIT_MEMBER = 1, SHOW_SUBSCRIPTIONS = 2, SHOW_PAYMENT = 3, SHOW_ORDER_HISTORY = 4;

    public CircularArrayList<Integer[]> getMonths(){
        return months;
    }

    /**
     * Index i holds month i+1, so index 0 is {1, R.string.jan} and index 11 is {12, R.string.dec};
     * each call replaces the list with a new one.
     */
    void setMonths(){
        months = new CircularArrayList<Integer[]>();
        Integer[] jan = {1, R.string.jan};
        months.add(0, jan);
        Integer[] feb = {2, R.string.feb};
        months.add(1, feb);
        Integer[] march = {3, R.string.march};
        months.add(2, march);
        Integer[] apr = {4, R.string.apr};
        months.add(3, apr);
        Integer[] may = {5, R.string.may};
        months.add(4, may);
        Integer[] june = {6, R.string.june};
        months.add(5, june);
        Integer[] july = {7, R.string.july};
        months.add(6, july);
        Integer[] aug = {8, R.string.aug};
        months.add(7, aug);
        Integer[] sept = {9, R.string.sept};
        months.add(8, sept);
        Integer[] oct = {10, R.string.oct};
        months.add(9, oct);
        Integer[] nov = {11, R.string.nov};
        months.add(10, nov);
        Integer[] dec = {12, R.string.dec};
        months.add(11, dec);
    }

    public void setVerimatrixUniqueID(String id){
        verimatrixUniqueID = id;
    }

    /**
     * Reads the unique id from the player library and writes it under "mac" in the user_info
     * preferences only when it differs from the stored value. commit() writes synchronously, so a
     * later getMacAddress sees the new id.
     */
    public void setMacAddress(){
        NexPlayer np = new NexPlayer();
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if(!np.getUniqueID(getContext()).equals(preferences.getString("mac", ""))){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("mac", np.getUniqueID(getContext()));
            editor.commit();
        }
        Log.v("!!!uniqueID_appClass", np.getUniqueID(getContext()));
    }

    /**
     * Returns what setMacAddress stored, or an empty string if nothing has been stored yet.
     */
    public String getMacAddress(){
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Log.v("!!!uniqueID_appClass", preferences.getString("mac", ""));
        return preferences.getString("mac", "");
    }

    public String getVerimatrixUniqueID(){      //empty string until the id has been set
        return verimatrixUniqueID != null && verimatrixUniqueID.length() > 0 ? verimatrixUniqueID : "";
    }

    public void setDialogueShowing(boolean showing){
        dialogueShowing = showing;
    }

    public boolean isDialogueShowing(){
        return dialogueShowing;
    }

    /**
     * Expects an Integer error code as its result and shows it on whichever activity
     * getCurrentActivity() returns, if one has registered.
     */
    public ValuedRunnable<Integer> showError = new ValuedRunnable<Integer>() {
        @Override
        public void run() {
            Log.v("!!!errorCode that we got", String.valueOf(getResult()));
            Alerts.errorAlert(getCurrentActivity(), getResult());
        }
    };
	
	@Override
    public void onCreate(){
        super.onCreate();
        // Keeps the first instance; because of the null check, a later onCreate does not replace
        // it.
        if(context == null) context = (OtauTV)getApplicationContext();
        // Runs after context is set, since setMacAddress passes getContext() to the player
        // library.
        setMacAddress();
        setMonths();
        appConstants.putString("device", getDeviceName());
        // Compares the screen size bits of screenLayout against LARGE: large and xlarge screens
        // are stored as TABLET, small and normal ones as SMARTPHONE.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            appConstants.putString("deviceType", "TABLET");
        } else {
            appConstants.putString("deviceType", "SMARTPHONE");
        }
        appConstants.putString("osName", "Android");
        appConstants.putString("osVersion", android.os.Build.VERSION.RELEASE);
        appConstants.putString("serviceAddr", System.getProperty("otautv.serviceAddr", "203.0.113.10"));
        appConstants.putString("statsAddr", "https://" + appConstants.getString("serviceAddr") + ":8443/client-data-collector/ClientDataCollectorAPI/");

        // A failure here is caught and printed and leaves tracker null, so callers of getTracker
        // can receive null.
        try {
            analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.newTracker(R.xml.app_tracker);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    private static final String PROPERTY_ID = "UA-00000000-0";

    /**
     * Avoids repeating the maker when the model already starts with it: maker "acme" with model
     * "X1" gives "Acme X1", and model "acme X1" gives "Acme X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Upper-cases only the first character. Null or empty input gives "", and a string that
     * already starts upper-case comes back unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private Metrics metrics = null;
    /**
     * Created on the first call and reused afterwards.
     */
    public Metrics getMetrics(){
        if(metrics == null) metrics = new Metrics();
        return metrics;
    }

    public CoverStorage getStorage(){
        if(storage == null) storage = new CoverStorage();
        return storage;
    }

    /**
     * Lets callers check for a storage without triggering the lazy creation that getStorage
     * performs.
     */
    public boolean isStorageNull(){
        return storage == null ? true: false;
    }

    /**
     * Static forms of isStorageNull and getStorage; both route through getContext().
     */
    public static boolean isStorageNullS(){
        return getContext().isStorageNull();
    }

    public static CoverStorage getStorageS(){
        return getContext().getStorage();
    }

    public static OtauTV getContext(){
        if(context == null) context = new OtauTV();
        return context;
    }

    public Bundle getAppConstants(){
        return appConstants;
    }

    synchronized Tracker getTracker() {
        return tracker;
    }

	/**
	 * Created on first request, so callers always get a User; its members are read by screens such
	 * as the recordings list.
	 */
	public User getUser_2() {
		if(user == null) user = new User();
	    return user;
	}

    public Activity getCurrentActivity(){
        // Null until an activity has registered: an activity made here would have no context or
        // window to show a dialog in.
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity){
        this.currentActivity = activity;
    }

    /**
     * Sets or clears all three change flags in one call.
     */
    public void setDatasetChanged(boolean changed){
        this.channelsetChanged = changed;
        this.vodsetChanged = changed;
        this.mainsetChanged = changed;
    }
    public void setChannelsetChanged(boolean changed){
        this.channelsetChanged = changed;
    }
    public void setVodsetChanged(boolean changed){
        this.vodsetChanged = changed;
    }
    public void setMainsetChanged(boolean changed){
        this.mainsetChanged = changed;
    }

    public boolean isChannelsetChanged(){
        return channelsetChanged;
    }

    public boolean isVodsetChanged(){
        return vodsetChanged;
    }

    public boolean isMainsetChanged(){
        return mainsetChanged;
    }

    /**
     * Writes both ids into the shared constants Bundle; the no-argument overload below resets both
     * to 0.
     */
    public void setHHIdAndTerminal(int hhId, int terminalId){
        appConstants.putInt("terminalId", terminalId);
        appConstants.putInt("householdId", hhId);
    }

    public void setHHIdAndTerminal(){
        appConstants.putInt("householdId", 0);
        appConstants.putInt("terminalId", 0);
    }

}
