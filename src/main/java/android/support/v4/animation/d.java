package android.support.v4.animation;

/**
 * Listener notified on every frame of a g animation.
 */
public interface d
{
  /** Called with the animator on each frame. */
  public abstract void a(g animator);
}
