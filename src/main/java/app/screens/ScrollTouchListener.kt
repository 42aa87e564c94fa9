/*
 * Touch listener that stops the hotel screen's scroll view from intercepting events while actions
 * 0 or 2 arrive, and lets it intercept again on action 1. Actions 0 and 2 return false so the
 * touched view still handles them; every other action is consumed.
 */
package app.screens

import android.view.MotionEvent
import android.view.View

internal class ScrollTouchListener(private val fragment: HotelFragment) : View.OnTouchListener {
  override fun onTouch(v: View?, event: MotionEvent): Boolean {
    when (event.action) {
      0, 2 -> {
        fragment.content?.scrollView?.requestDisallowInterceptTouchEvent(true)
        return false
      }
      1 -> {
        fragment.content?.scrollView?.requestDisallowInterceptTouchEvent(false)
      }
    }
    return true
  }
}
