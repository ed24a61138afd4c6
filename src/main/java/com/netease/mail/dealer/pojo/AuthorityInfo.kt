/*
 * Holds an authority code string paired with an integer type.
 */
package com.netease.mail.dealer.pojo

data class AuthorityInfo(val code: String, val type: Int)
