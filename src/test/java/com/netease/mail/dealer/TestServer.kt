/*
 * Runs one MockWebServer for all tests, answers each request by path suffix from a map of
 * registered responses, and records every request for later checks. waitFor is the shared wait: it
 * runs Robolectric's main looper until a condition holds, so work posted to the main thread moves
 * on while a test waits. AppTest touches the server before each class so its base-URL properties
 * exist before the app starts, and it clears answers and requests after every test.
 */
package com.netease.mail.dealer

import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The one MockWebServer of the test JVM: it stands in for the app's API and statistics servers
 * (the `dealer.api.base` / `dealer.dc.base` settings point at it). A path without an answer gets 404.
 */
object TestServer {
    val answers = ConcurrentHashMap<String, MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.path.substringBefore('?')
                // The query is dropped and keys match as suffixes, so /x/api/v1/config?t=1 gets
                // the /api/v1/config answer. If several keys match, the map's iteration order
                // decides which wins.
                return answers.entries.firstOrNull { path.endsWith(it.key) }?.value
                    ?: MockResponse().setResponseCode(404)
            }
        }
        // The server starts before the properties are set, since url needs the bound port.
        start()
        System.setProperty("dealer.api.base", url("/").toString())
        System.setProperty("dealer.dc.base", url("/").toString())
    }

    fun answer(path: String, json: String) {
        answers[path] = MockResponse().setBody(json).setHeader("Content-Type", "application/json")
    }

    /** The first request whose path contains [path], waiting for it while the main looper runs. */
    fun request(path: String): RecordedRequest {
        // Unlike the dispatcher, this matches with contains on the full path including the query,
        // so a test can wait on a query parameter such as event_name.
        waitFor("a request to $path") { requests.any { it.path.contains(path) } }
        return requests.first { it.path.contains(path) }
    }
}

/** Runs the main looper until [done] holds, failing after five seconds. */
fun waitFor(what: String, done: () -> Boolean) {
    // The five seconds are wall-clock time, not the looper's clock. The condition is tested before
    // the first idle, so one that already holds returns at once.
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives background threads, such as network calls and downloads, time to
        // progress between looper runs.
        Thread.sleep(10)
    }
}

/** Tests of the app as Robolectric starts it from the manifest, with its servers on TestServer. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading the property initialises the object, which starts the server and sets the
            // base URLs before any app code reads them.
            TestServer.server
        }
    }

    @After
    fun resetServer() {
        TestServer.answers.clear()
        TestServer.requests.clear()
    }
}
