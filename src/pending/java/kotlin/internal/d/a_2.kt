/*
 * Implements do_ by attaching exception to cause as a suppressed exception.
 */
package kotlin.internal.d

internal open class a_2 : kotlin.internal.a_2() {
    override fun do_(cause: Throwable, exception: Throwable) = cause.addSuppressed(exception)
}
