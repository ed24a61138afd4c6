/*
 * Wraps a list of cookies in one object, so the whole list can be saved and read back as a unit.
 */
package com.netease.mail.dealer.pojo;

import java.util.List;

/**
 * The stored cookie list.
 */
public class CookieWrapper {

    private List<Cookie> cookies;

    public CookieWrapper() {
    }

    /**
     * Keeps the given list itself, so later changes to that list show through getCookies.
     */
    public CookieWrapper(List<Cookie> cookies) {
        this.cookies = cookies;
    }

    public List<Cookie> getCookies() {
        return cookies;
    }

    public void setCookies(List<Cookie> cookies) {
        this.cookies = cookies;
    }
}
