package se.zenrera.falcon

import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.shadows.ShadowLooper
import se.zenrera.falcon.stubserver.StubServer

/**
 * The stand-in server, started once for the whole test run: the app's providers keep the first base
 * URL that they are built with.
 */
object TestServer {
    lateinit var server: StubServer
        private set

    /** What the app's Rx callbacks threw and nothing caught: on a device, a crash. */
    val crashes = mutableListOf<Throwable>()

    fun start(): StubServer {
        crashes.clear()
        RxJavaPlugins.setErrorHandler { crashes += it }
        if (!::server.isInitialized) server = StubServer.start(0).setSystemProperties()
        return server
    }

    /** Stops the server while [during] runs, then starts a new one on the same port: its data starts afresh. */
    fun outage(during: () -> Unit) {
        val port = start().port
        server.stop()
        try {
            during()
        } finally {
            server = StubServer.start(port)
        }
    }
}

/** Runs the main looper for [millis], while answers to requests that a screen left behind come in. */
fun idleFor(millis: Long = 1000) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** Runs the main looper until [done] holds, while the app's network calls finish on other threads. */
fun awaitUntil(timeoutMillis: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(20)
    }
}
