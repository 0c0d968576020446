package android.support.v4.animation;

import android.view.View;

/**
 * Animator abstraction with separate implementations for older and newer platform levels.
 */
public interface ValueAnimatorCompat
{
  /** Starts the animation. */
  public abstract void start();

  /** Sets the duration in milliseconds. */
  public abstract void setDuration(long duration);

  /** Sets the view whose drawing time and frames drive the animation. */
  public abstract void setTarget(View target);

  /** Adds a listener notified on every frame. */
  public abstract void addUpdateListener(AnimatorUpdateListenerCompat listener);

  /** Returns the current fraction of the animation. */
  public abstract float getAnimatedFraction();
}
