/*
 * Three contact actions, each handing off to another app through an intent: an e-mail prepared by
 * FeedbackMailer and offered in a chooser, the dialler with the support number filled in, and a
 * viewer for the page address held in resources.
 */
package au.com.torrozo.sleepsense.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.foreground.FeedbackMailer;
import butterknife.ButterKnife;

/**
 * Ways to reach support: e-mail, a phone call and the Facebook page.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ButterKnife.bind(this);
    }

    /**
     * The intent arrives through a listener, so the chooser opens only once FeedbackMailer calls
     * back.
     */
    void onClickEmailUs() {
        FeedbackMailer.prepareFeedbackIntent(this, new FeedbackMailer.IntentListener() {
            @Override
            public void onIntentReady(Intent intent) {
                startActivity(Intent.createChooser(intent, getString(R.string.contact_us_email_chooser)));
            }
        });
    }

    void onClickCallUs() {
        // ACTION_DIAL only fills in the number; the user still places the call, so no call
        // permission is involved.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_us_number))));
    }

    void onClickFacebook() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url))));
    }
}
