/*
 * Pairs an image string with a non-null description, both read-only.
 */
package com.netease.mail.dealer.wxenvironment.model

class ImageCaption(
        val img: String,
        val description: String)
