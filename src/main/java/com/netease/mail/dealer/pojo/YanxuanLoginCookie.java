/*
 * Result holder for a token exchange: the cookies to install and the callback page to load once
 * they are set.
 */
package com.netease.mail.dealer.pojo;

import java.util.List;

/**
 * The cookies a login token was exchanged for, and the page to load after.
 */
public class YanxuanLoginCookie {

    private List<Cookie> cookies;
    private String callback;

    public List<Cookie> getCookies() {
        return cookies;
    }

    public void setCookies(List<Cookie> cookies) {
        this.cookies = cookies;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }
}
