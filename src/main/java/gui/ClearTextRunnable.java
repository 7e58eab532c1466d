/*
 * Runnable that empties a text view's text when run, and does nothing if no view was given.
 */
package gui;

import android.widget.TextView;

class ClearTextRunnable implements Runnable {
  final FadeOutListener listener;
  private final TextView view;

  ClearTextRunnable(FadeOutListener listener, TextView view) {
    this.listener = listener;
    this.view = view;
  }

  @Override
  public void run() {
    if (view != null) {
      view.setText("");
    }
  }
  
}
