// Stand-ins for React Native's ReactApplication and ReactPackage (no registry serves a React Native
// that runs on the JVM), with only the members that the app and the stand-in host call.
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
}

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}
