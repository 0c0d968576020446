package android.support.v4.animation;

import android.annotation.TargetApi;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@TargetApi(9)
class e
  implements c_2
{
  @Override
  public g a()
  {
    return new a_2();
  }

  @Override
  public void a(View view)
  {
  }

  /** Animator driven by posting frames to a view every 16 ms. */
  private static class a_2
    implements g
  {
    private long e_3 = 200L;
    private float f = 0.0F;
    List<b_2> a = new ArrayList<>();
    private boolean g = false;
    private long d;
    private Runnable i = new Runnable()
    {
      @Override
      public void run()
      {
        // Fraction is elapsed drawing time over duration, e.g. 100 ms into 200 ms gives 0.5.
        float fraction = 1.0F * (a_2.this.d() - a_2.this.d) / a_2.this.e_3;
        // Clamp past the end, and jump to the end if the view was detached so frames stop.
        if ((fraction > 1.0F) || (a_2.this.c.getParent() == null))
          fraction = 1.0F;
        a_2.this.f = fraction;
        a_2.this.c();
        // Reposts itself every 16 ms until the fraction reaches 1, then notifies end listeners
        // once.
        if (a_2.this.f >= 1.0F)
          a_2.this.f();
        else
          a_2.this.c.postDelayed(a_2.this.i, 16L);
      }
    };
    private boolean h = false;
    View c;
    List<d> b = new ArrayList<>();

    public a_2()
    {
    }

    private long d()
    {
      return this.c.getDrawingTime();
    }

    /** Notifies the listeners that the animation ended. */
    private void f()
    {
      // Listeners are notified from last added to first.
      for (int i = this.a.size() - 1; i >= 0; i--)
        this.a.get(i).b(this);
    }

    /** Notifies the listeners that the animation started. */
    private void e()
    {
      for (int i = this.a.size() - 1; i >= 0; i--)
        this.a.get(i).a(this);
    }

    /** Notifies the update listeners of a new frame. */
    private void c()
    {
      for (int i = this.b.size() - 1; i >= 0; i--)
        this.b.get(i).a(this);
    }

    @Override
    public void a(View target)
    {
      this.c = target;
    }

    @Override
    public void a(d listener)
    {
      this.b.add(listener);
    }

    @Override
    public float b()
    {
      return this.f;
    }

    @Override
    public void a(long duration)
    {
      // Duration changes are ignored once the animation has started.
      if (!this.g)
        this.e_3 = duration;
    }

    @Override
    public void a()
    {
      // Starting is one-shot; later calls do nothing.
      if (!this.g)
      {
        this.g = true;
        e();
        this.f = 0.0F;
        // Start time uses the same view drawing clock as each frame.
        this.d = d();
        this.c.postDelayed(this.i, 16L);
      }
    }
  }
}
