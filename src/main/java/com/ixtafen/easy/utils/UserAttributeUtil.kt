package com.ixtafen.easy.utils

/** User attributes the app adds (SDKEasy.addUserAtt), matched by the ad control's user lists. */
object UserAttributeUtil {
    private val atts = linkedSetOf<String>()

    val attStr: String
        get() = atts.joinToString(",")

    fun addUserAtt(att: String) {
        atts.add(att)
    }

    /** True when any of [values] is one of the user's attributes. */
    fun containUserAtt(values: Array<String>): Boolean = values.any { atts.contains(it) }
}
