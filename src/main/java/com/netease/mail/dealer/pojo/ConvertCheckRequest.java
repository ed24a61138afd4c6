/*
 * Request body that carries one piece of text, to be checked for a link that can be converted.
 */
package com.netease.mail.dealer.pojo;

/**
 * The text asked about: does it hold a link that should be converted?
 */
public class ConvertCheckRequest {

    private String text;

    /**
     * Leaves text null until setText is called.
     */
    public ConvertCheckRequest() {
    }

    public ConvertCheckRequest(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
