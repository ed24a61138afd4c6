package com.netease.mail.dealer.ad.bean;

import android.text.TextUtils;

/**
 * A launch ad: the image at linkUrl is shown for displayTime seconds; a click opens redirectUrl,
 * in the app's browser when openInApp is set.
 */
public class LaunchAdBean {

    private String linkUrl;
    private String redirectUrl;
    private int displayTime;
    private boolean openInApp;

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public int getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(int displayTime) {
        this.displayTime = displayTime;
    }

    public boolean isOpenInApp() {
        return openInApp;
    }

    public void setOpenInApp(boolean openInApp) {
        this.openInApp = openInApp;
    }

    public boolean clickable() {
        return !TextUtils.isEmpty(redirectUrl);
    }
}
