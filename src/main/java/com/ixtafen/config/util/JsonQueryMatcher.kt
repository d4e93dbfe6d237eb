/*
 * Evaluates MongoDB-style JSON conditions against values fetched through a key lookup function,
 * and uses the results to set tracked parameters. Both matches and applyQuery go through
 * matchesObject, which walks each key of a condition object. It recurses through $or, $and, $nor
 * and $not, and sends every other key to matchesField. matchesField compares a one-key operator
 * object's operand with the current value, as numbers when both are numeric and as semantic
 * versions otherwise. applyQuery either seeds a random value once into the persistent tracker, or
 * stores the boolean result in the session tracker and records which keys the condition read.
 */
package com.ixtafen.config.util

import com.ixtafen.config.model.AssociatedParam
import com.ixtafen.config.semver4j.Semver
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject
import app.tracking.ListenerRegistry
import event.EventSink
import app.tracking.pool.EventTracker
import util.date.KeyBitmask

object JsonQueryMatcher {

    /**
     * Operator keys are matched verbatim against JSON keys; the not-in operator is spelled
     * "$notIn".
     */
    private const val OR = "\$or"
    private const val AND = "\$and"
    private const val NOR = "\$nor"
    private const val NOT = "\$not"
    private const val EQ = "\$eq"
    private const val NE = "\$ne"
    private const val GT = "\$gt"
    private const val GTE = "\$gte"
    private const val IN = "\$in"
    private const val NIN = "\$notIn"
    private const val LT = "\$lt"
    private const val LTE = "\$lte"
    private const val BETWEEN = "\$between"
    private const val REGEX = "\$regex"
    private const val startsWith = "\$startsWith"
    private const val endsWith = "\$endsWith"
    private const val CONTAINS = "\$contains"
    private const val NOT_CONTAINS = "\$notContains"
    private const val NULL = "\$null"
    private const val NOT_NULL = "\$notNull"
    private const val RANDOM = "\$random"

    /**
     * Backs object-level $not, so {"$not": {"a": 1, "b": 2}} matches unless both a is 1 and b is
     * 2.
     */
    private fun doesNotMatch(jObject: JSONObject, readMap: (String) -> Any?): Boolean {
        return !matchesObject(jObject, readMap)
    }

    /**
     * Does nothing unless the array has at least two entries, both numbers: two Ints give an Int,
     * others a Float.
     * Ints are drawn from [o1, o2), so [1, 5] yields 1 to 4.
     */
    private fun setRandomValue(key: String, array: JSONArray, tracker: EventTracker) {
        if (array.length() < 2) return
        val o1 = array.opt(0)
        val o2 = array.opt(1)
        if (o1 is Int && o2 is Int) {
            // Random.nextInt requires o1 < o2; equal or reversed bounds make it throw
            // IllegalArgumentException.
            tracker.putInt(key, Random.nextInt(o1, o2))
        } else if (o1 is Number && o2 is Number) {
            // Scales a draw in [0, 1) onto the range, e.g. [1, 2.5] with a draw of 0.4 gives 1.6.
            tracker.putFloat(key, (o2.toFloat() - o1.toFloat()) * Random.nextFloat() + o1.toFloat())
        }
    }

    /**
     * An operand that is not an array fails, but a missing current value passes, the reverse of
     * inArray.
     */
    private fun notInArray(o1: Any?, o2: Any?): Boolean {
        if (o1 !is JSONArray) return false
        if (o2 == null) return true
        for (i in 0 until o1.length()) {
            if (o1.opt(i) == o2) return false
        }
        return true
    }

    /**
     * Backs $or; an empty array yields false, so {"$or": []} never matches.
     */
    private fun anyMatch(arr: JSONArray, readMap: (String) -> Any?): Boolean {
        for (i in 0 until arr.length()) {
            val condition = arr.optJSONObject(i)
            if (matchesObject(condition, readMap)) return true
        }
        return false
    }

    /**
     * Backs $and; an empty array yields true, and the first failing element stops evaluation so
     * later keys are not read.
     */
    private fun allMatch(arr: JSONArray, readMap: (String) -> Any?): Boolean {
        for (i in 0 until arr.length()) {
            val condition = arr.optJSONObject(i)
            if (!matchesObject(condition, readMap)) return false
        }
        return true
    }

