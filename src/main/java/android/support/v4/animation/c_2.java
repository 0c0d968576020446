package android.support.v4.animation;

import android.view.View;

/**
 * Builds the g animator for a platform level and clears a view's interpolator.
 */
interface c_2
{
  /** Returns a new animator running from 0 to 1. */
  public abstract g a();

  /** Resets the interpolator of the view's animator. */
  public abstract void a(View view);
}
