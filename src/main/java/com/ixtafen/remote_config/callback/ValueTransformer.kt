/*
 * Contract that maps one string value to another string.
 */
package com.ixtafen.remote_config.callback

interface ValueTransformer {
    fun transform(value: String): String
}
