/*
 * A support-library fragment that feeds every lifecycle callback into one BehaviorSubject, so Rx
 * streams can be bound to end at the matching or a chosen lifecycle event. The creation-side
 * callbacks call super first and then emit. Stop, destroy-view, destroy and detach emit first and
 * then call super, so bound streams see the event before the superclass teardown runs. Subclasses
 * also get a helper that pops the child fragment back stack.
 */
package au.com.torrozo.sleepsense.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

// Fragment that publishes each of its lifecycle events to a subject for Rx lifecycle binding.
public class RxLifecycleFragment extends Fragment
    implements LifecycleProvider<FragmentEvent> {
  /**
   * A BehaviorSubject hands its latest event to each new subscriber, so a stream bound partway
   * through the lifecycle still learns the current phase.
   */
  private BehaviorSubject<FragmentEvent> lifecycleSubject =
      BehaviorSubject.create();

  @Override
  public <T> LifecycleTransformer<T> bindToLifecycle() {
    // The stream ends at the event that mirrors the latest one. For example, a stream bound after
    // RESUME completes on PAUSE.
    return RxLifecycleAndroid.bindFragment(lifecycleSubject);
  }

  @Override
  public Observable<FragmentEvent> lifecycle() {
    // hide() exposes the events as read-only, so callers cannot push events of their own.
    return lifecycleSubject.hide();
  }

  @Override
  public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
    return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    lifecycleSubject.onNext(FragmentEvent.ATTACH);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lifecycleSubject.onNext(FragmentEvent.CREATE);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
  }

  @Override public void onStart() {
    super.onStart();
    lifecycleSubject.onNext(FragmentEvent.START);
  }

  @Override public void onResume() {
    super.onResume();
    lifecycleSubject.onNext(FragmentEvent.RESUME);
  }

  @Override public void onPause() {
    super.onPause();
    lifecycleSubject.onNext(FragmentEvent.PAUSE);
  }

  @Override public void onStop() {
    // This emits before super so bound streams end while the fragment is still started.
    lifecycleSubject.onNext(FragmentEvent.STOP);
    super.onStop();
  }

  @Override public void onDestroyView() {
    lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
    super.onDestroyView();
  }

  @Override public void onDestroy() {
    lifecycleSubject.onNext(FragmentEvent.DESTROY);
    super.onDestroy();
  }

  @Override public void onDetach() {
    lifecycleSubject.onNext(FragmentEvent.DETACH);
    super.onDetach();
  }

  /**
   * Returns true only when the child back stack has entries, after popping one; otherwise nothing
   * is popped and false is returned.
   */
  public boolean popChildFragment() {
    boolean handled = false;
    if (getChildFragmentManager().getBackStackEntryCount() > 0) {
      // popBackStack is asynchronous: the entry is removed when the manager next runs pending
      // operations, but the pop already counts as handled.
      getChildFragmentManager().popBackStack();

      handled = true;
    }

    return handled;
  }
}
