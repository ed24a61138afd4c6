package com.netease.mail.dealer.pojo;

/**
 * The API server's reply envelope. code "200" means success; data may be null otherwise.
 */
public class CommonResponse<T> {

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        // ApiCodes' CODE_OK
        return "200".equals(code);
    }
}
