/*
 * Plain data holder for the signed-in sharer's profile: name, contact details, sharer and bank
 * account ids, IP and a verification flag, each with a getter and setter.
 */
package com.netease.mail.dealer.pojo;

/**
 * The signed-in sharer's customer-service details. Any field may be null.
 */
public class CrmInfo {

    private String realName;
    private String mobile;
    private String email;
    private String sharerId;
    private String bankAccountId;
    private String ip;
    //是否已实名认证
    private boolean authentication;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSharerId() {
        return sharerId;
    }

    public void setSharerId(String sharerId) {
        this.sharerId = sharerId;
    }

    public String getBankAccountId() {
        return bankAccountId;
    }

    public void setBankAccountId(String bankAccountId) {
        this.bankAccountId = bankAccountId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isAuthentication() {
        return authentication;
    }

    public void setAuthentication(boolean authentication) {
        this.authentication = authentication;
    }

    /**
     * Lists every field in declaration order. Null fields print as the text null rather than being
     * skipped, and no field is masked.
     */
    @Override
    public String toString() {
        return "CrmInfo{realName=" + realName + ", mobile=" + mobile + ", email=" + email
                + ", sharerId=" + sharerId + ", bankAccountId=" + bankAccountId + ", ip=" + ip
                + ", authentication=" + authentication + "}";
    }
}
