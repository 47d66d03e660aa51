/*
 * Keeps the fetched channel, VOD and SVOD cover lists and filters them by category and year.
 * getVods joins VODs and SVODs into one cached list, so after either list is replaced, dropVods
 * must be called before the next getVods can see the change. Channel filtering needs setChannels
 * to have run first.
 */
package kz.fenvovan.otautv.Model.Cover;

import java.util.ArrayList;

public class CoverStorage {
    private ArrayList<Cover> channels = null;
    private ArrayList<Cover> vods = new ArrayList<>();
    private ArrayList<Cover> svods = null;

    private ArrayList<Cover> allVods = null;

    public ArrayList<Cover> getSvods() {
        return svods;
    }

    public void setSvods(ArrayList<Cover> svods) {
        this.svods = svods;
        // A single list holding category 9 is shared by every SVOD, so changing it through one
        // cover changes it for all of them.
        ArrayList<Integer> svodCat = new ArrayList<>();
        svodCat.add(9);
        for (int i = 0; i < this.svods.size(); i++) {
            this.svods.get(i).setCategoryIds(svodCat);
        }
    }

    public ArrayList<Cover> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<Cover> covers) { this.channels = covers; }

    public ArrayList<Cover> getVods() {
        // The merged list is built once, with VODs first and then SVODs, and is reused until
        // dropVods clears it.
        if (allVods == null) {
            allVods = new ArrayList<>();
            allVods.addAll(vods);
            allVods.addAll(svods);
        }
        return allVods;
    }

    public void setVods(ArrayList<Cover> vods) {
        this.vods = vods;
    }
    public void dropVods() {
        allVods = null;
    }
    /**
     * A cid of 0 or -1 accepts every category. yearId picks a year range that is inclusive at both
     * ends: 6 is 2010 onward, 5 is 2000 to 2010, and so on down to 1, which is up to 1920; 0 takes
     * all years, and any other yearId adds nothing. A film from 2010 therefore passes both yearId
     * 6 and yearId 5.
     */
    public ArrayList<Cover> getFilteredVods (int cid, int yearId) {
        ArrayList<Cover> filtered = new ArrayList<>();
        for (int i = 0; i < getVods().size(); i++) {
            // Every merged entry is cast to VodCover, which SvodCover extends.
            VodCover cover = (VodCover) getVods().get(i);
            if(cover.getCategoryIds().contains(cid) || cid == 0 || cid == -1) {
                switch (yearId) {
                    case 6:
                        if (cover.getYear() >= 2010) {
                            filtered.add(cover);
                        }
                        break;
                    case 5:
                        if (cover.getYear() >= 2000 && cover.getYear() <= 2010) {
                            filtered.add(cover);
                        }
                        break;
                    case 4:
                        if (cover.getYear() >= 1980 && cover.getYear() <= 2000) {
                            filtered.add(cover);
                        }
                        break;
                    case 3:
                        if (cover.getYear() >= 1950 && cover.getYear() <= 1980) {
                            filtered.add(cover);
                        }
                        break;
                    case 2:
                        if (cover.getYear() >= 1920 && cover.getYear() <= 1950) {
                            filtered.add(cover);
                        }
                        break;
                    case 1:
                        if (cover.getYear() <= 1920) {
                            filtered.add(cover);
                        }
                        break;
                    case 0:
                        filtered.add(cover);
                        break;
                }
            }
        }
        return filtered;
    }
    public ArrayList<Cover> getFilteredChannels(int cid) {
        ArrayList<Cover> filtered = new ArrayList<>();
        for (int i=0; i<channels.size(); i++) {
            Cover cover = channels.get(i);
            if(cover.getCategoryIds().contains(cid)) {
                filtered.add(cover);
            }
        }
        return  filtered;
    }
}
