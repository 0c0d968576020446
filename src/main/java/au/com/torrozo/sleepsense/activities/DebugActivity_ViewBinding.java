/*
 * Connects the debug screen's three buttons to the activity: each button id is resolved under the
 * source view, stored in a field, and given a click listener that calls one activity method.
 * unbind reverses this once, and calling it again throws.
 */
package au.com.torrozo.sleepsense.activities;

import android.view.View;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DebugActivity_ViewBinding
  implements Unbinder
{
  private DebugActivity target;
  private View generateFakeDataButton;
  private View runBatchAnalysisButton;
  private View emailSleepDataButton;

  public DebugActivity_ViewBinding(final DebugActivity target, View source)
  {
    this.target = target;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // bound method in that failure message.
    View view = Utils.findRequiredView(source, R.id.debug_button_generate_fake_data, "method 'generateFakeData'");
    this.generateFakeDataButton = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.generateFakeData();
      }
    });
    view = Utils.findRequiredView(source, R.id.debug_button_re_run_batch_analysis, "method 'runBatchAnalysis'");
    this.runBatchAnalysisButton = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.runBatchAnalysis();
      }
    });
    view = Utils.findRequiredView(source, R.id.debug_button_email_sleep_data, "method 'uploadSleepData'");
    this.emailSleepDataButton = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.uploadSleepData();
      }
    });
  }

  @Override
  public void unbind()
  {
    if (this.target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Removing each listener is what releases the activity, because the anonymous listeners hold
    // the constructor's target rather than this field.
    this.generateFakeDataButton.setOnClickListener(null);
    this.generateFakeDataButton = null;
    this.runBatchAnalysisButton.setOnClickListener(null);
    this.runBatchAnalysisButton = null;
    this.emailSleepDataButton.setOnClickListener(null);
    this.emailSleepDataButton = null;
  }
}
