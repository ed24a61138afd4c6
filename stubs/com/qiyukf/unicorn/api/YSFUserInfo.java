// Stand-in for the customer-service SDK's YSFUserInfo (not served).
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;
}
