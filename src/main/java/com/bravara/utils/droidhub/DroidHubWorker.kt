/*
 * Background worker that fetches the latest release info from DroidHubClient, logs it, and hands a
 * download URL and file name to ApkUpdater when its versionCode is above 197.
 */
package com.bravara.utils.droidhub

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import hb.Logger
import ma.DroidHubClient
import ma.DroidHubUrls

class DroidHubWorker(
    private val appContext: Context,
    private val workerParameters: WorkerParameters,
) : CoroutineWorker(appContext, workerParameters) {
    companion object {
        private const val TAG = "DroidHubWorker"
    }

    override suspend fun doWork(): Result {
        Logger.debug(TAG, "Checking DroidHub")

        try {
            val response = DroidHubClient.service.fetchLatest()

            Logger.debug(TAG, "### Received result, versionCode: ${response.versionCode}")
            Logger.debug(TAG, "### Received result, versionName: ${response.versionName}")
            
            // Only a versionCode strictly greater than 197 queues a download. The file name swaps
            // slashes and backslashes in versionName for underscores, so "2.0/beta" becomes
            // "bravara-2.0_beta.apk".
            if (response.versionCode > 197) {
                // New version available, queue APK download
                val fileName = "bravara-${response.versionName.replace('/', '_').replace('\\', '_')}.apk"
                // The URL is a fixed path on the base URL and does not depend on the received
                // versionName.
                val downloadUrl = DroidHubUrls.baseUrl() + "/latest/bravara.apk"
                Logger.debug(TAG, "### New version available, queueing download for: $downloadUrl")
                ApkUpdater.get(applicationContext).enqueue(downloadUrl, fileName)
            }
        } catch (e: Exception) {
            Logger.error(TAG, e)
        }

        // Failures are only logged, so the worker returns success whether or not the fetch worked.
        return Result.success()
    }
}
