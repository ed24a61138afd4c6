package com.netease.mail.dealer.wxenvironment.c

/**
 * Keeps the caller's list itself, so later edits to it appear here.
 */
class ImageList(
        val imgs: ArrayList<String>,
        val text: String?
)
