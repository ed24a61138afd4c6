/*
 * Holds three badge counts, a general one, an nc one and an orders one, as plain int fields with
 * getters and setters; each reads 0 until set.
 */
package com.netease.mail.dealer.pojo;

public class AppBadge {

    private int badge;
    private int ncBadge;
    private int ordersBadge;

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public int getNcBadge() {
        return ncBadge;
    }

    public void setNcBadge(int ncBadge) {
        this.ncBadge = ncBadge;
    }

    public int getOrdersBadge() {
        return ordersBadge;
    }

    public void setOrdersBadge(int ordersBadge) {
        this.ordersBadge = ordersBadge;
    }
}
