package com.ixtafen.easy

// Default init callback that ignores the result
internal object InitFlagCallback: (Boolean) -> Unit {

    /**
     * Accepts the init result and deliberately does nothing with it.
     */
    override fun invoke(result: Boolean) {
    }
}
