// Stand-ins for React Native's bridge types (no registry serves a React Native that runs on the JVM),
// with only the members that the app and the stand-in host call. Maps and arrays are held in plain
// collections that a caller can read back.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

@Retention(AnnotationRetention.RUNTIME)
annotation class ReactMethod

interface NativeModule {
  fun getName(): String
}

/**
 * The context is dropped here, unlike React Native's, which keeps it for
 * getReactApplicationContext().
 */
abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  var currentActivity: Activity? = null
  // Filled by the host with every registered module under its getName().
  val nativeModules = HashMap<String, NativeModule>()

  fun getNativeModule(moduleName: String): NativeModule? = nativeModules[moduleName]
}

interface Promise {
  fun resolve(value: Any?)
  fun reject(code: String, message: String?)
  fun reject(code: String, throwable: Throwable?)
}

interface ReadableMap {
  fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap {
  fun putString(key: String, value: String?)
  fun putBoolean(key: String, value: Boolean)
  fun putInt(key: String, value: Int)
}

interface ReadableArray {
  fun size(): Int
  fun getString(index: Int): String?
  fun toArrayList(): ArrayList<Any?>
}

interface WritableArray : ReadableArray {
  fun pushString(value: String?)
  fun pushMap(map: ReadableMap?)
}

class JavaOnlyMap : WritableMap {
  private val values = HashMap<String, Any?>()

  override fun putString(key: String, value: String?) { values[key] = value }
  override fun putBoolean(key: String, value: Boolean) { values[key] = value }
  override fun putInt(key: String, value: Int) { values[key] = value }
  override fun toHashMap() = HashMap(values)
}

class JavaOnlyArray : WritableArray {
  private val values = ArrayList<Any?>()

  override fun size() = values.size
  override fun getString(index: Int) = values[index] as String?
  override fun pushString(value: String?) { values.add(value) }
  override fun pushMap(map: ReadableMap?) { values.add(map) }
  override fun toArrayList() = ArrayList(values)
}

object Arguments {
  fun createMap(): WritableMap = JavaOnlyMap()
  fun createArray(): WritableArray = JavaOnlyArray()
}
