/*
 * Drives RalvoraVpnModule as JavaScript would and RalvoraVpnService as Android would. A module
 * call settles a TestPromise; deliver() then takes the intent the module started and runs it
 * through one service controller. ShadowVpnService.setPrepareResult controls consent, where a null
 * result means the app holds it. The resulting tunnel is checked through
 * ShadowVpnServiceBuilder.established, the YAML file in filesDir, HevSocks5Tunnel's running flag
 * and the module's status map.
 */
package com.ralvora.app

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VpnTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * JUnit builds a new instance for each test, so each test gets its own activity and module.
   */
  private val activity = launch()
  private val vpn = activity.get().module<RalvoraVpnModule>("RalvoraVpn")
  /**
   * This stays null until the first deliver(), so the first start creates the service.
   */
  private var service: ServiceController<RalvoraVpnService>? = null

  private fun call(method: RalvoraVpnModule.(TestPromise) -> Unit) = TestPromise().also { vpn.method(it) }

  private fun status() = (call { status(it) }.value as ReadableMap).toHashMap()

  /** Starts the VPN as JavaScript does, then lets Android deliver the intent to the service. */
  private fun start(port: Int, vararg packages: String?): TestPromise {
    // Null and blank entries are pushed unchanged, so the module's own filtering is what gets
    // tested.
    val selected = Arguments.createArray().apply { packages.forEach(::pushString) }
    // The quote in "pa'ss" checks the YAML escaping, which is expected as 'pa''ss'.
    return call { start("127.0.0.1", port, "user", "pa'ss", selected, it) }.also { deliver() }
  }

  private fun deliver() {
    val intent = shadowOf(app).nextStartedService
    // Later intents reuse the same controller, so a restart or stop reaches the running service
    // instance instead of a new one.
    service = service?.withIntent(intent) ?: Robolectric.buildService(RalvoraVpnService::class.java, intent).create()
    service!!.startCommand(0, 1)
  }

  @Test
  fun consentIsCheckedAndRequested() {
    // Under Robolectric's default prepare result, consent is missing.
    assertEquals(false, call { isPrepared(it) }.value)
    // Without consent, requestPermission resolves false and opens the consent screen for result
    // with request code 2402.
    assertEquals(false, call { requestPermission(it) }.value)
    val request = shadowOf(activity.get()).nextStartedActivityForResult
    assertEquals(2402, request.requestCode)
    assertEquals("VPN_PERMISSION_REQUIRED", call { start("127.0.0.1", 1080, "", "", Arguments.createArray(), it) }.code)

    // Destroying the activity clears the context's current activity, which leaves
    // requestPermission nothing to start from.
    activity.destroy()
    assertEquals("VPN_ACTIVITY_UNAVAILABLE", call { requestPermission(it) }.code)
    // Once consent is held, requestPermission resolves true without needing an activity.
    ShadowVpnService.setPrepareResult(null)
    assertEquals(true, call { isPrepared(it) }.value)
    assertEquals(true, call { requestPermission(it) }.value)
  }

  @Test
  fun startRunsTheTunnelForTheSelectedAppsAndStopEndsIt() {
    ShadowVpnService.setPrepareResult(null)
    // The browser is installed so the shadow builder accepts it.
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
      packageName = "com.example.browser"
      applicationInfo = ApplicationInfo().also { it.packageName = packageName }
    })

    // Of the four entries, the blank and null ones are dropped, which leaves 2 counted. The shadow
    // builder then refuses the missing package, so only the browser is allowed.
    val started = start(1080, "com.example.browser", " ", null, "com.example.missing")
    assertEquals(mapOf("started" to true, "selectedCount" to 2), (started.value as ReadableMap).toHashMap())
    val shadowService = shadowOf(service!!.get())
    // The service must run in the foreground under notification id 2401.
    assertEquals(2401, shadowService.lastForegroundNotificationId)
    assertEquals(listOf("com.example.browser"), ShadowVpnServiceBuilder.established!!.allowedApplications)
    val config = File(app.filesDir, "ralvora-tunnel.yml")
    val yaml = config.readText()
    assertTrue(yaml.contains("address: '127.0.0.1'\n  port: 1080\n"))
    assertTrue(yaml.contains("username: 'user'\n  password: 'pa''ss'\n"))
    assertTrue(HevSocks5Tunnel().TProxyIsRunning())
    assertEquals(mapOf("running" to true, "error" to ""), status())
    assertFalse(shadowService.isStoppedBySelf)

    // A new start with no selection replaces the tunnel and routes every app but this one.
    start(1080)
    assertEquals(listOf("com.ralvora.app"), ShadowVpnServiceBuilder.established!!.disallowedApplications)
    assertEquals(true, status()["running"])
    assertFalse(shadowService.isStoppedBySelf)
    // When every selected app is missing, this app is still kept out of the tunnel.
    start(1080, "com.example.missing")
    assertEquals(listOf("com.ralvora.app"), ShadowVpnServiceBuilder.established!!.disallowedApplications)

    // stop resolves at once; the stop intent still has to reach the service before the config is
    // deleted and the tunnel ends.
    assertEquals(true, call { stop(it) }.value)
    deliver()
    assertFalse(config.exists())
    assertFalse(HevSocks5Tunnel().TProxyIsRunning())
    assertEquals(false, status()["running"])
    assertTrue(shadowService.isStoppedBySelf)
  }

  @Test
  fun failuresAreStoredAsTheError() {
    ShadowVpnService.setPrepareResult(null)
    // Port 0 should be stored as the error, and the service should stop itself.
    start(0)
    assertEquals(mapOf("running" to false, "error" to "The proxy host or port is invalid."), status())
    assertTrue(shadowOf(service!!.get()).isStoppedBySelf)

    // Consent revoked after the module's check: Android establishes no interface.
    call { start("127.0.0.1", 1080, "user", "", Arguments.createArray(), it) }
    // Consent is withdrawn between the module's check and delivery; the shadow's establish()
    // checks again and returns null.
    ShadowVpnService.setPrepareResult(Intent())
    deliver()
    assertEquals(mapOf("running" to false, "error" to "Android did not establish the VPN interface"), status())
    assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
  }
}
