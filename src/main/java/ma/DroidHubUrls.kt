package ma

/**
 * Where DroidHub, the app-update server, is: the setting (a system property) that names it,
 * defaulting to this machine.
 */
object DroidHubUrls {

    /**
     * A JVM system property, so System.setProperty must set it before the service is read for it
     * to apply.
     */
    const val URL_SETTING = "bravara.droidhub.url"
    const val DEFAULT_URL = "http://localhost:8080"

    /** The server's address without a trailing slash, read from the setting on each call. */
    fun baseUrl(): String = System.getProperty(URL_SETTING, DEFAULT_URL)
}
