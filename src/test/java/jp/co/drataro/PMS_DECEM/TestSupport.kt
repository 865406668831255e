package jp.co.drataro.PMS_DECEM

import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
import ApiServer

/**
 * Starts the API stand-in from stubs/ on 127.0.0.1 with these version lines and points the app at it.
 */
fun startApi(vararg versions: String): ApiServer {
    val data = Files.createTempFile("versions", ".tsv")
    Files.write(data, versions.toList())
    return ApiServer(0, data).also { MyApplication.baseUrl = it.baseUrl() }
}

/**
 * Runs the main looper, moving its clock on by stepMillis each time, until the condition holds; calls
 * to the server answer in real time on other threads.
 */
fun waitUntil(stepMillis: Long = 50, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS)
        Thread.sleep(10)
    }
}
