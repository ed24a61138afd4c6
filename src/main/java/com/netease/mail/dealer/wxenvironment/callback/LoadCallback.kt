/*
 * Three parameterless hooks report a load's start, success and failure.
 */
package com.netease.mail.dealer.wxenvironment.callback

interface LoadCallback {
    fun onStart()

    fun onSuccess()

    fun onFailure()
}