    /**
     * Membership uses equals on raw JSON values, so an Int 1 in the array does not match a Double
     * 1.0 or the string "1".
     */
    private fun inArray(o1: Any?, o2: Any?): Boolean {
        if (o1 !is JSONArray) return false
        if (o2 == null) return false
        for (i in 0 until o1.length()) {
            if (o1.opt(i) == o2) return true
        }
        return false
    }

    // Like the number compare, the lambda receives (current, operand).
    private fun compareStrings(o1: Any?, o2: Any?, compare: (String, String) -> Boolean): Boolean {
        // A null current value fails every string operator; otherwise both sides go through
        // toString, so a current 42 with $startsWith "4" matches.
        return if (o2 == null) false else compare(o2.toString(), o1.toString())
    }

    private fun between(o1: Any?, o2: Any?): Boolean {
        // Inclusive on both ends: with [1, 5], current values 1, 3 and 5 match while 0 and 6 do
        // not; a missing or one-entry range fails.
        if (o1 !is JSONArray || o1.length() < 2 || o2 == null) return false
        val min = o1.opt(0) ?: return false
        val max = o1.opt(1) ?: return false
        // Passing min as the operand makes the lambda see (current, min), so this checks current
        // >= min.
        val aboveMin = compareNumberOrSemver(
            min, o2, { value: Double, arg: Double -> value >= arg }
        ) { value: Semver, arg: String ->
            value.isGreaterThanOrEqual(arg)
        }
        if (!aboveMin) return false
        return compareNumberOrSemver(
            max, o2, { value: Double, arg: Double -> value <= arg }
        ) { value: Semver, arg: String ->
            value.isLessThanOrEqual(arg)
        }
    }

    /**
     * Keys combine as AND: the first failing key returns false, and an object with no keys matches
     * anything.
     */
    private fun matchesObject(jObject: JSONObject, readMap: (String) -> Any?): Boolean {
        val it = jObject.keys()
        while (it.hasNext()) {
            val k = it.next()
            when (k) {
                OR -> {
                    // A combinator whose value has the wrong JSON type is skipped rather than
                    // failing.
                    val or = jObject.optJSONArray(k) ?: continue
                    if (!anyMatch(or, readMap)) return false
                }

                AND -> {
                    val and = jObject.optJSONArray(k) ?: continue
                    if (!allMatch(and, readMap)) return false
                }

                NOR -> {
                    val nor = jObject.optJSONArray(k) ?: continue
                    if (!noneMatch(nor, readMap)) return false
                }

                NOT -> {
                    val not = jObject.optJSONObject(k) ?: continue
                    if (!doesNotMatch(not, readMap)) return false
                }

                else -> {
                    val item = jObject.opt(k) ?: continue
                    if (!matchesField(k, item, readMap)) return false
                }
            }
        }
        return true
    }

    private fun compareNumberOrSemver(
        o1: Any?,
        o2: Any?,
        compareNumber: (Double, Double) -> Boolean,
        compareSemver: (Semver, String) -> Boolean
    ): Boolean {
        // Both lambdas receive (current, operand). Otherwise current is parsed as a Semver and
        // compared with the operand text, e.g. current "1.10.0" with $gt "1.9.0" is true.
        return if (o2 == null) {
            false
        } else if (o2 is Number && o1 is Number) {
            compareNumber(o2.toDouble(), o1.toDouble())
        } else {
            val semver: Semver = Semver(o2.toString())
            compareSemver(semver, o1.toString())
        }
    }

    /**
     * Backs $nor: true only if no element matches, so an empty array matches.
     */
    private fun noneMatch(arr: JSONArray, readMap: (String) -> Any?): Boolean {
        for (i in 0 until arr.length()) {
            val condition = arr.optJSONObject(i)
            if (matchesObject(condition, readMap)) return false
        }
        return true
    }

