package com.ralvora.app

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class MainApplication : Application(), ReactApplication {
  // React Native registers the modules of every package listed here, so JavaScript can reach them
  // by name.
  override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    // Only packages listed here are registered, so a new package must also be added to this list.
    override fun getPackages(): List<ReactPackage> = listOf(RalvoraPackage())
  }
}
