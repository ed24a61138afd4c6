/*
 * Carries the app's settings as one mutable bean: update info, an app id, lists of supported apps,
 * notification-center entries and short links, a protocol string, launch-ad and ThirdWXAuth
 * sub-objects, a link-size limit and two feature flags. It holds no logic; each field is read and
 * written through a plain getter and setter, and nothing is checked or copied on the way in or
 * out.
 */
package com.netease.mail.dealer.pojo;

import java.util.List;

public class AppConfig {

    //更新设置
    private AppUpdate update;
    //app_id
    private String appId;
    //支持的app
    private List<String> supportApp;
    //协议号
    private String protocol;
    //启动广告配置
    private LaunchAdConfig launchAdConfig;
    //第三方微信配置
    private ThirdWXAuth thirdWXAuth;
    //消息中心显示配置
    private List<String> notificationCenterShow;
    //短链列表
    private List<String> shortLinkList;
    //转链的最大字节数
    private long convertLinkMaxBytes;
    //是否添加分享埋点标记
    private boolean addShareTrace;
    //是否开启app包名探测，true为开启
    private boolean appDetect;

    /**
     * Leaves every field at its default: object and list fields null, convertLinkMaxBytes 0 and
     * both flags false.
     */
    public AppConfig() {
    }

    /**
     * Sets only update and appId; the other fields keep their defaults, so readers must handle
     * null lists and sub-objects.
     */
    public AppConfig(AppUpdate update, String appId) {
        this.update = update;
        this.appId = appId;
    }

    public AppUpdate getUpdate() {
        return update;
    }

    public void setUpdate(AppUpdate update) {
        this.update = update;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Returns the stored list itself, possibly null, so changes made through it change this config
     * too.
     */
    public List<String> getSupportApp() {
        return supportApp;
    }

    public void setSupportApp(List<String> supportApp) {
        this.supportApp = supportApp;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public LaunchAdConfig getLaunchAdConfig() {
        return launchAdConfig;
    }

    public void setLaunchAdConfig(LaunchAdConfig launchAdConfig) {
        this.launchAdConfig = launchAdConfig;
    }

    public ThirdWXAuth getThirdWXAuth() {
        return thirdWXAuth;
    }

    public void setThirdWXAuth(ThirdWXAuth thirdWXAuth) {
        this.thirdWXAuth = thirdWXAuth;
    }

    public List<String> getNotificationCenterShow() {
        return notificationCenterShow;
    }

    public void setNotificationCenterShow(List<String> notificationCenterShow) {
        this.notificationCenterShow = notificationCenterShow;
    }

    /**
     * Reads 0 when never set, since a long field defaults to 0.
     */
    public long getConvertLinkMaxBytes() {
        return convertLinkMaxBytes;
    }

    public void setConvertLinkMaxBytes(long convertLinkMaxBytes) {
        this.convertLinkMaxBytes = convertLinkMaxBytes;
    }

    public boolean isAddShareTrace() {
        return addShareTrace;
    }

    public void setAddShareTrace(boolean addShareTrace) {
        this.addShareTrace = addShareTrace;
    }

    public List<String> getShortLinkList() {
        return shortLinkList;
    }

    public void setShortLinkList(List<String> shortLinkList) {
        this.shortLinkList = shortLinkList;
    }

    public boolean isAppDetect() {
        return appDetect;
    }

    public void setAppDetect(boolean appDetect) {
        this.appDetect = appDetect;
    }
}
