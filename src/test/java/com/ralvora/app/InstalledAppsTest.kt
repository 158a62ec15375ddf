/*
 * Tests the installed-apps bridge module under Robolectric: each test registers launcher entries
 * with the shadow package manager, launches MainActivity so the module is registered, calls
 * getInstalledApps with a TestPromise and reads back what it settled. The first test expects a
 * list sorted by label, with the package name used for a blank label, a system flag and PNG
 * data-URL icons. The second expects one rejection code for the whole call.
 */
package com.ralvora.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Base64
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstalledAppsTest {
  private val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
  private val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

  /**
   * Entries are keyed to launcherIntent; the label comes from nonLocalizedLabel, and flags such as
   * FLAG_SYSTEM go onto the app's ApplicationInfo.
   */
  private fun addLauncherApp(packageName: String, label: String, flags: Int = 0) {
    packageManager.addResolveInfoForIntent(launcherIntent, ResolveInfo().apply {
      nonLocalizedLabel = label
      activityInfo = ActivityInfo().apply {
        this.packageName = packageName
        name = "$packageName.Main"
        applicationInfo = ApplicationInfo().also { it.packageName = packageName; it.flags = flags }
      }
    })
  }

  /**
   * Each call launches a new MainActivity, and the promise is read right after the call, so this
   * relies on the module settling it before returning.
   */
  private fun getInstalledApps(): TestPromise =
    TestPromise().also { launch().get().module<RalvoraInstalledAppsModule>("RalvoraInstalledApps").getInstalledApps(it) }

  @Test
  fun listsLauncherAppsSortedWithFallbackLabelAndIcons() {
    // The blank label " " should fall back to "com.example.blank", so the expected order is
    // "Alpha" < "beta" < "com.example.blank".
    addLauncherApp("com.example.browser", "beta")
    addLauncherApp("com.example.blank", " ")
    addLauncherApp("com.example.system", "Alpha", ApplicationInfo.FLAG_SYSTEM)
    packageManager.setApplicationIcon("com.example.browser", ColorDrawable(Color.RED))

    // The app's own launcher activity is also listed, so its entry is dropped before comparing.
    val apps = (getInstalledApps().value as ReadableArray).toArrayList()
      .map { (it as ReadableMap).toHashMap() }
      .filter { it["packageName"] != "com.ralvora.app" }

    assertEquals(listOf("Alpha", "beta", "com.example.blank"), apps.map { it["label"] })
    assertEquals(apps.map { it["label"] }, apps.map { it["name"] })
    // Only the entry given FLAG_SYSTEM should report system true.
    assertEquals(listOf(true, false, false), apps.map { it["system"] })
    // Index 1 is "beta", the browser, which is the only package given an icon.
    val icon = apps[1]["icon"] as String
    assertTrue(icon.startsWith("data:image/png;base64,"))
    val png = Base64.decode(icon.substringAfter(","), Base64.DEFAULT)
    // A PNG file starts with a byte followed by the letters "PNG".
    assertEquals("PNG", String(png, 1, 3))
    assertEquals("", apps[0]["icon"])
  }

  @Test
  fun failureRejectsTheWholeList() {
    // An entry without its activity makes the query's result unreadable.
    packageManager.addResolveInfoForIntent(launcherIntent, ResolveInfo())
    // One unreadable entry should reject the call instead of producing a partial list.
    assertEquals("RALVORA_INSTALLED_APPS_ERROR", getInstalledApps().code)
  }
}
