// Stand-in for the video engine SDK's CEA-708 caption data holder: the stand-in engine sends each service's caption as UTF-8 text, kept here per service.
package com.lanlaza.nexplayerengine;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class NexEIA708Struct {
    private final Map<Integer, String> mTexts = new TreeMap<Integer, String>();

    public void setData(int serviceNo, byte[] data, int len) {
        mTexts.put(serviceNo, new String(data, 0, len, StandardCharsets.UTF_8));
    }

    /** The services' texts that are not empty, a line each, in service order. */
    String getText() {
        StringBuilder text = new StringBuilder();
        for (String serviceText : mTexts.values()) {
            if (serviceText.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(serviceText);
            }
        }
        return text.toString();
    }
}
