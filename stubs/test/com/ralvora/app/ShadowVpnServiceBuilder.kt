// Stand-in for Android's VPN system, which Robolectric lacks: a shadow of VpnService.Builder that
// keeps the configuration it is given, refuses apps that aren't installed as Android does, and
// establishes an interface backed by a real fd (/dev/null) once the app holds VPN consent.
package com.ralvora.app

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.File

@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
  @RealObject
  lateinit var builder: VpnService.Builder
  var session: String? = null
  var mtu = 0
  val addresses = ArrayList<String>()
  val routes = ArrayList<String>()
  val dnsServers = ArrayList<String>()
  val allowedApplications = ArrayList<String>()
  val disallowedApplications = ArrayList<String>()

  @Implementation
  protected fun setSession(session: String) = builder.also { this.session = session }

  @Implementation
  protected fun setMtu(mtu: Int) = builder.also { this.mtu = mtu }

  /**
   * Kept as given, unlike Android, which throws IllegalArgumentException on an invalid address.
   */
  @Implementation
  protected fun addAddress(address: String, prefixLength: Int) = builder.also { addresses.add("$address/$prefixLength") }

  @Implementation
  protected fun addRoute(address: String, prefixLength: Int) = builder.also { routes.add("$address/$prefixLength") }

  @Implementation
  protected fun addDnsServer(address: String) = builder.also { dnsServers.add(address) }

  @Implementation
  protected fun addAllowedApplication(packageName: String) = application(packageName, allowedApplications)

  @Implementation
  protected fun addDisallowedApplication(packageName: String) = application(packageName, disallowedApplications)

  private fun application(packageName: String, list: MutableList<String>): VpnService.Builder {
    // Throws PackageManager.NameNotFoundException for a package that isn't installed.
    RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(packageName, 0)
    list.add(packageName)
    return builder
  }

  @Implementation
  protected fun establish(): ParcelFileDescriptor? {
    if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) return null
    established = this
    return ParcelFileDescriptor.open(File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE)
  }

  companion object {
    // The service keeps its builder to itself, so the last established configuration is kept here.
    var established: ShadowVpnServiceBuilder? = null
  }
}
