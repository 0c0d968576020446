package android.support.v4.animation;

import android.view.View;

/**
 * Animator abstraction with separate implementations for older and newer platform levels.
 */
public interface g
{
  /** Starts the animation. */
  public abstract void a();

  /** Sets the duration in milliseconds. */
  public abstract void a(long duration);

  /** Sets the view whose drawing time and frames drive the animation. */
  public abstract void a(View target);

  /** Adds a listener notified on every frame. */
  public abstract void a(d listener);

  /** Returns the current fraction of the animation. */
  public abstract float b();
}
