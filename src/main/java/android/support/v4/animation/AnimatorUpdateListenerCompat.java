package android.support.v4.animation;

/**
 * Listener notified on every frame of a ValueAnimatorCompat animation.
 */
public interface AnimatorUpdateListenerCompat
{
  /** Called with the animator on each frame. */
  public abstract void onAnimationUpdate(ValueAnimatorCompat animator);
}
