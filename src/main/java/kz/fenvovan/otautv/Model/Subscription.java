/*
 * Parses one subscribable service from JSON, including its prices from a nested servicePriceMap
 * object. Only the subscribed flag can change after construction.
 */
package kz.fenvovan.otautv.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are primitives or String, so default Java serialization covers the whole state.
 */
public class Subscription implements Serializable {

    private int id;
    private int serviceGroupId;
    private String name;
    private boolean isSubscribed;
    private boolean allowSubscription;
    private boolean allowUnsubscribe;
    private int adultContent;
    private int activation;
    private int subscriptionPerDay;
    private int subscriptionPerMonth;
    private String descr;

    /**
     * Any missing key is logged and rethrown, so a Subscription is never created with partial
     * data.
     */
    public Subscription(JSONObject json) throws JSONException {
        try {
            this.id = json.getInt("id");
            this.serviceGroupId = json.getInt("serviceGroupId");
            this.name = json.getString("name");
            // The three flags are true for any positive integer, so 2 counts as true while 0 and
            // negatives are false.
            this.isSubscribed = (json.getInt("isSubscribed") > 0);
            this.allowSubscription = (json.getInt("allowSubscription") > 0);
            this.allowUnsubscribe = (json.getInt("allowUnsubscribe") > 0);
            this.adultContent = json.getInt("adultContent");
            JSONObject priceMap = json.getJSONObject("servicePriceMap");
            // Price keys are capitalised and read from the nested object; a missing
            // servicePriceMap throws before description is read.
            this.activation = priceMap.getInt("Activation");
            this.subscriptionPerDay = priceMap.getInt("SubscriptionPerDay");
            this.subscriptionPerMonth = priceMap.getInt("SubscriptionPerMonth");
            this.descr = json.getString("description");
        } catch (JSONException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
    /**
     * Same effect as setSubscribed; both write the one flag.
     */
    public void subscribe(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }
    public int getId() {
        return id;
    }

    public int getServiceGroupId() {
        return serviceGroupId;
    }

    public String getName() {
        return name;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    public boolean subscriptionAllowed() {
        return allowSubscription;
    }

    public boolean unsubscriptionAllowed() {
        return allowUnsubscribe;
    }

    public int getSubscriptionPerDay() {
        return subscriptionPerDay;
    }

    public int getSubscriptionPerMonth() {
        return subscriptionPerMonth;
    }

    public int getActivation() {
        return activation;
    }

    public int getAdultContent() {
        return adultContent;
    }

    public String getDescription() {
        return descr;
    }

}
