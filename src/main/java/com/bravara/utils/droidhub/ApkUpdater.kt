package com.bravara.utils.droidhub

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * Hands an APK download to Android's DownloadManager, which saves it in the app's external
 * Download folder.
 */
class ApkUpdater private constructor(private val context: Context) {

    fun enqueue(url: String, fileName: String) {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
        val downloads = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Returns at once; the DownloadManager runs the download, and its id is not kept.
        downloads.enqueue(request)
    }

    companion object {
        /**
         * Keeps only the application context, so no calling activity is held by the updater.
         */
        fun get(context: Context) = ApkUpdater(context.applicationContext)
    }
}
