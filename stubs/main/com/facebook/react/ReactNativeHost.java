// Stand-in for React Native's ReactNativeHost (no registry serves a React Native that runs on the
// JVM): the application's list of packages, read by the stand-in ReactActivityDelegate.
package com.facebook.react;

import android.app.Application;
import java.util.List;

public abstract class ReactNativeHost {
  protected ReactNativeHost(Application application) {}

  protected abstract List<ReactPackage> getPackages();
}
