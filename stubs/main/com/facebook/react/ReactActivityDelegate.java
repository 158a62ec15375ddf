// Stand-in for React Native's ReactActivityDelegate and the host behind it (no registry serves a React
// Native that runs on the JVM). On create it does React Native's part: it makes the
// ReactApplicationContext, asks the application's host for its packages and registers their native
// modules, which callers then reach by name, as JavaScript does.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;
  private ReactApplicationContext mReactContext;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  public ReactApplicationContext getCurrentReactContext() {
    return mReactContext;
  }

  public void onCreate(Bundle savedInstanceState) {
    ReactNativeHost host = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    // Built synchronously in onCreate, unlike React Native, where the context arrives later and
    // may be null at first.
    mReactContext = new ReactApplicationContext(mActivity.getApplication());
    mReactContext.setCurrentActivity(mActivity);
    for (ReactPackage reactPackage : host.getPackages()) {
      for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
        mReactContext.getNativeModules().put(module.getName(), module);
      }
    }
  }

  public void onDestroy() {
    if (mReactContext != null) {
      mReactContext.setCurrentActivity(null);
    }
  }
}
