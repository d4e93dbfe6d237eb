/*
 * Holds a sequence number readable anywhere but settable only inside this object.
 */
package com.ixtafen.config.util

object SequenceHolder {
    private var defaultSeeds = longArrayOf(0)

    var sequence: Int = 0
        private set

}
