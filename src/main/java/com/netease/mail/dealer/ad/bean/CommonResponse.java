package com.netease.mail.dealer.ad.bean;

/**
 * Reply envelope of the launch ad API. code "200" means success; data may be null.
 */
public class CommonResponse<T> {

    private String code;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return "200".equals(code);
    }
}
