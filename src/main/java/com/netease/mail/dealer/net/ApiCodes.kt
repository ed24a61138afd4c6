/*
 * Holds server status codes as private constants. Through @JvmStatic getters it exposes codeOk as
 * a String and the 602 and 604 codes as Ints, so Java can call them without INSTANCE.
 */
package com.netease.mail.dealer.net

/**
 * server api标准错误码
 */
object ApiCodes {
  private const val CODE_OK = "200"
  private const val CODE_BAD_REQUEST = "400"
  private const val CODE_FORBIDDEN = "403"
  private const val CODE_NOT_FOUND = "404"
  private const val CODE_SERVER_ERROR = "500"

  private const val HTTP_OK = 200

  private const val CODE_ERR_602 = 602


  private const val CODE_ERR_610 = 610

  private const val CODE_ERR_604 = 604

  @JvmStatic
  val codeOk: String get() {
    return CODE_OK
  }

  @JvmStatic
  val codeErr602: Int get() {
    return CODE_ERR_602
  }

  @JvmStatic
  val codeErr604: Int get() {
    return CODE_ERR_604
  }
}
