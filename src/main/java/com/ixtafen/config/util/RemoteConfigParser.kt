/*
 * Turns a remote JSON config document into, for each config name, a list of candidate values
 * paired with the conditions they require on this device. parseConfigs first builds every
 * condition through buildCondition, which drops any whose app, flavor, platform, version, locale,
 * time window or random sampling does not fit, and then attaches each config value to a surviving
 * condition by cond_version. The caller's conditionRandom object is read and written so that a
 * sampling decision made once for a cond_version is reused on later parses. Lists come back sorted
 * so the highest cond_version comes first.
 */
package com.ixtafen.config.util

import com.ixtafen.config.semver4j.Semver
import com.ixtafen.remote_config.model.Condition
import com.ixtafen.remote_config.model.Entry
import com.ixtafen.remote_config.runtime.AppInfo2
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

internal object RemoteConfigParser {
    /**
     * Returns true when the rule matches; a value that is not an integer, or an unknown rule,
     * counts as a match rather than excluding the device.
     */
    private fun matchVersionCode(obj1: JSONObject, versionCode: Int): Boolean {
        val rule = obj1.optString("rule")
        val value = obj1.optString("value")
        return when (rule) {
            "in", "nin" -> {
                val array = value.split(",")
                for (i in array) {
                    try {
                        // Entries that fail to parse, such as " 12" with a space, are skipped; a
                        // hit returns true for "in" and false for "nin".
                        if (i.toInt() == versionCode) return rule == "in"
                    } catch (e: Exception) {

                    }
                }
                // No hit: "in" fails and "nin" passes.
                rule != "in"
            }
            "reg" -> {
                Regex(value).containsMatchIn(versionCode.toString())
            }
            else -> {
                // For example rule "gte", value "120" and versionCode 125 give true.
                val v1 = try {
                    value.toInt()
                } catch (e: Exception) {
                    return true
                }
                when (rule) {
                    "eq" -> versionCode == v1
                    "neq" -> versionCode != v1
                    "gt" -> versionCode > v1
                    "gte" -> versionCode >= v1
                    "lt" -> versionCode < v1
                    "lte" -> versionCode <= v1
                    else -> true
                }
            }
        }
    }

    /**
     * Same contract as matchVersionCode, with the ordering rules passed to Semver's string
     * comparisons.
     */
    private fun matchVersionName(obj1: JSONObject, versionName: Semver): Boolean {
        val rule = obj1.optString("rule")
        val value = obj1.optString("value")
        return when (rule) {
            "in" -> {
                val array = value.split(",")
                // List membership is an exact string match against the full version text, with no
                // trimming or semantic comparison.
                array.contains(versionName.version)
            }
            "nin" -> {
                val array = value.split(",")
                !array.contains(versionName.version)
            }
            "reg" -> {
                val regex = Regex(value)
                regex.containsMatchIn(versionName.version)
            }
            "eq" -> versionName.isEquivalentTo(value)
            "gt" -> versionName.isGreaterThan(value)
            "gte" -> versionName.isGreaterThanOrEqual(value)
            "lt" -> versionName.isLessThan(value)
            "lte" -> versionName.isLessThanOrEqual(value)
            "neq" -> !versionName.isEquivalentTo(value)
            else -> true
        }
    }

    /**
     * Sorts by descending cond_version, so a condition at version 7 comes before one at version 3.
     */
    private fun compareByPriority(c1: Entry<String, Condition>, c2: Entry<String, Condition>): Int {
        return c2.value.version - c1.value.version
    }

