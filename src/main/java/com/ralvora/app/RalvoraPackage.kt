package com.ralvora.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Hands this app's bridge modules to React Native, which exposes them to JavaScript as
 * "RalvoraVpn" and "RalvoraInstalledApps".
 */
class RalvoraPackage : ReactPackage {
  /**
   * Each call makes new module instances bound to the given context; none are shared between
   * contexts.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(RalvoraVpnModule(reactContext), RalvoraInstalledAppsModule(reactContext))
}
