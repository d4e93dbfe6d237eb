/*
 * Covers three parsers. RemoteConfigParser turns ew_extra_config JSON into per-name lists of
 * conditional values, checked against the app facts in AppInfo2. Semver compares versions.
 * JsonQueryMatcher evaluates query operators against values looked up through a lambda.
 */
package com.ixtafen.config.util

import com.ixtafen.config.semver4j.Semver
import com.ixtafen.config.semver4j.SemverException
import com.ixtafen.event.EwEventSDK
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.runtime.AppInfo2
import com.ixtafen.remote_config.value.StringValue
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteConfigParserTest {

    @Test
    fun extraConfigGivesPerNameListsWhoseFirstMatchingConditionWins() {
        // These app facts decide the conditions below: package com.brain.cat and version 1.2.3.
        AppInfo2.applicationId = "com.brain.cat"
        AppInfo2.versionName = "1.2.3"
        AppInfo2.firstVersionName = "1.0.0"
        AppInfo2.uuid = "dev-1"
        val json = JSONObject(
            """{"switch":true,
            "conditions":[{"cond_version":1},
                {"cond_version":2,"version_name":{"rule":"gte","value":"1.2.0"}},
                {"cond_version":3,"version_name":{"rule":"lt","value":"1.2.0"}},
                {"cond_version":4,"properties":[{"name":"p_vip","value":"yes"}]},
                {"cond_version":5,"application":"other.app"}],
            "configs":[
                {"name":"ads","values":[{"condition":1,"value":"few"},{"condition":2,"value":"many"},
                    {"condition":3,"value":"none"},{"condition":5,"value":"other"}]},
                {"name":"skin","devices":{"uuids":["dev-1"],"value":"test"},"values":[{"condition":1,"value":"red"}]},
                {"name":"gift","values":[{"condition":1,"value":"small"},{"condition":4,"value":"big"}]}]}"""
        )
        // The second argument is an empty JSON object, so only the extra config itself supplies
        // entries.
        val configs = RemoteConfigParser.parseConfigs(json, JSONObject())!!

        // For 1.2.3 only conditions 1 and 2 hold. Condition 3 needs a version below 1.2.0, and
        // condition 5 names another app. The version-ruled value many is listed ahead of the
        // unconditional few.
        assertEquals(listOf("many", "few"), configs["ads"]!!.map { it.key })
        // dev-1 is in the device list, so skin holds only the device value, with version -1; the
        // red entry for condition 1 is absent.
        assertEquals(listOf(-1), configs["skin"]!!.map { it.value.version })
        // The value keeps its whole conditional list. asString re-checks the conditions each time,
        // so setting p_vip afterwards switches gift from small to big.
        val gift = StringValue(EwAnalyticsSDK.ValueSource.REMOTE, configs["gift"]!!)
        assertEquals("small", gift.asString())
        EwEventSDK.setUserProperty(RuntimeEnvironment.getApplication(), "p_vip", "yes")
        assertEquals("big", gift.asString())

        // With switch false the parser returns null, even for an empty configs array.
        assertNull(RemoteConfigParser.parseConfigs(JSONObject("""{"switch":false,"configs":[]}"""), JSONObject()))
    }

    @Test
    fun semverComparesNumbersThenPreReleasesAndStrictRejectsShortVersions() {
        // 1.10.0 beats 1.9.9, so parts compare as numbers and not as text.
        val v = Semver("1.10.0")
        assertTrue(v.isGreaterThan("1.9.9"))
        assertTrue(v.isLessThan("1.10.1"))
        // Build metadata after + is ignored, and a pre-release such as rc.1 ranks below its
        // release.
        assertTrue(v.isGreaterThanOrEqual("1.10.0+build"))
        assertTrue(v.isGreaterThan("1.10.0-rc.1"))
        // Numeric pre-release parts compare as numbers, so rc.10 is above rc.2.
        assertTrue(Semver("1.0.0-rc.10").isGreaterThan("1.0.0-rc.2"))
        assertTrue(Semver("2.0.0").isLessThanOrEqual("2.0.0"))
        assertFalse(Semver("2.0.0").isEquivalentTo("2.0.1"))
        // In NPM mode v2.x is a range that 2.4.1 falls inside.
        assertTrue(Semver("2.4.1", Semver.SemverType.NPM).isEquivalentTo("v2.x"))
        // The default strict type needs three parts, so 1.0 throws SemverException.
        assertTrue(runCatching { Semver("1.0") }.exceptionOrNull() is SemverException)
    }

    @Test
    fun queryOperatorsMatchAgainstTheValuesRead() {
        val values = mapOf<String, Any?>("level" to 12, "country" to "US", "ver" to "1.10.0", "name" to "forest_2")
        // The lambda looks keys up in values, and a missing key such as missing reads as null.
        fun q(query: String) = JsonQueryMatcher.matches(JSONObject(query)) { values[it] }

        // Fields in one object must all match: level 12 is above 10, and country must equal US.
        assertTrue(q("""{"level":{"${'$'}gt":10},"country":"US"}"""))
        assertFalse(q("""{"level":{"${'$'}gt":10},"country":"CA"}"""))
        // A bare array lists allowed values, so US matches through the second branch even though
        // level 12 is not below 5.
        assertTrue(q("""{"${'$'}or":[{"level":{"${'$'}lt":5}},{"country":["US","CA"]}]}"""))
        // $nor is false here because its single clause matches.
        assertFalse(q("""{"${'$'}nor":[{"country":{"${'$'}in":["US"]}}]}"""))
        assertTrue(q("""{"${'$'}not":{"country":{"${'$'}notIn":["US"]}}}"""))
        // between includes its ends: 12 matches 12 to 20 but not 13 to 20.
        assertTrue(q("""{"level":{"${'$'}between":[12,20]}}"""))
        assertFalse(q("""{"level":{"${'$'}between":[13,20]}}"""))
        // Version-like strings compare part by part: 1.10.0 counts as at least 1.9.0, though as
        // plain text it sorts lower.
        assertTrue(q("""{"ver":{"${'$'}gte":"1.9.0"}}"""))
        assertTrue(q("""{"name":{"${'$'}regex":"_[0-9]+$"},"country":{"${'$'}startsWith":"U"}}"""))
        assertTrue(q("""{"name":{"${'$'}notContains":"desert"},"ver":{"${'$'}endsWith":".0"}}"""))
        assertTrue(q("""{"name":{"${'$'}contains":"forest"}}"""))
        assertTrue(q("""{"missing":{"${'$'}null":true},"level":{"${'$'}notNull":true}}"""))
        // An $or with no clauses matches nothing.
        assertFalse(q("""{"${'$'}or":[]}"""))
    }
}
