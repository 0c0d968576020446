/*
 * Attaches a debounced click listener to the continue button that calls the activity's
 * continueButtonClicked, and keeps the button so unbind can detach it. The activity has no bound
 * fields, so unbind clears only the target and the listener.
 */
package au.com.torrozo.sleepsense.activities;

import android.view.View;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SetupCompletedActivity_ViewBinding implements Unbinder {
  private SetupCompletedActivity target;

  private View continueButton;

  public SetupCompletedActivity_ViewBinding(final SetupCompletedActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_setup_completed_continue, "method 'continueButtonClicked'");
    continueButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.continueButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    continueButton.setOnClickListener(null);
    continueButton = null;
  }
}
