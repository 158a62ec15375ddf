package com.ralvora.app

import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // Set before super.onCreate so the first drawn frame uses AppTheme rather than a launch theme.
    setTheme(R.style.AppTheme)
    // Saved state is discarded so React Native does not restore views it cannot rebuild after
    // process death.
    super.onCreate(null)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate], wrapped by [ReactActivityDelegateWrapper].
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    // The wrapper lets Expo modules hook activity delegate callbacks around the default React
    // delegate.
    return ReactActivityDelegateWrapper(
        this,
        true,
        object : DefaultReactActivityDelegate(
            this,
            mainComponentName,
            DefaultNewArchitectureEntryPoint.fabricEnabled
        ){})
  }

  /**
   * Up to Android R, moves root activities to the background instead of finishing them.
   */
  override fun invokeDefaultOnBackPressed() {
      // Moving the task back keeps the React instance alive instead of destroying it on back.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
          if (!moveTaskToBack(false)) {
              // For non-root activities, use the default implementation to finish them.
              super.invokeDefaultOnBackPressed()
          }
          // Returns so the default handler is not run a second time after moving to back or
          // finishing.
          return
      }

      // Android S and later use the default back button implementation.
      super.invokeDefaultOnBackPressed()
  }
}
