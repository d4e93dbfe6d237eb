/*
 * Process-wide holder of app identity fields that outside code assigns through the @JvmField
 * properties. The getters for versionName, applicationId, firstVersionName and uuid throw
 * UninitializedPropertyAccessException until those fields are set, so callers must set them first.
 */
package com.ixtafen.remote_config.runtime

object AppInfo2 {
    @JvmField
    var firstVersionName: String? = null
    private var channel: String? = null
    private var versionCode = 0
    @JvmField
    var versionName: String? = null
    @JvmField
    var applicationId: String? = null
    @JvmField
    var uuid: String? = null
    private var startTimes = longArrayOf(0L)


    fun getVersionName(): String {
        return versionName
            ?: throw UninitializedPropertyAccessException("lateinit property VERSION_NAME has not been initialized")
    }

    fun getApplicationId(): String {
        return applicationId
            ?: throw UninitializedPropertyAccessException("lateinit property APPLICATION_ID has not been initialized")
    }

    fun getFirstVersionName(): String {
        return firstVersionName
            ?: throw UninitializedPropertyAccessException("lateinit property firstVersionName has not been initialized")
    }

    /**
     * Unlike the other string getters, this one returns null instead of throwing when no value is
     * stored.
     */
    fun getChannel(): String? {
        return channel
    }

    fun getUuid(): String {
        return uuid
            ?: throw UninitializedPropertyAccessException("lateinit property UUID has not been initialized")
    }

    /**
     * Returns the stored value as is, which starts at 0.
     */
    fun getVersionCode(): Int {
        return versionCode
    }
}
