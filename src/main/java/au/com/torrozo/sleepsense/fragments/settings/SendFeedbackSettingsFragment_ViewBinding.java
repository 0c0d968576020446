/*
 * Binds the feedback text field and connects the send and cancel buttons to sendFeedback and
 * onCancelPressed, on top of the shared views bound by the base binding. unbind nulls the field
 * and removes both click listeners, then calls the base unbind. A second unbind throws.
 */
package au.com.torrozo.sleepsense.fragments.settings;

import android.view.View;
import android.widget.EditText;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.fragments.settings.base.BaseSettingsFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SendFeedbackSettingsFragment_ViewBinding extends BaseSettingsFragment_ViewBinding {
  private SendFeedbackSettingsFragment target;

  private View sendView;

  private View cancelView;

  public SendFeedbackSettingsFragment_ViewBinding(final SendFeedbackSettingsFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // This throws at bind time if editTextView is missing or is not an EditText.
    target.body = Utils.findRequiredViewAsType(source, R.id.editTextView, "field 'body'", EditText.class);
    view = Utils.findRequiredView(source, R.id.send_feedback_button, "method 'sendFeedback'");
    sendView = view;
    // The listener is debounced, so a quick double tap on send starts one mail chooser rather than
    // two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_sending_feedback_action, "method 'onCancelPressed'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelPressed();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local before the field is cleared, so the fragment's body can
    // still be nulled afterwards.
    SendFeedbackSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.body = null;

    // Each listener is removed before its view reference is dropped, so the buttons no longer call
    // into the fragment.
    sendView.setOnClickListener(null);
    sendView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    super.unbind();
  }
}
