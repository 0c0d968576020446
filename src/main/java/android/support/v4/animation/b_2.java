package android.support.v4.animation;

/**
 * Listener notified when a g animation starts and when it ends.
 */
public interface b_2
{
  /** Called when the animation starts. */
  public abstract void a(g animator);

  /** Called when the animation ends. */
  public abstract void b(g animator);
}
