/*
 * Response carrying a status code, optional message and optional cookie list.
 */
package com.netease.mail.dealer.pojo

data class AuthorityResponse(val code: String,
                             val msg: String?,
                             val data: List<Cookie>?)
