package ma

import com.bravara.data.droidhub.DroidHubResponse
import retrofit2.http.GET

/**
 * DroidHub's API: the newest release of the app.
 */
interface DroidHubService {

    /**
     * Resolved against the base URL, giving "<base>/latest". A non-2xx reply throws HttpException,
     * and this must be called from a coroutine.
     */
    @GET("latest")
    suspend fun fetchLatest(): DroidHubResponse
}
