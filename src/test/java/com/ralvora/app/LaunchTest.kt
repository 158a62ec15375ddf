/*
 * Launches MainActivity as Android would and checks its setup: MainApplication is the application,
 * AppTheme is the theme, "main" is the component name, and both bridge modules can be reached by
 * name. It then expects a back press to finish the activity.
 */
package com.ralvora.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
  @Test
  fun launchAppliesThemeAndRegistersModules() {
    val activity = launch().get()
    assertTrue(activity.application is MainApplication)
    assertEquals(R.style.AppTheme, activity.themeResId)
    assertEquals("AppTheme", activity.resources.getResourceEntryName(activity.themeResId))
    assertEquals("main", activity.reactActivityDelegate.mainComponentName)
    assertTrue(activity.module<Any>("RalvoraVpn") is RalvoraVpnModule)
    assertTrue(activity.module<Any>("RalvoraInstalledApps") is RalvoraInstalledAppsModule)

    activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }
}
