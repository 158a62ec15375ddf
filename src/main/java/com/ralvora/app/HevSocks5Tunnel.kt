/*
 * Binds four native tunnel-engine calls and loads the hev-socks5-tunnel library when the class is
 * first used.
 */
package com.ralvora.app

class HevSocks5Tunnel {
  external fun TProxyStartService(configPath: String, tunFd: Int): Boolean
  external fun TProxyStopService(): Boolean
  external fun TProxyGetStats(): LongArray
  external fun TProxyIsRunning(): Boolean

  companion object {
    init {
      System.loadLibrary("hev-socks5-tunnel")
    }
  }
}
