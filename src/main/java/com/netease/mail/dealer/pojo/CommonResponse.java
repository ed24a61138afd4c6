/*
 * Generic holder for one API reply, filled through its setters. isSuccess compares the code with
 * the value ApiCodes.getCodeOk() returns, so callers need not repeat the success literal.
 */
package com.netease.mail.dealer.pojo;

import com.netease.mail.dealer.net.ApiCodes;

/**
 * The API server's reply envelope. code "200" means success; data may be null otherwise.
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
        return ApiCodes.getCodeOk().equals(code);
    }
}
