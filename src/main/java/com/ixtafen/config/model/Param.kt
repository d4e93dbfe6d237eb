/*
 * Parses a Param from JSON: change_value and bind_property stay null when they are absent or JSON
 * null, and bind_OnlyFirst defaults to false.
 */
package com.ixtafen.config.model

import org.json.JSONObject

internal data class Param(val changeValue: Boolean?,val bindProperty:String?,val bindOnlyFirst:Boolean) {
    companion object{
        fun parse(jsonObject: JSONObject):Param{
            var changeValue: Boolean? = null
            var bindProperty:String? = null
            var bindOnlyFirst:Boolean = false
            // Any exception keeps the fields read so far and the defaults for the rest.
            try {
                if (!jsonObject.isNull("change_value")) {
                    // optBoolean falls back to false for values that are neither booleans nor the
                    // strings true or false.
                    changeValue = jsonObject.optBoolean("change_value", false)
                }
                if (!jsonObject.isNull("bind_property")) {
                    bindProperty = jsonObject.optString("bind_property")
                }
                if (!jsonObject.isNull("bind_OnlyFirst")) {
                    bindOnlyFirst = jsonObject.optBoolean("bind_OnlyFirst")
                }

            }catch (ignore:Exception){

            }
            return Param(changeValue, bindProperty, bindOnlyFirst)
        }
    }
}
