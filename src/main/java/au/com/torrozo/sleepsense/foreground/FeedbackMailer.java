/*
 * Builds an e-mail send intent with the support address and subject from string resources, and
 * hands it to the listener before returning. Nothing is launched here; the caller decides how to
 * start the intent.
 */
package au.com.torrozo.sleepsense.foreground;

import android.content.Context;
import android.content.Intent;

import au.com.torrozo.sleepsense.R;

/**
 * Prepares the e-mail that carries the user's feedback to support.
 */
public class FeedbackMailer {

    public interface IntentListener {
        void onIntentReady(Intent intent);
    }

    public static void prepareFeedbackIntent(Context context, IntentListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type of an e-mail message, so apps that handle mail can take the intent.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.feedback_email_address)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject));
        listener.onIntentReady(intent);
    }
}
