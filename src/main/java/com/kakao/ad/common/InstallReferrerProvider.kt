package com.kakao.ad.common

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.kakao.ad.log.Logger
import com.kakao.ad.system.AppContext

internal object InstallReferrerProvider {

    /**
     * Looks up the install referrer from the Play install-referrer service and hands it on, null
     * when there is none. Nothing is handed on if the service goes away before it answers.
     */
    fun fetchInstallReferrer(onResult: (referrer: String?) -> Unit) {
        val client = InstallReferrerClient.newBuilder(AppContext.context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                var referrer: String? = null
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        referrer = client.installReferrer.installReferrer
                    } catch (e: Exception) {
                        Logger.logWarning("Failed to read the install referrer.", e)
                    }
                }
                client.endConnection()
                onResult(referrer)
            }

            override fun onInstallReferrerServiceDisconnected() {}
        })
    }
}
