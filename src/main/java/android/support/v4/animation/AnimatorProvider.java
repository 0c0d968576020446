package android.support.v4.animation;

import android.view.View;

/**
 * Builds the ValueAnimatorCompat animator for a platform level and clears a view's interpolator.
 */
interface AnimatorProvider
{
  /** Returns a new animator running from 0 to 1. */
  public abstract ValueAnimatorCompat emptyValueAnimator();

  /** Resets the interpolator of the view's animator. */
  public abstract void clearInterpolator(View view);
}
