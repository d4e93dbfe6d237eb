package com.zaldelia.lib.ui.imp

import android.animation.AnimatorListenerAdapter

/**
 * Animator listener with empty callbacks; override only the ones needed.
 */
open class SimpleAnimatorListener : AnimatorListenerAdapter()
