// Stand-in for the push SDK's GTCmdMessage (not served): a command result's app id and action.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final String appid;
    private final int action;

    public GTCmdMessage(String appid, int action) {
        this.appid = appid;
        this.action = action;
    }

    public String getAppid() {
        return appid;
    }

    public int getAction() {
        return action;
    }
}
