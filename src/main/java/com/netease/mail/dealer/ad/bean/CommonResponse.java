package com.netease.mail.dealer.ad.bean;

/**
 * Reply envelope of the launch ad API: the API server's envelope.
 */
public class CommonResponse<T> extends com.netease.mail.dealer.pojo.CommonResponse<T> {
}
