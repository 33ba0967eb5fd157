/*
 * Holds the process-wide application context and lifecycle observer. The wrapper methods use them
 * to answer permission, package, metadata and receiver queries, and most of them return null on
 * failure. Both properties must be assigned before any other member is used.
 */
package com.kakao.ad.system

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.kakao.ad.common.AppLifecycleObserver
import com.kakao.ad.common.Disposable

@SuppressLint("StaticFieldLeak")
object AppContext {
    /**
     * Set only from inside the module. Reading it before assignment throws
     * UninitializedPropertyAccessException, which every helper here would propagate.
     */
    lateinit var context: Context
        internal set

    lateinit var appLifecycleObserver: AppLifecycleObserver
        internal set

    fun hasPermission(permission: String): Boolean =
        (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)

    fun observeAppLifecycle(onNext: (Disposable, Boolean) -> Unit): Disposable =
        appLifecycleObserver.subscribe(onNext)

    fun getPackageName(): String = context.packageName

    /**
     * Tries the cached application info first and only asks the package manager with GET_META_DATA
     * when that has no metadata. Any exception yields null.
     */
    fun getMetaData(): Bundle? {
        try {
            return context.applicationInfo.metaData
                ?: context.packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData

        } catch (ignored: Exception) {
        }

        return null

    }

    /**
     * Flags 0 is enough because versionName is always filled in. A missing package or any other
     * error gives null.
     */
    fun getVersionName(): String? {
        try {
            return context.packageManager.getPackageInfo(getPackageName(), 0).versionName
        } catch (ignored: Exception) {

        }
        return null
    }

    /**
     * The receiver name is resolved against this app's own package. An unknown receiver makes the
     * lookup throw, which turns into null.
     */
    fun getReceiverInfo(receiverName: String, flags: Int): ActivityInfo? {
        try {
            return context.packageManager.getReceiverInfo(ComponentName(getPackageName(), receiverName), flags)
        } catch (e: Exception) {
        }
        return null
    }
}
