package kz.fenvovan.otautv.Networking.DRM;

import android.util.Log;

import com.lanlaza.app.nexplayertv.UniqueInfo;

import kz.fenvovan.otautv.OtauTV;

public class GetUniqueID implements UniqueInfo {

    public void uniqueID(String uniqueID) {
        //if uniqueID differs from the stored one put it to the global storage
        if(!OtauTV.getContext().getVerimatrixUniqueID().equals(uniqueID)) {
            OtauTV.getContext().setVerimatrixUniqueID(uniqueID);
        }
        Log.v("!!!uniqueID", uniqueID);
    }
}
