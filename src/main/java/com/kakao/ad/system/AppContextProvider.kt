package com.kakao.ad.system

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.kakao.ad.common.AdTracker
import com.kakao.ad.common.AppLifecycleObserver

/**
 * The module's start, declared in the manifest: Android creates it before Application.onCreate.
 * It hands AppContext the application and its lifecycle observer, then creates the app's
 * AdTracker with the manifest's meta-data com.kakao.ad.TRACK_ID. It serves no data.
 */
class AppContextProvider : ContentProvider() {

    companion object {
        private const val KEY_TRACK_ID = "com.kakao.ad.TRACK_ID"

        /** The app's tracker; null until the module has started. */
        @JvmStatic
        var adTracker: AdTracker? = null
            private set
    }

    override fun onCreate(): Boolean {
        val application = context!!.applicationContext as Application
        AppContext.context = application
        AppContext.appLifecycleObserver = AppLifecycleObserver(application)
        adTracker = AppContext.getMetaData()?.getString(KEY_TRACK_ID)?.let { AdTracker(it) }
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
