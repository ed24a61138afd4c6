/*
 * Holds a list of image strings with optional accompanying text.
 */
package com.netease.mail.dealer.wxenvironment.model

class ImageList(
        val imgs: ArrayList<String>,
        val text: String?
)
