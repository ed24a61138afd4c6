/*
 * Pairs a device id with a list of installed package names, so both travel together in one object.
 */
package com.netease.mail.dealer.pojo;

import java.util.List;

/**
 * The install id and the package names found installed.
 */
public class DetectiveData {

    private String deviceId;
    private List<String> apps;

    public DetectiveData() {
    }

    /**
     * Stores the list reference it is given; a null apps list stays null.
     */
    public DetectiveData(String deviceId, List<String> apps) {
        this.deviceId = deviceId;
        this.apps = apps;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<String> getApps() {
        return apps;
    }

    public void setApps(List<String> apps) {
        this.apps = apps;
    }
}
