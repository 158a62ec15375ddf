/*
 * Bridges JavaScript to the VPN service. It checks and requests the system VPN consent, starts or
 * stops RalvoraVpnService through intents, and reports state. Consent must exist before start,
 * which rejects otherwise. The service writes the running flag and the last error into shared
 * preferences, and status only reads them back. So status reflects what the service recorded, not
 * whether the start call resolved.
 */
package com.ralvora.app

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray

class RalvoraVpnModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = "RalvoraVpn"

  @ReactMethod
  fun isPrepared(promise: Promise) {
    // prepare returns null once consent is granted, so null maps to true.
    promise.resolve(VpnService.prepare(reactContext) == null)
  }

  @ReactMethod
  fun requestPermission(promise: Promise) {
    val prepareIntent = VpnService.prepare(reactContext)
    if (prepareIntent == null) {
      promise.resolve(true)
      return
    }

    val currentActivity = reactContext.currentActivity
    if (currentActivity == null) {
      promise.reject("VPN_ACTIVITY_UNAVAILABLE", "The RalvoRa activity is not available.")
      return
    }
    // The promise resolves false at once without waiting for the consent dialog; calling
    // isPrepared afterwards tells whether the user agreed.
    currentActivity.startActivityForResult(prepareIntent, REQUEST_CODE)
    promise.resolve(false)
  }

  @ReactMethod
  fun start(
    host: String,
    port: Int,
    username: String,
    password: String,
    packages: ReadableArray,
    promise: Promise
  ) {
    if (VpnService.prepare(reactContext) != null) {
      promise.reject("VPN_PERMISSION_REQUIRED", "Android VPN permission is required before connecting.")
      return
    }

    val selectedPackages = ArrayList<String>()
    for (index in 0 until packages.size()) {
      // Null and blank entries are dropped, and selectedCount counts only kept names, e.g. ["a",
      // "", null] gives selectedCount 1.
      packages.getString(index)?.takeIf { it.isNotBlank() }?.let(selectedPackages::add)
    }
    val intent = Intent(reactContext, RalvoraVpnService::class.java).apply {
      action = RalvoraVpnService.ACTION_START
      putExtra(RalvoraVpnService.EXTRA_HOST, host)
      putExtra(RalvoraVpnService.EXTRA_PORT, port)
      putExtra(RalvoraVpnService.EXTRA_USERNAME, username)
      putExtra(RalvoraVpnService.EXTRA_PASSWORD, password)
      putStringArrayListExtra(RalvoraVpnService.EXTRA_PACKAGES, selectedPackages)
    }

    try {
      // From Android O the service is started as a foreground service; it calls startForeground
      // itself at the start of startTunnel.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        reactContext.startForegroundService(intent)
      } else {
        reactContext.startService(intent)
      }

      // started only means the intent was delivered; whether the tunnel came up shows later
      // through status.
      promise.resolve(Arguments.createMap().apply {
        putBoolean("started", true)
        putInt("selectedCount", selectedPackages.size)
      })
    } catch (error: Throwable) {
      promise.reject("VPN_START_FAILED", error)
    }
  }

  @ReactMethod
  fun stop(promise: Promise) {
    try {
      val intent = Intent(reactContext, RalvoraVpnService::class.java).apply {
        action = RalvoraVpnService.ACTION_STOP
      }
      // ACTION_STOP is handled by stopTunnel in the service, which releases the engine, interface
      // and config file before the service stops itself.
      reactContext.startService(intent)
      promise.resolve(true)
    } catch (error: Throwable) {
      promise.reject("VPN_STOP_FAILED", error)
    }
  }

  @ReactMethod
  fun status(promise: Promise) {
    // A missing flag reads as false and a missing error as an empty string.
    val preferences = reactContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    promise.resolve(Arguments.createMap().apply {
      putBoolean(KEY_RUNNING, preferences.getBoolean(KEY_RUNNING, false))
      putString(KEY_ERROR, preferences.getString(KEY_ERROR, "") ?: "")
    })
  }

  /**
   * The service reads and writes these same preference keys.
   */
  companion object {
    const val PREFERENCES = "ralvora_vpn"
    const val KEY_RUNNING = "running"
    const val KEY_ERROR = "error"
    private const val REQUEST_CODE = 2402
  }
}
