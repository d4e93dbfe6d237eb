/*
 * Keeps callbacks in a set without duplicates and invokes them over a snapshot, so callbacks may
 * add or remove entries while the set is being dispatched.
 */
package event

class CallbackSet<CALL> {

    private val callbacks = HashSet<CALL>()

    fun add(call: CALL) {
        callbacks.add(call)
    }

    fun remove(call: CALL) {
        callbacks.remove(call)
    }

    fun invokeAll(call: (i: CALL) -> Unit) {
        if (callbacks.isEmpty()) return
        HashSet<CALL>().apply {
            addAll(callbacks)
        }.forEach {
            // An entry removed by an earlier callback in the same pass is skipped.
            if (callbacks.contains(it)) {
                call(it)
            }
        }
    }

}
