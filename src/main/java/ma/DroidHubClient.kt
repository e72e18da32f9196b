package ma

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The HTTP client of DroidHub: Retrofit + Gson on DroidHubUrls.baseUrl(), built on each use so
 * that it follows the setting.
 */
object DroidHubClient {

    /**
     * One OkHttpClient is shared by every Retrofit built here, so connections and threads are
     * reused.
     */
    private val http = OkHttpClient()

    /**
     * Retrofit requires a base URL ending in "/", and baseUrl() has none. A new Retrofit is built
     * on every read.
     */
    val service: DroidHubService
        get() = Retrofit.Builder()
            .baseUrl(DroidHubUrls.baseUrl() + "/")
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DroidHubService::class.java)
}
