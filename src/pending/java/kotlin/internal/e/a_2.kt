/*
 * Extends d.a_2 and overrides if_ to return a kotlin.random.e.a_2 on each call.
 */
package kotlin.internal.e

import kotlin.random.Random

internal open class a_2 : kotlin.internal.d.a_2() {

    override fun if_(): Random = kotlin.random.e.a_2()

}
