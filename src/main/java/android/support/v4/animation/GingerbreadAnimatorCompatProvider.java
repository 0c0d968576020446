/*
 * Supplies a fallback animator that needs no platform animation classes: it reposts a runnable on
 * the target view every 16 ms and derives the fraction from the view's drawing time. start records
 * the start time, notifies the start listeners and schedules the first frame. Each frame updates
 * the fraction, notifies the update listeners, and then either reposts itself or notifies the end
 * listeners once the fraction reaches 1. setTarget must come before start, because getTime and the
 * posting both read the target.
 */
package android.support.v4.animation;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class GingerbreadAnimatorCompatProvider
  implements AnimatorProvider
{
  @Override
  public ValueAnimatorCompat emptyValueAnimator()
  {
    return new GingerbreadFloatValueAnimator();
  }

  @Override
  public void clearInterpolator(View view)
  {
  }

  /** Animator driven by posting frames to a view every 16 ms. */
  private static class GingerbreadFloatValueAnimator
    implements ValueAnimatorCompat
  {
    private long duration = 200L;
    private float fraction = 0.0F;
    List<AnimatorListenerCompat> listeners = new ArrayList<>();
    private boolean started = false;
    private long startTime;
    /**
     * Each frame computes the fraction as elapsed drawing time over duration. For example, 50 ms
     * into the default 200 ms gives 0.25, while 240 ms gives 1.2, which is clamped to 1, so the
     * end is dispatched and nothing is reposted. A view with no parent also jumps straight to 1,
     * so the loop ends instead of posting again.
     */
    private Runnable loopRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        float fraction = 1.0F * (GingerbreadFloatValueAnimator.this.getTime() - GingerbreadFloatValueAnimator.this.startTime) / GingerbreadFloatValueAnimator.this.duration;
        if ((fraction > 1.0F) || (GingerbreadFloatValueAnimator.this.target.getParent() == null))
          fraction = 1.0F;
        GingerbreadFloatValueAnimator.this.fraction = fraction;
        GingerbreadFloatValueAnimator.this.dispatchUpdate();
        if (GingerbreadFloatValueAnimator.this.fraction >= 1.0F)
          GingerbreadFloatValueAnimator.this.dispatchEnd();
        else
          GingerbreadFloatValueAnimator.this.target.postDelayed(GingerbreadFloatValueAnimator.this.loopRunnable, 16L);
      }
    };
    private boolean ended = false;
    View target;
    List<AnimatorUpdateListenerCompat> updateListeners = new ArrayList<>();

    public GingerbreadFloatValueAnimator()
    {
    }

    private long getTime()
    {
      return this.target.getDrawingTime();
    }

    /** Notifies the listeners that the animation ended. */
    private void dispatchEnd()
    {
      // Listeners are called from the last added to the first.
      for (int i = this.listeners.size() - 1; i >= 0; i--)
        this.listeners.get(i).onAnimationEnd(this);
    }

    /** Notifies the listeners that the animation started. */
    private void dispatchStart()
    {
      for (int i = this.listeners.size() - 1; i >= 0; i--)
        this.listeners.get(i).onAnimationStart(this);
    }

    /** Notifies the update listeners of a new frame. */
    private void dispatchUpdate()
    {
      for (int i = this.updateListeners.size() - 1; i >= 0; i--)
        this.updateListeners.get(i).onAnimationUpdate(this);
    }

    @Override
    public void setTarget(View target)
    {
      this.target = target;
    }

    @Override
    public void addUpdateListener(AnimatorUpdateListenerCompat listener)
    {
      this.updateListeners.add(listener);
    }

    @Override
    public float getAnimatedFraction()
    {
      return this.fraction;
    }

    @Override
    public void setDuration(long duration)
    {
      // Changes after start are ignored, so the running frame math keeps one duration throughout.
      if (!this.started)
        this.duration = duration;
    }

    @Override
    public void start()
    {
      // A second start call does nothing, so the animator runs only once.
      if (!this.started)
      {
        this.started = true;
        dispatchStart();
        this.fraction = 0.0F;
        this.startTime = getTime();
        this.target.postDelayed(this.loopRunnable, 16L);
      }
    }
  }
}
