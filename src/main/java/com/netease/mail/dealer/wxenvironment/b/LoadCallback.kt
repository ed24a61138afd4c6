package com.netease.mail.dealer.wxenvironment.b

interface LoadCallback {
    fun onStart()

    fun onSuccess()

    fun onFailure()
}
