package com.netease.mail.dealer.fundamental.util

typealias NetConnectivityState = NetworkState
