/*
 * Checks which links count as branded: an http or https scheme, and the host in any letter case
 * with an optional www, never a subdomain or another scheme.
 */
package com.talbera.app

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdjustDeepLinkTrackerTest {
    @Test
    fun brandedLinksAreHttpOrHttpsToTheHostWithOrWithoutWww() {
        val links = mapOf(
            "https://link.promo.example/p" to true,
            "http://www.LINK.promo.example/p?x=1" to true,
            "https://other.example/p" to false,
            "https://sub.link.promo.example/p" to false,
            "adjusth5event://link.promo.example/p" to false,
        )
        // Comparing whole maps shows every misjudged link at once.
        assertEquals(links, links.mapValues { AdjustDeepLinkTracker.isAdjustBrandedLink(Uri.parse(it.key)) })
    }
}