    private fun matchesField(key: String, value: Any, readMap: (String) -> Any?): Boolean {
        // The key is read before any operator check, so applyQuery records it even when the
        // operand turns out unusable.
        val current = readMap(key)
        if (value is JSONObject) {
            // Only a one-key object counts as an operator; more keys, or an unknown operator, fall
            // through to plain equality with the object itself.
            if (value.length() == 1) {
                val it = value.keys()
                while (it.hasNext()) {
                    val operator = it.next()
                    val operand = value.opt(operator) ?: continue
                    return when (operator) {
                        // Kotlin == on boxed values, so the type must agree as well as the value.
                        EQ -> operand == current
                        NE -> operand != current
                        GT -> compareNumberOrSemver(
                            operand,
                            current,
                            { value: Double, arg: Double -> value > arg }
                        ) { value: Semver, arg: String ->
                            value.isGreaterThan(arg)
                        }

                        GTE -> compareNumberOrSemver(
                            operand,
                            current,
                            { value: Double, arg: Double -> value >= arg }
                        ) { value: Semver, arg: String ->
                            value.isGreaterThanOrEqual(arg)
                        }

                        IN -> inArray(operand, current)
                        NIN -> notInArray(operand, current)
                        LT -> compareNumberOrSemver(
                            operand,
                            current,
                            { value: Double, arg: Double -> value < arg }
                        ) { value: Semver, arg: String ->
                            value.isLessThan(arg)
                        }

                        LTE -> compareNumberOrSemver(
                            operand,
                            current,
                            { value: Double, arg: Double -> value <= arg }
                        ) { value: Semver, arg: String ->
                            value.isLessThanOrEqual(arg)
                        }

                        BETWEEN -> between(operand, current)
                        // containsMatchIn is unanchored, so a whole-value match needs ^ and $; the
                        // pattern is compiled on every call.
                        REGEX -> current != null && operand.toString().toRegex()
                            .containsMatchIn(current.toString())

                        startsWith -> compareStrings(
                            operand,
                            current,
                            { value: String, arg: String -> value.startsWith(arg) }
                        )

                        endsWith -> compareStrings(
                            operand,
                            current,
                            { value: String, arg: String -> value.endsWith(arg) }
                        )

                        CONTAINS -> compareStrings(
                            operand,
                            current,
                            { value: String, arg: String -> value.contains(arg) }
                        )

                        NOT_CONTAINS -> compareStrings(
                            operand,
                            current,
                            { value: String, arg: String -> !value.contains(arg) }
                        )

                        // Re-runs matchesField on the inner operand, so {"$not": {"$gt": 5}}
                        // matches 3 and also a missing value.
                        NOT -> !matchesField(key, operand, readMap)
                        // {"$null": true} matches a missing value and {"$null": false} a present
                        // one; any operand other than true acts like false.
                        NULL -> (operand == true) == (current == null)
                        NOT_NULL -> (operand == true) == (current != null)
                        else -> continue
                    }

                }
            }
        }
        // An array value means membership, e.g. {"os": ["a", "b"]}; anything else is a direct
        // equals comparison.
        return if (value is JSONArray) inArray(value, current) else value == current
    }

    internal fun applyQuery(
        jObject: JSONObject,
        sessionPool: EventTracker,
        persistPool: EventTracker,
        associatedParamMap: HashMap<String, AssociatedParam>,
        listener: EventSink,
        readMap: (String) -> Any?
    ) {
        // Each key names a parameter whose formula is its object value; other values are skipped.
        val it = jObject.keys()
        while (it.hasNext()) {
            val paramKey = it.next()
            val formula = jObject.optJSONObject(paramKey) ?: continue
            val random = formula.optJSONArray(RANDOM)
            if (random != null) {
                // Random values go only to the persistent pool and are drawn only while no value
                // is stored for the key.
                if (persistPool[paramKey] == null) {
                    setRandomValue(paramKey, random, persistPool)
                }
            } else {
                // Collect every key the formula reads so the result can be re-evaluated when they change
                val associatedKeys = HashSet<String>()
                // Matching stops at the first failing condition, so only keys read up to that
                // point are recorded.
                sessionPool.putBoolean(paramKey, matches(formula) {
                    associatedKeys.add(it)
                    readMap(it)
                })
                // A formula that reads no keys, such as {}, stores its result but gets no
                // associated entry.
                if (associatedKeys.isNotEmpty()) {
                    val bitmask = KeyBitmask.toBitmask(associatedKeys)
                    associatedParamMap[paramKey] = AssociatedParam(bitmask, formula)
                    ListenerRegistry.getStatusListeners().add(listener)
                }
            }
        }
    }

    /**
     * The map function is called once per key reached and may be called repeatedly for the same
     * key.
     */
    fun matches(jObject: JSONObject, map: (String) -> Any?): Boolean {
        return matchesObject(jObject, map)
    }

}
