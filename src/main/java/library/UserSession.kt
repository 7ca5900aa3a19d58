/*
 * Holds the process's login state and server settings as properties delegated to StoredValue, each
 * with a StorageKeys key and a default. They are grouped into UserProfile and ServerConfig, and
 * clearCredentials blanks the credential fields.
 */
package library

/**
 * User session at runtime process
 */
internal object UserSession {

    /**
     * Sets name, token, aesKey, signKey, cipher and roleCode to empty and canAudit to false, while
     * phone and userId keep their values. The token is also emptied under the plain "token"
     * preference key through PreferenceUtils.
     */
    fun clearCredentials() {
        UserProfile.name = ""
        UserProfile.token = ""
        UserProfile.aesKey = ""
        UserProfile.signKey = ""
        UserProfile.cipher = ""
        UserProfile.roleCode = ""
        UserProfile.canAudit = false
        PreferenceUtils.put(AppContextHolder.context, "token", "")
    }


    object UserProfile {
        var name by StoredValue<String>(StorageKeys.NAME, "")
        var phone by StoredValue<String>(StorageKeys.PHONE, "")
        var roleCode by StoredValue<String>(StorageKeys.ROLE_CODE, "")
        var cipher by StoredValue<String>(StorageKeys.CIPHER, "")
        var signKey by StoredValue<String>(StorageKeys.SIGN_KEY, "")
        var aesKey by StoredValue<String>(StorageKeys.AES_KEY, "")
        var token by StoredValue<String>(StorageKeys.LOGIN_TOKEN, "")
        var userId by StoredValue<String>(StorageKeys.USER_ID, "")
        var canAudit by StoredValue<Boolean>(StorageKeys.CAN_AUDIT, false)
    }

    object ServerConfig {
        /**
         * 网站请求基地址
         */
        var baseUrl by StoredValue<String>(StorageKeys.BASE_HOST, "")

        /**
         * H5接口地址
         */
        var h5Url by StoredValue<String>(StorageKeys.H5_HOST, "")

        /**
         * 录音接口地址
         */
        var audioUrl by StoredValue<String>(StorageKeys.AUDIO_HOST, "")

        /**
         * 热修复开发模式
         */
        var openHotFixDev by StoredValue<Boolean>(StorageKeys.OPEN_HOT_FIX_DEV, false)
    }
}
