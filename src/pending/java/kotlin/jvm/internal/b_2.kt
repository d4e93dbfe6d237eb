@file:JvmName("b_2")

package kotlin.jvm.internal

/** Creates an [Iterator] for an JVM Array. */
public fun <T> do_(array: Array<T>): Iterator<T> = a_2(array)
