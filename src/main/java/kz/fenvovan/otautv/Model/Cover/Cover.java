/*
 * Base for every media cover, holding name, image and stream addresses, id, network type, category
 * ids, a type code and a free flag. Subclasses parse their own JSON, pass the pieces to the
 * constructor, and then attach categories through setCategoryIds.
 */
package kz.fenvovan.otautv.Model.Cover;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public abstract class Cover implements Serializable {
    public static final String otauUrl = "https://media.streaming.example:9898";
    private static final long serialVersionUID = 2068194378516208780L;
    public static final int LIVE = 0;

    static final int PVR = 1;
    public static final int VOD = 2;
    public static final int SVOD = 3;

    static final int PIP = 4;
    int id;
    private String name;
    private String imageURL;
    private String streamURL;
    private String networkType = "OTT";
    /**
     * Stays null until a subclass calls setCategoryIds, and the getter hands out this same list
     * rather than a copy.
     */
    ArrayList<Integer> categoryIds;
    private int type;

    private boolean free;

    public Cover(String name, String imageURL, String streamURL, int id, String networkType, int type) {
        this.id = id;
        this.name = name;
        // The JSON supplies only a path, which is appended straight to otauUrl with no separator
        // added.
        this.imageURL = otauUrl + imageURL;
        this.streamURL = streamURL;
        this.networkType = networkType;
        this.type = type;
    }


    public String getStreamURL() {
        return streamURL;
    }

    /**
     * Builds a new URL on each call; if the combined string is malformed, it prints the stack
     * trace and returns null.
     */
    public URL getImageURL() {
        URL url = null;
        try {
            url = new URL(imageURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    public ArrayList<Integer> getCategoryIds () {
        return categoryIds;
    }
    protected void setCategoryIds (ArrayList<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public String getNetworkType() {
        return networkType;
    }

    public int getId () {
        return id;
    }

    public String getName () {
        return name;
    }

    public int getType() {
        return type;
    }
    public void setFree(boolean free) { this.free = free; }
    public boolean isFree() { return free; }
}
