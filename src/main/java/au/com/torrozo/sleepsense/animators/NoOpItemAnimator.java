package au.com.torrozo.sleepsense.animators;

import android.support.v7.widget.RecyclerView;

/** Item animator that runs no animations. */
public class NoOpItemAnimator extends RecyclerView.ItemAnimator
{
  @Override
  public void runPendingAnimations()
  {
  }

  /**
   * Every hook here returns false or does nothing, so item changes show without animation. Each
   * hook still reports its holders finished, so the list can release and recycle them.
   */
  @Override
  public boolean animateDisappearance(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo)
  {
    dispatchAnimationFinished(holder);
    return false;
  }

  @Override
  public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo)
  {
    dispatchAnimationFinished(oldHolder);
    if (newHolder != oldHolder)
      dispatchAnimationFinished(newHolder);
    return false;
  }

  /**
   * Always reports false; no state is kept.
   */
  @Override
  public boolean isRunning()
  {
    return false;
  }

  @Override
  public boolean animateAppearance(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo)
  {
    dispatchAnimationFinished(holder);
    return false;
  }

  @Override
  public boolean animatePersistence(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo)
  {
    dispatchAnimationFinished(holder);
    return false;
  }

  @Override
  public void endAnimations()
  {
  }

  @Override
  public void endAnimation(RecyclerView.ViewHolder holder)
  {
  }
}
