/*
 * Wraps a Java Class as a c_2; equality and hashCode depend only on that class, so the stored
 * module name never affects comparison.
 */
package kotlin.jvm.internal

public class k(jClass: Class<*>, moduleName: String) : c_2 {
    private val case_: Class<*> = jClass
    private val else_: String = moduleName

    override fun do_(): Class<*> {
        return case_
    }

    override fun equals(other: Any?): Boolean {
        return other is k && do_() == other.do_()
    }

    override fun hashCode(): Int {
        return do_().hashCode()
    }

    override fun toString(): String {
        return do_().toString() + " (Kotlin reflection is not available)"
    }
}
