package com.talbera.app

import f.j_2
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebShareHelperTest {
    @Test
    fun blankContentStartsNoChooser() {
        val activity = Robolectric.buildActivity(j_2::class.java).setup().get()
        WebShareHelper.openShareChooser(activity, "title", " ", null)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
