package android.support.v4.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.View;

@TargetApi(12)
class f
  implements c_2
{
  private TimeInterpolator a;

  @Override
  public g a()
  {
    // Animating 0 to 1 makes the animated fraction the progress value.
    return new a_2(ValueAnimator.ofFloat(0.0F, 1.0F));
  }

  @Override
  public void a(View view)
  {
    // The default interpolator is fetched once and reused for every view.
    if (this.a == null)
      this.a = new ValueAnimator().getInterpolator();
    view.animate().setInterpolator(this.a);
  }

  /** Animator backed by a platform animator. */
  static class a_2
    implements g
  {
    final Animator a;

    public a_2(Animator animator)
    {
      this.a = animator;
    }

    @Override
    public void a(View target)
    {
      this.a.setTarget(target);
    }

    @Override
    public void a(final d listener)
    {
      // Update listeners attach only to a ValueAnimator; other animators ignore the listener.
      if ((this.a instanceof ValueAnimator))
        ((ValueAnimator)this.a).addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
          @Override
          public void onAnimationUpdate(ValueAnimator animator)
          {
            listener.a(a_2.this);
          }
        });
    }

    @Override
    public float b()
    {
      // Requires a ValueAnimator, as built by the factory above.
      return ((ValueAnimator)this.a).getAnimatedFraction();
    }

    @Override
    public void a(long duration)
    {
      this.a.setDuration(duration);
    }

    @Override
    public void a()
    {
      this.a.start();
    }
  }
}
