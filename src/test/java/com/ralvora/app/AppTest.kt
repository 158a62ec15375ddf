package com.ralvora.app

import com.facebook.react.bridge.Promise
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** Starts MainActivity from the launcher intent, as Android does. */
fun launch(): ActivityController<MainActivity> {
  val app = RuntimeEnvironment.getApplication()
  // The !! fails the test when the manifest declares no launcher activity for this package.
  val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
  // Fails if the launcher entry points to an activity other than MainActivity.
  assertEquals(MainActivity::class.java.name, intent.component!!.className)
  // setup() runs create, start and resume, so the delegate has registered the modules on return.
  return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/** Reaches a bridge module by name, as JavaScript does. */
@Suppress("UNCHECKED_CAST")
fun <T> MainActivity.module(name: String): T =
  reactActivityDelegate.currentReactContext!!.getNativeModule(name) as T

/** Keeps what a bridge method settles its promise with. */
class TestPromise : Promise {
  /**
   * Stays null after a reject, so a test can tell a resolve from a rejection.
   */
  var value: Any? = null
  var code: String? = null

  override fun resolve(value: Any?) { this.value = value }
  /**
   * Only the code is kept, so tests compare error codes and never messages.
   */
  override fun reject(code: String, message: String?) { this.code = code }
  override fun reject(code: String, throwable: Throwable?) { this.code = code }
}
