/*
 * Turns an ARGB color int into a six-digit lowercase hex string, dropping the alpha byte.
 */
package com.ixtafen.policy.util

object ColorFormatter {
    fun toHexColorString(color: Int): String {
        // Example: 0xFF00FF00 masks to 0xFF00, which gives hex "ff00" and is padded to "#00ff00".
        return "#" + Integer.toHexString(color and 0xFFFFFF).let { hex ->
            if (hex.length < 6) {
                "0".repeat(6 - hex.length) + hex
            } else {
                hex
            }
        }
    }
}
