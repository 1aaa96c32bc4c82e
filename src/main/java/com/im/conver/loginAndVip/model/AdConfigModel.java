/*
 * Holds one parsed answer from the config server: a result code, a map of config keys to values
 * and two integer settings.
 */
package com.im.conver.loginAndVip.model;

import java.util.Map;

/**
 * The config server's answer to api/queryConfigByKey, read with Gson.
 */
public class AdConfigModel {

    private int code;
    /**
     * Null when the answer has no obj.
     */
    private Map<String, String> obj;
    /**
     * -1 when the answer has no closeAd; Gson keeps this default because the class has a no-arg
     * constructor.
     */
    private int closeAd = -1;
    /**
     * 0 when the answer has no vacation.
     */
    private int vacation;

    public int getCode() {
        return code;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public int getVacation() {
        return vacation;
    }
}
