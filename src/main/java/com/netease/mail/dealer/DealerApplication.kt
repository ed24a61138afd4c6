package com.netease.mail.dealer

import android.app.Application

class DealerApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppInitializer.initialize(this)
    }
}
