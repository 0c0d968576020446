package android.support.v4.animation;

/**
 * Listener notified when a ValueAnimatorCompat animation starts and when it ends.
 */
public interface AnimatorListenerCompat
{
  /** Called when the animation starts. */
  public abstract void onAnimationStart(ValueAnimatorCompat animator);

  /** Called when the animation ends. */
  public abstract void onAnimationEnd(ValueAnimatorCompat animator);
}
