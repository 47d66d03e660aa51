/*
 * Builds a member from a JSON object, mapping spendingLimit to the spend limit, prLevel to the
 * parental-control level and a type of 1 to the main member; the other fields map by name.
 */
package kz.fenvovan.otautv.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class Member {

    private String name;
    private Integer id;
    private String pin;
    private int spendLimit;
    private int parentControl;
    private boolean isMainMember;

    public boolean isMainMember() {
        return isMainMember;
    }

    public Member(JSONObject root) {
        try {
            name = root.getString("name");
            id = root.getInt("id");
            pin = root.getString("pin");
            spendLimit = root.getInt("spendingLimit");
            parentControl = root.getInt("prLevel");
            isMainMember = root.getInt("type") == 1;
        } catch (JSONException ex) {
            name = "";
            id = 0;
            pin = "0000";
            spendLimit = 0;
            parentControl = 0;
            isMainMember = false;
            ex.printStackTrace();
        }
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public int getSpendLimit() {
        return spendLimit;
    }

    public void setSpendLimit(int spendLimit) {
        this.spendLimit = spendLimit;
    }

    public int getParentControl() {
        return parentControl;
    }

    public void setParentControl(int parentControl) {
        this.parentControl = parentControl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Id is boxed but both constructor paths set it, so it is never null after construction.
     */
    public Integer getId() {
        return id;
    }

}
