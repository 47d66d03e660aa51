/*
 * Callback interface that receives a unique ID string through uniqueID.
 */
package com.lanlaza.app.nexplayertv;

public interface UniqueInfo {
    void uniqueID(String uniqueID);
}
