/*
 * Animation listener that, when a fade-out ends, posts a ClearTextRunnable through a new Handler
 * so the faded label's text is emptied afterwards.
 */
package gui;

import android.os.Handler;
import android.view.animation.Animation;
import android.widget.TextView;

class FadeOutListener implements Animation.AnimationListener {
  private final TextView view;

  FadeOutListener(TextView view) {
    this.view = view;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    new Handler().post(new ClearTextRunnable(this, view));
  }

  @Override
  public void onAnimationRepeat(Animation animation) {}

  @Override
  public void onAnimationStart(Animation animation) {}
}
