/*
 * Response carrying a status code, optional message and optional string data.
 */
package com.netease.mail.dealer.pojo

data class VerifyResponse(val code: String,
                          val msg: String?,
                          val data: String?)
