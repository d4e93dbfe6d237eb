/*
 * Checks how PolicyActivity picks its page. The ew scheme link resolves to this activity alone.
 * The link's path picks a bundled asset page and its title: "terms" gives the terms page and
 * "private" gives the privacy page. An explicit intent with title and url extras shows that page
 * instead. The close button finishes the screen.
 */
package com.zaldelia.ixtafen.funrescue.ui.activity

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import com.brain.cat.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PolicyActivityTest {

    @Test
    fun theDialogsTermsLinkOpensTheTermsPageWhichClosesOnItsButton() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("ew://com.brain.cat/terms"))
        // Flags of 0 list every activity whose intent filter matches, so comparing the whole list
        // proves no other activity claims the link.
        val found = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(link, 0)
        assertEquals(listOf(PolicyActivity::class.java.name), found.map { it.activityInfo.name })

        val activity = Robolectric.buildActivity(PolicyActivity::class.java, link).setup().get()
        // The screen runs without an action bar; its title is the web_title view.
        assertNull(activity.actionBar)
        assertEquals("Terms of Service", activity.requireViewById<TextView>(R.id.web_title).text.toString())
        // lastLoadedUrl holds the URL passed to the WebView's last loadUrl.
        assertEquals("file:///android_asset/policy_html/termsofservice.html",
            shadowOf(activity.requireViewById<WebView>(R.id.cwb)).lastLoadedUrl)

        activity.requireViewById<android.view.View>(R.id.aiv_web_close).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun privatePathShowsThePolicyAndExtrasShowTheirOwnPage() {
        val policy = Robolectric.buildActivity(PolicyActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("ew://com.brain.cat/private"))).setup().get()
        assertEquals("Privacy Policy", policy.requireViewById<TextView>(R.id.web_title).text.toString())
        assertEquals("file:///android_asset/policy_html/privacypolicy.html",
            shadowOf(policy.requireViewById<WebView>(R.id.cwb)).lastLoadedUrl)

        // An explicit intent with no data, so the page comes only from the extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), PolicyActivity::class.java)
            .putExtra("title", "Help").putExtra("url", "file:///android_asset/help.html")
        val page = Robolectric.buildActivity(PolicyActivity::class.java, intent).setup().get()
        assertEquals("Help", page.requireViewById<TextView>(R.id.web_title).text.toString())
        assertEquals("file:///android_asset/help.html", shadowOf(page.requireViewById<WebView>(R.id.cwb)).lastLoadedUrl)
    }
}
