package com.callavia.android.start

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.callavia.android.AppDriver
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.mainactivity.MainActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun tabs(main: MainActivity) = main.findViewById<TabLayout>(R.id.tabLayout)!!
    private fun screen(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.frMain)

    @Test
    fun startUpShowsTheProfileTabs() {
        val main = AppDriver.startApp<MainActivity>()
        val tabs = tabs(main)
        assertEquals(listOf("Home", "Sections", "Search", "Saved", "Profile"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("HomeFragment", screen(main)!!.javaClass.simpleName)
    }
}
