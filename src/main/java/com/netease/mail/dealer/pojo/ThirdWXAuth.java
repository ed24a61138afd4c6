/*
 * Wraps a single breakUrl string, null until set, for the app config.
 */
package com.netease.mail.dealer.pojo;

public class ThirdWXAuth {

    //跳转第三方微信的h5配置
    private String breakUrl;

    public String getBreakUrl() {
        return breakUrl;
    }

    public void setBreakUrl(String breakUrl) {
        this.breakUrl = breakUrl;
    }
}
