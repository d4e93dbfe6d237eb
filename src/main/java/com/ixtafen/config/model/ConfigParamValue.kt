/*
 * Holds one candidate value of a config parameter, with its filter strings and an optional A/B
 * test pair.
 */
package com.ixtafen.config.model

internal data class ConfigParamValue(val value: String, val filters: Array<String>, val abTest: Pair<String, String>?) {
    override fun toString(): String =
        "IxtafenParamValue(value=$value, filters=${filters.contentToString()}, abTest=$abTest)"
}
