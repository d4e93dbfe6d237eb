/*
 * Declares an internal singleton object with no members.
 */
package kotlin.jvm.internal

internal object n
