/*
 * Walks the app's chain of screens under Robolectric. It resolves the launcher activity, builds
 * each activity from the intent that started it and prints what it finds. It then follows the next
 * activity that screen started, until none is left.
 */
package com.netease.mail.dealer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * README's start command: runs the app as a phone's launcher would and prints each screen it
 * reaches. Not named like a test, so the suite skips it; run it with -Dtest=AppRunner.
 */
class AppRunner : AppTest() {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Granted before the first screen is built, so startup code that checks this permission
        // sees it as held.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(app.packageName)
        // The launcher intent only names a package, so the resolved activity's class fills in the
        // component. If there is no launcher activity, the non-null assertion fails here.
        intent!!.component = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.let {
            android.content.ComponentName(it.packageName, it.name)
        }
        while (intent != null) {
            // The class comes from the intent's component, so every started intent must name an
            // explicit component.
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            waitFor("the screen to settle") { true }
            println("screen: ${type.simpleName}")
            (activity.findViewById<View?>(R.id.browserTitle) as TextView?)?.let { println("  title: ${it.text}") }
            activity.findViewById<View?>(R.id.host)?.let { println("  url: ${shadowOf(it as android.webkit.WebView).lastLoadedUrl}") }
            val buttons = mapOf(R.id.browserBack to "back", R.id.browserClose to "close", R.id.browserShare to "share",
                R.id.notificationBtn to "notification", R.id.convertUrl to "convert")
                .filter { activity.findViewById<View?>(it.key)?.isShown == true }.values
            // Only screens with the host WebView print a button line; it lists the buttons
            // currently shown.
            if (activity.findViewById<View?>(R.id.host) != null) println("  buttons: $buttons")
            // Robolectric returns null once no further activity has been started, which ends the
            // loop.
            intent = shadowOf(app).nextStartedActivity
        }
    }
}
