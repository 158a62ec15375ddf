/*
 * Runs the per-app VPN. On a start intent it builds a TUN interface that routes all IPv4 traffic,
 * limits it to the chosen apps, writes a YAML config for the native SOCKS5 engine and hands the
 * engine the interface's file descriptor. The fields tunnel, vpnInterface and configFile hold the
 * live resources. stopTunnel releases all three together, and the start, stop, failure and destroy
 * paths call it. Progress is published as a running flag and an error string in shared
 * preferences, which the bridge module reads.
 */
package com.ralvora.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.os.ParcelFileDescriptor
import androidx.core.app.NotificationCompat
import java.io.File

class RalvoraVpnService : VpnService() {
  private var tunnel: HevSocks5Tunnel? = null
  private var vpnInterface: ParcelFileDescriptor? = null
  private var configFile: File? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    when (intent?.action) {
      ACTION_START -> startTunnel(intent)
      ACTION_STOP -> stopTunnel()
    }
    // START_STICKY lets the system recreate the service with a null intent, which matches neither
    // action and does nothing.
    return START_STICKY
  }

  private fun startTunnel(intent: Intent) {
    // Any previous tunnel is torn down first so only one engine and interface exist at a time; the
    // service itself keeps running.
    stopTunnel(stopService = false)
    // Clears the flag and the last error so status doesn't show the previous attempt's result.
    vpnPreferences().edit().putBoolean(RalvoraVpnModule.KEY_RUNNING, false).putString(RalvoraVpnModule.KEY_ERROR, "").apply()
    // This runs before validation because a service launched with startForegroundService must
    // promote itself promptly.
    startForeground(NOTIFICATION_ID, notification())

    val host = intent.getStringExtra(EXTRA_HOST).orEmpty()
    val port = intent.getIntExtra(EXTRA_PORT, 0)
    val username = intent.getStringExtra(EXTRA_USERNAME).orEmpty()
    val password = intent.getStringExtra(EXTRA_PASSWORD).orEmpty()
    val selectedPackages = intent.getStringArrayListExtra(EXTRA_PACKAGES).orEmpty()
    // A missing port extra reads as 0 and fails here too. stopSelf then leads to onDestroy, which
    // runs stopTunnel.
    if (host.isBlank() || port !in 1..65535) {
      setError("The proxy host or port is invalid.")
      stopSelf()
      return
    }

    try {
      val builder = Builder()
        .setSession("RalvoRa")
        .setMtu(1500)
        .addAddress(TUN_ADDRESS, 32)
        .addRoute("0.0.0.0", 0)
        .addDnsServer(MAPDNS_ADDRESS)

      // This app's own package and duplicates are removed, e.g. [own package, "a", "a"] leaves
      // ["a"]. Android rejects mixing allowed and disallowed apps, and both branches keep to one
      // list.
      selectedPackages
        .filter { it.isNotBlank() && it != packageName }
        .distinct()
        .let { packages ->
          if (packages.isEmpty()) {
            // With nothing selected, every app except this one goes through the VPN.
            builder.addDisallowedApplication(packageName)
          } else {
            // Packages that are not installed are skipped; if none is left, this app is still kept
            // out, since with no allowed app Android would route it too.
            var allowed = false
            packages.forEach {
              try {
                // addAllowedApplication throws for a package that isn't installed.
                builder.addAllowedApplication(it)
                allowed = true
              } catch (ignored: Exception) {
              }
            }
            if (!allowed) builder.addDisallowedApplication(packageName)
          }
        }

      // establish can return null. The result is stored before the check so that stopTunnel in the
      // catch closes whatever was opened.
      val descriptor = builder.establish()
      vpnInterface = descriptor
      if (descriptor == null) {
        throw IllegalStateException("Android did not establish the VPN interface")
      }

      // The file holds the proxy credentials; it is overwritten on each start and deleted by
      // stopTunnel.
      val file = File(filesDir, "ralvora-tunnel.yml")
      file.writeText(buildConfig(host, port, username, password))
      configFile = file

      // tunnel is assigned only after the engine returns true, so a failed start leaves it null.
      tunnel = HevSocks5Tunnel().also { engine ->
        if (!engine.TProxyStartService(file.absolutePath, descriptor.fd)) {
          throw IllegalStateException("The proxy tunnel engine did not start")
        }
      }
      // The running flag is set only once the engine reports that it started.
      vpnPreferences().edit().putBoolean(RalvoraVpnModule.KEY_RUNNING, true).apply()
    } catch (error: Throwable) {
      // Any failure records its message, then tears everything down and stops the service.
      setError(error.message ?: "The VPN tunnel could not start.")
      stopTunnel()
    }
  }

  private fun vpnPreferences(): SharedPreferences = getSharedPreferences(RalvoraVpnModule.PREFERENCES, Context.MODE_PRIVATE)

  /**
   * Records the message for status and marks the tunnel as not running.
   */
  private fun setError(message: String) {
    vpnPreferences()
      .edit()
      .putBoolean(RalvoraVpnModule.KEY_RUNNING, false)
      .putString(RalvoraVpnModule.KEY_ERROR, message)
      .apply()
  }

  private fun buildConfig(host: String, port: Int, username: String, password: String): String {
    // Single-quoted YAML scalars only escape the quote character itself.
    fun yamlEscape(value: String) = value.replace("'", "''")
    // Quoted values pass through yamlEscape, e.g. O'Neil becomes 'O''Neil'. trimIndent strips the
    // shared leading spaces, so the YAML nesting stays relative.
    return """
      tunnel:
        name: tun0
        mtu: 1500
        multi-queue: false
        ipv4: $TUN_ADDRESS
        ipv6: ''
        icmp: 'off'
      socks5:
        address: '${yamlEscape(host)}'
        port: $port
        udp: 'udp'
        username: '${yamlEscape(username)}'
        password: '${yamlEscape(password)}'
      mapdns:
        address: $MAPDNS_ADDRESS
        port: 53
        network: 100.64.0.0
        netmask: 255.192.0.0
        cache-size: 10000
      misc:
        log-level: warn
    """.trimIndent()
  }

  /**
   * Every step tolerates null fields, so repeated calls only rewrite the flag. Errors from the
   * native stop are swallowed so the interface and the file are still released.
   */
  private fun stopTunnel(stopService: Boolean = true) {
    vpnPreferences().edit().putBoolean(RalvoraVpnModule.KEY_RUNNING, false).apply()
    // The engine is stopped before the descriptor it uses is closed.
    runCatching { tunnel?.TProxyStopService() }
    tunnel = null
    vpnInterface?.close()
    vpnInterface = null
    configFile?.delete()
    configFile = null
    // startTunnel passes false so the foreground state and notification survive while it rebuilds.
    if (stopService) {
      stopForeground(STOP_FOREGROUND_REMOVE)
      stopSelf()
    }
  }

  private fun notification(): Notification {
    val manager = getSystemService(NotificationManager::class.java)
    // Notification channels exist only from Android O; creating one that already exists leaves it
    // in place.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(
        NotificationChannel(NOTIFICATION_CHANNEL, "RalvoRa VPN", NotificationManager.IMPORTANCE_LOW)
      )
    }
    // Tapping the notification opens this app's launch activity. FLAG_IMMUTABLE is required for
    // PendingIntents from Android S.
    val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
    val contentIntent = PendingIntent.getActivity(
      this,
      0,
      launchIntent,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    return NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
      .setSmallIcon(android.R.drawable.stat_sys_warning)
      .setContentTitle("RalvoRa connected")
      .setContentText("Selected apps are using your proxy")
      .setOngoing(true)
      .setContentIntent(contentIntent)
      .build()
  }

  /**
   * Releases the tunnel resources however the service ends, including after stopSelf.
   */
  override fun onDestroy() {
    stopTunnel()
    super.onDestroy()
  }

  override fun onBind(intent: Intent?): IBinder? = super.onBind(intent)

  /**
   * RalvoraVpnModule builds its intents with these action and extra keys.
   */
  companion object {
    const val ACTION_START = "com.ralvora.app.action.START_VPN"
    const val ACTION_STOP = "com.ralvora.app.action.STOP_VPN"
    const val EXTRA_HOST = "host"
    const val EXTRA_PORT = "port"
    const val EXTRA_USERNAME = "username"
    const val EXTRA_PASSWORD = "password"
    const val EXTRA_PACKAGES = "packages"
    private const val TUN_ADDRESS = "198.18.0.1"
    private const val MAPDNS_ADDRESS = "198.18.0.2"
    private const val NOTIFICATION_ID = 2401
    private const val NOTIFICATION_CHANNEL = "ralvora_vpn"
  }
}
