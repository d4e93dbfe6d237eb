/*
 * Checks the user-property store end to end under Robolectric. Puts go through UserPropertyAgent,
 * and a status listener records each u_ change. Reads are then checked by type, and a new pool
 * instance reads the stored value back.
 */
package app.tracking

import app.tracking.pool.EventTracker
import app.tracking.pool.PersistentStatusPool
import event.EventSink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserPropertyAgentTest {

    @Test
    fun propertiesAreReadTypedToldToListenersAndKeptAcrossARestart() {
        // Set before the first put, because the last assertion reads the value back through a
        // newly built pool.
        PersistentStatusPool.appContext = RuntimeEnvironment.getApplication()
        val heard = ArrayList<String>()
        val sink = object : EventSink {
            override fun onEvent(key: String, params: Any, essentialParams: Any?, metadata: EventTracker?) {
                // params is the new value and essentialParams the old one, and the agent already
                // returns the new value while the listener runs.
                if (key.startsWith("u_")) heard += "$key=$params (was $essentialParams, now ${UserPropertyAgent[key]})"
            }
        }
        ListenerRegistry.getStatusListeners().add(sink)
        try {
            UserPropertyAgent.putString("u_stage", "forest")
            // A repeat of the same value: the expected list has no entry for it, so an unchanged
            // put must not notify.
            UserPropertyAgent.putString("u_stage", "forest")
            UserPropertyAgent.putString("u_stage", "desert")
            // Its key lacks the u_ prefix, so the sink's filter leaves it out of heard.
            UserPropertyAgent.putString("InstallDate", "2020-01-01")
        } finally {
            // Removed in finally so that a failing put cannot leave the sink registered on the
            // shared registry for later tests.
            ListenerRegistry.getStatusListeners().remove(sink)
        }

        assertEquals(listOf("u_stage=forest (was null, now forest)", "u_stage=desert (was forest, now desert)"), heard)
        assertEquals("android", UserPropertyAgent.getString("platform"))
        // A non-numeric string read as an int gives null rather than throwing.
        assertNull(UserPropertyAgent.getInt("u_stage"))
        assertEquals(true, UserPropertyAgent.getInt("days")!! > 365)
        // A separate pool opened on the same name still sees the last value written.
        assertEquals("desert", PersistentStatusPool("ew_status_pool").getValue("u_stage"))
    }
}
