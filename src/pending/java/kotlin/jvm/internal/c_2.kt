package kotlin.jvm.internal

/**
 * A helper interface for runtime representation of classes compiled to JVM.
 */
public interface c_2 : kotlin.reflect.d {
    /**
     * Returns the Java [Class] instance corresponding to the receiver.
     */
    public fun do_(): Class<*>
}
