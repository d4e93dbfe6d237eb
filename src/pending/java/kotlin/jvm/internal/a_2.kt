/*
 * Walks an array in order with a cursor; reading past the end restores the cursor and throws
 * NoSuchElementException.
 */
package kotlin.jvm.internal

internal class a_2<T>(array: Array<T>) : Iterator<T> {
    private var else_ = 0
    private val case_ = array
    override fun hasNext(): Boolean = else_ < case_.size
    override fun next(): T {
        try {
            return case_[else_++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            else_--
            throw NoSuchElementException(e.message)
        }
    }
}
