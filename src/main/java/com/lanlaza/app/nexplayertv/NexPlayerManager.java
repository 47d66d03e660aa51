/*
 * Holds one shared, lazily created instance that carries a URL with its vcas and company strings,
 * plus a single registered UniqueInfo callback; callers read these back through the getters after
 * setUrl stores them.
 */
package com.lanlaza.app.nexplayertv;

public class NexPlayerManager {

    private String url = "";
    private String vcas = "";
    private String company = "";

    private UniqueInfo uniqueInfo = null;

    //1. 내부에 인스턴스 변수를 갖는다.
    private static NexPlayerManager nexPlayerData = null;

    //2. getinstance 가 호출되면 기존에 생성된 인스턴스가 있는지 확인하고 없다면 생성하고 있다면 기존것을 리턴한다

    public static NexPlayerManager getInstance() {
        if (nexPlayerData==null)
            nexPlayerData = new NexPlayerManager();
        return nexPlayerData;
    }

    public UniqueInfo getUniqueInfoEvent() {
        return uniqueInfo;
    }

    public String getCompany() {
        return company;
    }

    public void registerUniqueIDEvent(UniqueInfo listener) {
        uniqueInfo = listener;
    }

    public String getVcas() {
        return vcas;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Overwrites all three values together; until this is first called, each getter returns an
     * empty string.
     */
    public void setUrl(String url, String vcas, String company) {
        this.url = url;
        this.vcas = vcas;
        this.company = company;
    }

}
