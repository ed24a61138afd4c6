package com.netease.mail.dealer.wxenvironment.c

class ImageCaption(
        val img: String,
        val description: String)
