package com.ixtafen.config.model

internal data class ConfigParam(val defaultValue: String, val values: ArrayList<ConfigParamValue>) {
    /**
     * The log label reads IxtafenParam, not the class name.
     */
    override fun toString(): String = "IxtafenParam(defaultValue=$defaultValue, values=$values)"
}
