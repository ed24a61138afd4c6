/*
 * Holds three strings, filled through setters, for a login started in a browser. Nothing here
 * checks them, so any of them may be null.
 */
package com.netease.mail.dealer.pojo;

/**
 * The login page to open in a browser, the token it returns with, and the page to load after.
 */
public class YanxuanWechatLogin {

    private String url;
    private String token;
    private String callback;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }
}