    /**
     * Returns null when the condition does not apply to this install, otherwise a Condition
     * carrying its version, start state, start time in milliseconds and optional properties.
     */
    private fun buildCondition(
        jb: JSONObject, applicationId: String,
        versionName: Semver, versionCode: Int,
        firstVersionName: Semver,
        conditionRandom: JSONObject,
        randomStock: HashMap<String, Double>,
    ): Condition? {
        val version = jb.optInt("cond_version")

        // Each optString falls back to the current value, so a missing key never filters the
        // device out.
        if (jb.optString("application", applicationId) != applicationId) {
            return null
        }
        if (jb.optString("flavor", AppInfo2.getChannel().orEmpty()) != AppInfo2.getChannel()
                .orEmpty()
        ) {
            return null
        }
        if (jb.optString("platform", "android") != "android") {
            return null
        }

        jb.optJSONObject("version_code")?.let {
            if (!matchVersionCode(it, versionCode)) return null
        }
        jb.optJSONObject("version_name")?.let {
            if (!matchVersionName(it, versionName)) return null
        }
        jb.optJSONObject("first_version_name")?.let {
            if (!matchVersionName(it, firstVersionName)) return null
        }
        // An empty languages or countries array matches nothing and so always rejects the
        // condition.
        jb.optJSONArray("languages")?.let {
            val language = Locale.getDefault().language
            var match = false
            for (i in 0 until it.length()) {
                if (it.optString(i) == language) match = true
            }
            if (!match) return null
        }
        jb.optJSONArray("countries")?.let {
            val country = Locale.getDefault().country
            var match = false
            for (i in 0 until it.length()) {
                if (it.optString(i) == country) match = true
            }
            if (!match) return null
        }
        // Stays null when the key is absent; pairs with an empty name or value are left out.
        val properties = jb.optJSONArray("properties")?.let {
            it.let {
                val map = HashMap<String, String>()
                for (i in 0 until it.length()) {
                    val obj = it.optJSONObject(i)
                    if (obj != null) {
                        val name = obj.optString("name")
                        val value = obj.optString("value")
                        if (name.isNotEmpty() && value.isNotEmpty()) {
                            map[name] = value
                        }
                    }
                }
                map
            }
        }

        var reqBeforeTime: Long =
            0L
        var preStarted: Boolean? = null
        // Times are in seconds; without gmt they are read as local time and moved to UTC by
        // subtracting the zone's raw offset. A deadline already passed drops the condition.
        jb.optJSONObject("request_before_time")?.let {
            val gmt = it.optBoolean("gmt")
            reqBeforeTime = it.optInt("time").toLong() * 1000L
            if (!gmt) {
                reqBeforeTime -= TimeZone.getDefault().rawOffset.toLong()
            }
            if (System.currentTimeMillis() > reqBeforeTime) {
                return null
            } else {
                preStarted = true
            }
        }
        var reqAfterTime: Long = reqBeforeTime
        // A start time still in the future marks the condition not yet started and keeps that
        // time; otherwise the start time falls back to reqBeforeTime, which is 0 when no deadline
        // was given.
        jb.optJSONObject("request_after_time")?.let {
            val gmt = it.optBoolean("gmt")
            reqAfterTime = it.optInt("time").toLong() * 1000L
            if (!gmt) {
                reqAfterTime -= TimeZone.getDefault().rawOffset.toLong()
            }
            if (System.currentTimeMillis() < reqAfterTime) {
                preStarted = false
            } else {
                reqAfterTime = reqBeforeTime
            }
        }

        val abTest = jb.optString("ab_test")
        // optDouble returns NaN when the key is missing, and NaN fails both comparisons, so
        // sampling only applies to values strictly between 0 and 1.
        val randomPer = jb.optDouble("random_per")
        if (randomPer > 0 && randomPer < 1) {
            // isNull is true for a missing key, so a fresh draw happens only the first time a
            // cond_version is seen.
            if (conditionRandom.isNull(version.toString())) {
                if (abTest.isEmpty()) {
                    val randomValue =
                        Random.nextDouble()
                    conditionRandom.put(version.toString(), randomValue < randomPer)
                    if (randomValue >= randomPer) {
                        return null
                    }
                } else {
                    // Conditions of the same A/B test share one random draw; a hit marks it as used
                    var randomValue = randomStock[abTest]
                    if (randomValue == null) {
                        randomValue = Random.nextDouble()
                    }
                    // Draws are taken in turn from the test's share: draw 0.35 misses a 0.2
                    // condition and leaves 0.15, which then hits a 0.3 condition; the 100.0 left
                    // after a hit makes every later condition of that test miss within this parse.
                    val hit = randomValue < randomPer
                    var next: Double
                    if (hit) {
                        next = 100.0
                    } else {
                        next = randomValue - randomPer
                    }
                    randomStock[abTest] = next
                    if (hit) {
                        conditionRandom.put(version.toString(), true)
                    } else {
                        conditionRandom.put(version.toString(), false)
                        return null
                    }
                }
            } else if (!conditionRandom.optBoolean(version.toString())) {
                return null
            }
        }

        return Condition(version, preStarted, reqAfterTime, properties)
    }

