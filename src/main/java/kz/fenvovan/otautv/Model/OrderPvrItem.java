/*
 * Holds one order entry with program, channel, member, timing, price and asset fields, built
 * either from individual values or from a JSON object. All fields are public and mutable. In both
 * constructors isPaid becomes true only when the integer flag equals 1.
 */
package kz.fenvovan.otautv.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPvrItem {

    /**
     * Neither constructor sets detailStr, so it stays null until assigned directly.
     */
    public String detailStr;
    public String titleStr;
    public int programId;
    public int memberId;
    public int channelId;
    public int orderId;
    public int price;
    public int prLevel;
    public long startTime;
    public long endTime;
    public long expiryTime;
    public boolean isPaid;
    public String srcAssetFile;
    public String serviceBkey;
    public String programDescription;
    public String networkType;
    public String srcImgFile;

    /**
     * Argument order differs from field order: channelId comes before memberId here, so positional
     * callers must follow this signature.
     */
    public OrderPvrItem(String titleStr, int programId, int channelId, int memberId, int orderId, int price,
                     int prLevel, long startTime, long endTime, long expiryTime, int isPaid, String srcAssetFile,
                     String serviceBkey, String programDescription, String networkType, String srcImgFile) {
        this.titleStr = titleStr;
        this.programId = programId;
        this.channelId = channelId;
        this.memberId = memberId;
        this.orderId = orderId;
        this.price = price;
        this.prLevel = prLevel;
        this.startTime = startTime;
        this.endTime = endTime;
        this.expiryTime = expiryTime;
        this.isPaid = isPaid == 1;
        this.srcAssetFile = srcAssetFile;
        this.serviceBkey = serviceBkey;
        this.programDescription = programDescription;
        this.networkType = networkType;
        this.srcImgFile = srcImgFile;
    }
    /**
     * Every key is required: getString, getInt and getLong throw JSONException on a missing or
     * non-convertible value, which propagates to the caller. The title is read from the key name.
     */
    public OrderPvrItem(JSONObject pvrItem) throws JSONException {
        titleStr = pvrItem.getString("name");
        programId = pvrItem.getInt("programId");
        channelId = pvrItem.getInt("channelId");
        memberId = pvrItem.getInt("memberId");
        orderId = pvrItem.getInt("orderId");
        price = pvrItem.getInt("price");
        prLevel = pvrItem.getInt("prLevel");
        startTime = pvrItem.getLong("startTime");
        endTime = pvrItem.getLong("endTime");
        expiryTime = pvrItem.getLong("expiryTime");
        isPaid = (pvrItem.getInt("isPaid") == 1);
        srcAssetFile = pvrItem.getString("srcAssetFile");
        serviceBkey = pvrItem.getString("serviceBkey");
        programDescription = pvrItem.getString("programDescription");
        networkType = pvrItem.getString("networkType");
        srcImgFile = pvrItem.getString("srcImgFile");
    }
}
