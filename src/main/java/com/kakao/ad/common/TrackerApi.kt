/*
 * Sends trackers off the main thread and keeps the failed ones in a queue. deliver posts one
 * tracker: on failure it queues the tracker and schedules a retry, and on success with trackers
 * still queued it asks for an immediate retry. retry drains the queue and delivers each tracker
 * again. The OkHttp client is built on the first post and shared by every instance.
 */
package com.kakao.ad.common

import com.google.gson.Gson
import com.kakao.ad.common.json.Tracker
import com.kakao.ad.log.Logger
import com.kakao.ad.system.AppContext
import com.kakao.ad.system.ThreadUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.security.KeyStore
import java.util.concurrent.ConcurrentLinkedQueue
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Posts each tracker as JSON to the tracking endpoint, the manifest's meta-data
 * com.kakao.ad.ENDPOINT, over TlsSocketFactory. A send that fails is kept and sent again when
 * RetryScheduler retries, or at once after a later send goes through.
 */
internal class TrackerApi {

    private companion object {
        const val KEY_ENDPOINT = "com.kakao.ad.ENDPOINT"
        val JSON = "application/json; charset=utf-8".toMediaType()
        val gson = Gson()

        /**
         * Null as the key store gives the platform's default trust store. first() throws if no
         * trust manager is an X509TrustManager.
         */
        val client: OkHttpClient by lazy {
            val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(null as KeyStore?) }.trustManagers
            OkHttpClient.Builder()
                .sslSocketFactory(TlsSocketFactory, trustManagers.filterIsInstance<X509TrustManager>().first())
                .build()
        }
    }

    /**
     * Failed trackers in arrival order. The queue is concurrent because retry drains it on another
     * thread while send adds to it.
     */
    private val kept = ConcurrentLinkedQueue<Tracker>()

    private val retryScheduler = RetryScheduler(::retry)

    fun send(tracker: Tracker) {
        ThreadUtils.runOffMainThread { deliver(tracker) }
    }

    private fun deliver(tracker: Tracker): Boolean {
        val sent = post(tracker)
        if (!sent) {
            kept.add(tracker)
            retryScheduler.scheduleRetry()
        } else if (kept.isNotEmpty()) {
            retryScheduler.retryNow()
        }
        return sent
    }

    private fun retry() {
        ThreadUtils.runOffMainThread {
            // Polling until null empties the queue first, so a tracker that fails again in deliver
            // goes back into the queue for the next retry and is not retried in this loop.
            val trackers = generateSequence { kept.poll() }.toList()
            // Once every kept tracker went through, the Wi-Fi observation is dropped.
            if (trackers.isNotEmpty() && trackers.map(::deliver).all { it }) {
                retryScheduler.retryNow()
            }
        }
    }

    private fun post(tracker: Tracker): Boolean {
        val body = gson.toJson(tracker)
        try {
            // The endpoint is read on every post. Missing meta-data throws into the catch below,
            // so the tracker counts as failed and is kept.
            val endpoint = AppContext.getMetaData()?.getString(KEY_ENDPOINT)
                ?: throw IllegalStateException("No meta-data $KEY_ENDPOINT in the manifest.")
            val request = Request.Builder().url(endpoint).post(body.toRequestBody(JSON)).build()
            // use closes the response, also on the early return of true.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    Logger.logDebug("Sent ${tracker.event_code}: $body")
                    return true
                }
                Logger.logWarning("Failed to send ${tracker.event_code}: HTTP ${response.code}")
            }
        } catch (e: Exception) {
            Logger.logWarning("Failed to send ${tracker.event_code}.", e)
        }
        return false
    }
}
