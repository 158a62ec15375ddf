/*
 * Offers JavaScript one promise-based call that lists the activities shown in the launcher, each
 * with its label, package, system flag and icon. The package manager query is mapped to
 * label/package/system triples and sorted. The sorted triples are then turned into a bridge array
 * of maps, and each icon is rendered by drawableToDataUri into a PNG data URI. Any failure before
 * resolving rejects the promise with a single error code.
 */
package com.ralvora.app

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.Base64
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.ByteArrayOutputStream

class RalvoraInstalledAppsModule(
  private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = "RalvoraInstalledApps"

  @ReactMethod
  fun getInstalledApps(promise: Promise) {
    try {
      val pm = reactContext.packageManager
      val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
      // There is one entry per launcher activity, so a package with two launcher activities
      // appears twice.
      val apps = pm.queryIntentActivities(intent, 0).map { resolve ->
        val packageName = resolve.activityInfo.packageName
        val label = resolve.loadLabel(pm)?.toString().orEmpty()
        val isSystem = (resolve.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
        // A blank label falls back to the package name. The list is then ordered
        // case-insensitively by label, then by package, then by system flag (false first).
        Triple(label.ifBlank { packageName }, packageName, isSystem)
      }.sortedWith(
        compareBy<Triple<String, String, Boolean>> { it.first.lowercase() }
          .thenBy { it.second.lowercase() }
          .thenBy { it.third }
      )

      val packages = Arguments.createArray()
      apps.forEach { (label, packageName, isSystem) ->
        val item = Arguments.createMap()
        item.putString("label", label)
        // The same label is sent under both keys.
        item.putString("name", label)
        item.putString("packageName", packageName)
        item.putBoolean("system", isSystem)
        // An icon that can't be loaded or drawn becomes an empty string, so one bad icon doesn't
        // fail the whole list.
        val icon = runCatching {
          drawableToDataUri(pm.getApplicationIcon(packageName))
        }.getOrElse { "" }
        item.putString("icon", icon)
        packages.pushMap(item)
      }
      promise.resolve(packages)
    } catch (error: Throwable) {
      promise.reject("RALVORA_INSTALLED_APPS_ERROR", error)
    }
  }

  /**
   * Stretches any drawable to 96x96 on an ARGB bitmap and encodes it as lossless PNG (the quality
   * argument is ignored for PNG). The Base64 is written without line breaks so it fits in a single
   * data URI.
   */
  private fun drawableToDataUri(drawable: Drawable): String {
    val size = 96
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, size, size)
    drawable.draw(canvas)
    val output = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
    // The bitmap can be recycled here because its bytes are already in the output stream.
    bitmap.recycle()
    val base64 = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
    return "data:image/png;base64,$base64"
  }
}