    /**
     * Returns null when the switch flag is off or there is no configs array.
     */
    fun parseConfigs(
        json: JSONObject,
        conditionRandomMap: JSONObject,
    ): HashMap<String, ArrayList<Entry<String, Condition>>>? {
        if (!json.optBoolean("switch")) {
            return null
        }

        val jbArray = json.optJSONArray("conditions") ?: JSONArray()
        val applicationId = AppInfo2.getApplicationId()
        val versionName = Semver(AppInfo2.getVersionName())
        val firstVersionName =
            Semver(
                AppInfo2.getFirstVersionName()
            )
        val versionCode = AppInfo2.getVersionCode()
        val randomStock = HashMap<String, Double>()

        // Keyed by cond_version, so a later condition with the same version replaces an earlier
        // one.
        val top_conditions = HashMap<Int, Condition>()


        for (i in 0 until jbArray.length()) {
            val jb = jbArray.optJSONObject(i) ?: continue
            buildCondition(
                jb,
                applicationId,
                versionName,
                versionCode,
                firstVersionName,
                conditionRandomMap,
                randomStock
            )?.let {
                top_conditions[it.version] = it
            } ?: continue
        }


        // Condition used for test-device overrides so they stand apart from every real condition.
        val forever = Condition(-1)


        var configsJba = json.optJSONArray("configs") ?: return null
        val configs = HashMap<String, ArrayList<Entry<String, Condition>>>()
        for (i in 0 until configsJba.length()) {
            val jb = configsJba.optJSONObject(i) ?: continue
            val name = jb.optString("name")
            if (name.isEmpty()) continue
            // Listed test devices always get the fixed value
            val testDevices = jb.optJSONObject("devices")
            // A device whose uuid is listed gets just the devices value, and any conditional
            // values for that name are ignored.
            if (testDevices != null) {
                val uuids = testDevices.optJSONArray("uuids")
                var flag = false
                uuids?.let {
                    for (j in 0 until it.length()) {
                        if (it.optString(j) == AppInfo2.getUuid()) {
                            flag = true
                            break
                        }
                    }
                }
                if (flag) {
                    val value = testDevices.optString("value")
                    configs[name] = arrayListOf(Entry(value, forever))
                    continue
                }
            }


            val list = ArrayList<Entry<String, Condition>>()
            jb.optJSONArray("values")?.let {
                for (j in 0 until it.length()) {
                    val o = it.optJSONObject(j)
                    // Skips entries that are missing, are not objects or have a null or absent
                    // value.
                    if (o?.isNull("value") != false) continue
                    val value: String = o.optString("value")
                    // optInt defaults to 0, so an entry without a condition attaches to
                    // cond_version 0 if one survived; values whose condition was dropped are
                    // discarded.
                    top_conditions[o.optInt("condition")]?.let { c -> list.add(Entry(value, c)) }
                }
            }
            list.sortWith(::compareByPriority)
            // A name whose values all fell away still gets an empty list; a repeated name
            // overwrites the earlier one.
            configs[name] = list
        }

        return configs
    }
}
