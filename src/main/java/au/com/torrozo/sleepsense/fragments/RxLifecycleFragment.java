package au.com.torrozo.sleepsense.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

// Fragment that publishes each of its lifecycle events to a subject for Rx lifecycle binding.
public class RxLifecycleFragment extends Fragment
    implements com.trello.rxlifecycle2.b_2<com.trello.rxlifecycle2.a.b_2> {
  private io.reactivex.j.a_2<com.trello.rxlifecycle2.a.b_2> lifecycleSubject =
      io.reactivex.j.a_2.h();

  /**
   * Built from lifecycleSubject, so it sees every event sent below.
   */
  @Override
  public <T> com.trello.rxlifecycle2.c_2<T> o() {
    return com.trello.rxlifecycle2.a.c_2.b(lifecycleSubject);
  }

  /**
   * Creation-side events are sent after super, so subscribers see a fragment already in that
   * state.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    lifecycleSubject.a_(com.trello.rxlifecycle2.a.b_2.ATTACH);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lifecycleSubject.a_(com.trello.rxlifecycle2.a.b_2.CREATE);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    lifecycleSubject.a_(com.trello.rxlifecycle2.a.b_2.CREATE_VIEW);
  }

  @Override public void onStart() {
    super.onStart();
    lifecycleSubject.a_(com.trello.rxlifecycle2.a.b_2.START);
  }

  @Override public void onResume() {
    super.onResume();
    lifecycleSubject.a_(com.trello.rxlifecycle2.a.b_2.RESUME);
  }

  @Override public void onPause() {
    super.onPause();
    lifecycleSubject.a_(com.trello.rxlifecycle2.a.b_2.PAUSE);
  }

  /**
   * Teardown-side events are sent before super, so subscribers can finish before the framework
   * tears down.
   */
  @Override public void onStop() {
    lifecycleSubject.a_(com.trello.rxlifecycle2.a.b_2.STOP);
    super.onStop();
  }

  @Override public void onDestroyView() {
    lifecycleSubject.a_(com.trello.rxlifecycle2.a.b_2.DESTROY_VIEW);
    super.onDestroyView();
  }

  @Override public void onDestroy() {
    lifecycleSubject.a_(com.trello.rxlifecycle2.a.b_2.DESTROY);
    super.onDestroy();
  }

  @Override public void onDetach() {
    lifecycleSubject.a_(com.trello.rxlifecycle2.a.b_2.DETACH);
    super.onDetach();
  }

  /**
   * Returns true only when e() reports more than zero, after calling c(); otherwise nothing is
   * called and false is returned.
   */
  public boolean popChildFragment() {
    boolean handled = false;
    if (getChildFragmentManager().e() > 0) {
      getChildFragmentManager().c();

      handled = true;
    }

    return handled;
  }
}
