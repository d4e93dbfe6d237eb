/*
 * do_ always throws UnsupportedOperationException through if_, so its return type is Nothing.
 */
@file:JvmName("j")

package kotlin.jvm.internal

@PublishedApi
internal fun do_(): Nothing = if_()

private fun if_(): Nothing =
    throw UnsupportedOperationException("Not supported for local property reference.")
