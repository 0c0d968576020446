package au.com.torrozo.sleepsense.animators;

import android.support.v7.widget.RecyclerView;

/** Item animator that runs no animations. */
public class NoOpItemAnimator extends RecyclerView.e
{
  @Override
  public void a()
  {
  }

  /**
   * Every hook here returns false or does nothing, so item changes show without animation.
   */
  @Override
  public boolean a(RecyclerView.w holder, RecyclerView.e.c_2 preInfo, RecyclerView.e.c_2 postInfo)
  {
    return false;
  }

  @Override
  public boolean a(RecyclerView.w oldHolder, RecyclerView.w newHolder, RecyclerView.e.c_2 preInfo, RecyclerView.e.c_2 postInfo)
  {
    return false;
  }

  /**
   * Always reports false; no state is kept.
   */
  @Override
  public boolean b()
  {
    return false;
  }

  @Override
  public boolean b(RecyclerView.w holder, RecyclerView.e.c_2 preInfo, RecyclerView.e.c_2 postInfo)
  {
    return false;
  }

  @Override
  public boolean c(RecyclerView.w holder, RecyclerView.e.c_2 preInfo, RecyclerView.e.c_2 postInfo)
  {
    return false;
  }

  @Override
  public void d()
  {
  }

  @Override
  public void d(RecyclerView.w holder)
  {
  }
}
