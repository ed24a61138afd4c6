/*
 * Describes the target of a push message: two int codes for the kind of data and the screen to
 * open, plus the data itself.
 */
package com.netease.mail.dealer.pojo;

/**
 * What a push message opens. dataEnum 1 means data is a page URL; activityEnum 1 loads it in the
 * main screen, 2 in a browser screen.
 */
public class PushPayload {

    /**
     * One instance is shared by every caller. Both codes are 0 and data is null, so it matches
     * neither 1 nor 2, and setting a field on it changes it for all users.
     */
    public static final PushPayload EMPTY_PAYLOAD = new PushPayload();

    private int dataEnum;
    private int activityEnum;
    private String data;

    public int getDataEnum() {
        return dataEnum;
    }

    public void setDataEnum(int dataEnum) {
        this.dataEnum = dataEnum;
    }

    public int getActivityEnum() {
        return activityEnum;
    }

    public void setActivityEnum(int activityEnum) {
        this.activityEnum = activityEnum;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
