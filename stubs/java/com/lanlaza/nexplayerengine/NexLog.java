// Stand-in for the video engine SDK's logger: writes to android.util.Log.
package com.lanlaza.nexplayerengine;

import android.util.Log;

class NexLog {
    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
