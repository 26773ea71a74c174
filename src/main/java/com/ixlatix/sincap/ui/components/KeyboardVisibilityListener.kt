package com.ixlatix.sincap.ui.components

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

/*
  Name: KeyboardVisibilityListener  
  Description: Composable that listens for keyboard visibility changes and calls the provided lambda  
  @param onKeyboardVisibilityChanged Lambda to be invoked when keyboard visibility changes  
*/
@Composable
fun KeyboardVisibilityListener(
  onKeyboardVisibilityChanged: (Boolean) -> Unit
) {
  val context = LocalContext.current
  // If the context is not an Activity, rootView stays null and the listener never reports
  // anything.
  val activity = context as? Activity // find host activity
  val rootView = activity?.window?.decorView?.findViewById<View>(android.R.id.content)

  // Keyed on Unit, so the listener is registered once and removed only when this leaves
  // composition.
  DisposableEffect(Unit) {
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
      val rect = Rect()
      rootView?.getWindowVisibleDisplayFrame(rect)
      val screenHeight = rootView?.height ?: 0
      val keypadHeight = screenHeight - rect.bottom
      // For example, a 2000 px root with the frame bottom at 1500 gives 500 > 300, so it counts as
      // open.
      val visible = keypadHeight > screenHeight * 0.15 // true if keyboard open
      // Called on every layout pass, not only when visibility flips.
      onKeyboardVisibilityChanged(visible)
    }
    rootView?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
    onDispose {
      rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(listener) // cleanup
    }
  }
}
