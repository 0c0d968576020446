/*
 * Shows a help page in a WebView under a heading. The caller passes string resource ids, not text,
 * through newIntent, and onCreate resolves them.
 */
package au.com.torrozo.sleepsense.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * A help web page under its heading, both given as string resources.
 */
public class HelpActivity extends BaseActivity {

    private static final String EXTRA_URL = "url_res_id";
    private static final String EXTRA_TITLE = "title_res_id";

    @BindView(R.id.help_web_view) WebView mWebView;
    @BindView(R.id.help_text_view_heading) TextView mHeadingTextView;

    /**
     * Both values are resource ids; the url id must name a string that holds the page address.
     */
    public static Intent newIntent(Context context, int urlResId, int titleResId) {
        return new Intent(context, HelpActivity.class).putExtra(EXTRA_URL, urlResId).putExtra(EXTRA_TITLE, titleResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);
        // Both extras default to 0, which names no resource, so this activity expects to be
        // started through newIntent.
        mHeadingTextView.setText(getIntent().getIntExtra(EXTRA_TITLE, 0));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(getString(getIntent().getIntExtra(EXTRA_URL, 0)));
    }
}
