/*
 * Gives each distinct key a growing index in a map shared by the whole process, and packs sets of
 * keys into LongArray bitmasks of 64 bits per word, which getBit tests. Indexes persist across
 * calls, so masks built by different calls share bit positions.
 */
package util.date

internal object KeyBitmask {
    private var nextIndex = 0
    private val indexMap = HashMap<String, Int>(128)

    fun getBit(array: LongArray, index: Int): Boolean {
        val wordIndex = index / 64
        val bitOffset = index % 64
        return wordIndex < array.size && array[wordIndex] and (1L shl bitOffset - 1) != 0L
    }

    fun toBitmask(keys: Iterable<String>): LongArray {
        // Rounds the registered keys plus the new keys up to whole words, so indexes assigned
        // inside the loop fit: for example, 60 + 10 keys gives 2 words.
        val size = (indexMap.size + keys.count() + 63) / 64
        val ls = LongArray(size)
        keys.forEach {
            val index = indexOf(it)
            val wordIndex = index / 64
            val bitOffset = index % 64
            if (wordIndex < size) {
                ls[wordIndex] = ls[wordIndex] or (1L shl bitOffset - 1)
            }
        }
        return ls
    }

    fun register(key: String) {
        indexOf(key)
    }

    fun indexOf(key: String): Int {
        return indexMap[key] ?: run {
            val index = nextIndex++
            indexMap[key] = index
            return index
        }
    }
}
