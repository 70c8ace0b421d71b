package app.base

object UserAgentHelper {
    /**
     * The agent the platform's HTTP stack sends; null where the platform gives none.
     */
    fun getUserAgent(): String? = System.getProperty("http.agent")
}
