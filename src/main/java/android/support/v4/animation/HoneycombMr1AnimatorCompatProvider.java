/*
 * Builds the animator on a platform ValueAnimator running from 0 to 1, wrapped so that callers see
 * only ValueAnimatorCompat. It also resets a view's ViewPropertyAnimator interpolator to the
 * platform default.
 */
package android.support.v4.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
class HoneycombMr1AnimatorCompatProvider
  implements AnimatorProvider
{
  private TimeInterpolator defaultInterpolator;

  @Override
  public ValueAnimatorCompat emptyValueAnimator()
  {
    return new HoneycombValueAnimatorCompat(ValueAnimator.ofFloat(0.0F, 1.0F));
  }

  @Override
  public void clearInterpolator(View view)
  {
    // The default interpolator is read once from a throwaway ValueAnimator and reused for every
    // later view.
    if (this.defaultInterpolator == null)
      this.defaultInterpolator = new ValueAnimator().getInterpolator();
    view.animate().setInterpolator(this.defaultInterpolator);
  }

  /** Animator backed by a platform animator. */
  static class HoneycombValueAnimatorCompat
    implements ValueAnimatorCompat
  {
    final Animator wrapped;

    public HoneycombValueAnimatorCompat(Animator animator)
    {
      this.wrapped = animator;
    }

    @Override
    public void setTarget(View target)
    {
      this.wrapped.setTarget(target);
    }

    @Override
    public void addUpdateListener(final AnimatorUpdateListenerCompat listener)
    {
      // Only a ValueAnimator reports frames; with any other Animator, the listener is not
      // registered. The adapter passes this wrapper rather than the platform animator, so
      // listeners work with the compat type.
      if ((this.wrapped instanceof ValueAnimator))
        ((ValueAnimator)this.wrapped).addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
          @Override
          public void onAnimationUpdate(ValueAnimator animator)
          {
            listener.onAnimationUpdate(HoneycombValueAnimatorCompat.this);
          }
        });
    }

    @Override
    public float getAnimatedFraction()
    {
      // The cast relies on the wrapped animator being a ValueAnimator, as emptyValueAnimator
      // builds it.
      return ((ValueAnimator)this.wrapped).getAnimatedFraction();
    }

    @Override
    public void setDuration(long duration)
    {
      this.wrapped.setDuration(duration);
    }

    @Override
    public void start()
    {
      this.wrapped.start();
    }
  }
}
