package kotlinx.coroutines.selects

/**
 * Repeats a [select] built by [block] as long as the selected clause returns `true`.
 */
suspend inline fun whileSelect(crossinline block: SelectBuilder<Boolean>.() -> Unit) {
    // Each select does the work; a clause returning false ends the loop.
    while (select<Boolean> { block() }) {
    }
}
