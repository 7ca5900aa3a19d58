/*
 * Maps the dialog-facing setting names onto UserSession.ServerConfig, read fresh on each access
 * rather than copied.
 */
package library

/** The server settings under the names the dialogs use; the values live in UserSession.ServerConfig. */
object ApiConfig {
    object ServerConfig {
        /** The H5 host without its trailing slash, so callers append "/page". */
        val h5Url2: String
            get() = UserSession.ServerConfig.h5Url.trimEnd('/')
    }
}
