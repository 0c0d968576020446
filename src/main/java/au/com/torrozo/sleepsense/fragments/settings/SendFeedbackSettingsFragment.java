/*
 * Lets the user type feedback and send it by email. On send, FeedbackMailer supplies an intent,
 * the typed text is added to it, and a chooser is started. The fragment then marks itself
 * finished, and the next onResume backs out of this screen. Cancel backs out directly, and the
 * base back button is hidden here.
 */
package au.com.torrozo.sleepsense.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.foreground.FeedbackMailer;
import au.com.torrozo.sleepsense.fragments.settings.base.BaseSettingsFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class SendFeedbackSettingsFragment extends BaseSettingsFragment {

  @BindView(R.id.editTextView) EditText body;

  /**
   * The flag is checked in onResume so that returning from the mail app leaves this screen.
   */
  private boolean finished = false; // set once the email chooser has been launched

  public static Fragment newInstance() {
    return new SendFeedbackSettingsFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_send_feedback, container, false);
    ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mBackButton.setVisibility(View.GONE);
    mTitleTextView.setText(R.string.send_feedback_button);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (finished) {
      // This closes the screen by simulating a back press rather than popping a back stack itself.
      getActivity().onBackPressed();
    }
  }

  @OnClick(R.id.send_feedback_button)
  void sendFeedback() {
    FeedbackMailer.prepareFeedbackIntent(getContext(), new FeedbackMailer.IntentListener() {
      @Override
      public void onIntentReady(Intent intent) {
        if(body.getText() != null) {
          // The Editable is stored as a CharSequence extra holding the text typed so far.
          intent.putExtra(Intent.EXTRA_TEXT, body.getText());
        }
        try {
          startActivity(Intent.createChooser(intent, "Sending email..."));
        } catch (Exception e) {
          e.printStackTrace();
        }
        // The flag is set even when startActivity threw, so the screen still closes on the next
        // resume.
        finished = true;
      }
    });
  }

  @OnClick(R.id.cancel_sending_feedback_action)
  void onCancelPressed() {
    getActivity().onBackPressed();
  }
}
