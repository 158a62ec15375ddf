/*
 * Stand-in for the hev-socks5-tunnel engine (outside code that no registry serves). It exports the
 * four JNI functions that HevSocks5Tunnel declares: start checks that the config file can be read and
 * that the tun fd is open, then marks the engine running; stop clears that. It forwards no traffic, so
 * its counters stay at zero.
 */
#include <fcntl.h>
#include <jni.h>
#include <stdio.h>

static jboolean running = JNI_FALSE;
/* tx packets, tx bytes, rx packets, rx bytes */
static jlong stats[4];

JNIEXPORT jboolean JNICALL
Java_com_ralvora_app_HevSocks5Tunnel_TProxyStartService(JNIEnv *env, jobject self, jstring config_path, jint tun_fd)
{
  const char *path = (*env)->GetStringUTFChars(env, config_path, NULL);
  FILE *config = fopen(path, "r");
  (*env)->ReleaseStringUTFChars(env, config_path, path);
  if (config == NULL)
    return JNI_FALSE;
  fclose(config);
  if (fcntl(tun_fd, F_GETFD) == -1)
    return JNI_FALSE;
  running = JNI_TRUE;
  return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_ralvora_app_HevSocks5Tunnel_TProxyStopService(JNIEnv *env, jobject self)
{
  running = JNI_FALSE;
  return JNI_TRUE;
}

JNIEXPORT jlongArray JNICALL
Java_com_ralvora_app_HevSocks5Tunnel_TProxyGetStats(JNIEnv *env, jobject self)
{
  jlongArray result = (*env)->NewLongArray(env, 4);
  (*env)->SetLongArrayRegion(env, result, 0, 4, stats);
  return result;
}

JNIEXPORT jboolean JNICALL
Java_com_ralvora_app_HevSocks5Tunnel_TProxyIsRunning(JNIEnv *env, jobject self)
{
  return running;
}
