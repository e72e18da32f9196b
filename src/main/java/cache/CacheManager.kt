/*
 * Walks the cache folder recursively and deletes files oldest-modified first until their counted
 * size is within MAX_BYTES; getInstance builds one shared instance lazily under double-checked
 * locking.
 */
package cache

import android.content.Context
import java.io.File

/**
 * Keeps the app's cache folder under MAX_BYTES: start() deletes the oldest files first.
 */
class CacheManager private constructor(private val cacheDir: File) {

    fun start() {
        val files = cacheDir.walkTopDown().filter { it.isFile }.sortedBy { it.lastModified() }.toMutableList()
        var total = files.sumOf { it.length() }
        // With 60 MiB cached, the oldest files go until the remaining sum is 50 MiB or less.
        while (total > MAX_BYTES && files.isNotEmpty()) {
            val oldest = files.removeAt(0)
            total -= oldest.length()
            oldest.delete()
        }
    }

    companion object {
        const val MAX_BYTES = 50L * 1024 * 1024

        @Volatile
        private var instance: CacheManager? = null

        fun getInstance(context: Context): CacheManager =
            instance ?: synchronized(this) {
                instance ?: CacheManager(context.cacheDir).also { instance = it }
            }
    }
}
