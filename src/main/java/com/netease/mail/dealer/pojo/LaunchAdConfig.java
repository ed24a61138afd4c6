/*
 * Holds the launch ad's wait time as a boxed Integer, so unboxing it to an int before it is set
 * throws NullPointerException.
 */
package com.netease.mail.dealer.pojo;

/**
 * Launch ad settings. waitTime is in seconds and stays null until set.
 */
public class LaunchAdConfig {

    private Integer waitTime;

    public Integer getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(Integer waitTime) {
        this.waitTime = waitTime;
    }
}
