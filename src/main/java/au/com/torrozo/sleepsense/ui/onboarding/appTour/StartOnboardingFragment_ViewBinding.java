/*
 * Connects the two clickable views of StartOnboardingFragment's layout to its handler methods, and
 * undoes that on unbind. The constructor finds both views by id through Utils.findRequiredView,
 * which fails if either is missing. Each click goes through a DebouncingOnClickListener, which
 * drops rapid repeat clicks. unbind may run only once.
 */
package au.com.torrozo.sleepsense.ui.onboarding.appTour;

import android.view.View;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StartOnboardingFragment_ViewBinding implements Unbinder {
  private StartOnboardingFragment target;

  private View buyProductTextView;

  private View readyToStartButton;

  public StartOnboardingFragment_ViewBinding(final StartOnboardingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.app_tour_buy_product_text, "method 'onTvButtonClick'");
    buyProductTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTvButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ready_to_start_button, "method 'requestPermission'");
    readyToStartButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.requestPermission();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listeners drops their hold on target, so the old views no longer reference the
    // fragment.
    buyProductTextView.setOnClickListener(null);
    buyProductTextView = null;
    readyToStartButton.setOnClickListener(null);
    readyToStartButton = null;
  }
}
