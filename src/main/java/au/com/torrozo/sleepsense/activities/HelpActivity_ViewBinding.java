/*
 * Assigns the help screen's web view and heading text view directly to the activity's fields, and
 * unbind clears those fields once.
 */
package au.com.torrozo.sleepsense.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HelpActivity_ViewBinding
  implements Unbinder
{
  private HelpActivity target;

  public HelpActivity_ViewBinding(HelpActivity target, View source)
  {
    this.target = target;
    // findRequiredViewAsType fails if the id is missing or the view is not of the given class, so
    // both fields end up non-null.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.help_web_view, "field 'mWebView'", WebView.class);
    target.mHeadingTextView = Utils.findRequiredViewAsType(source, R.id.help_text_view_heading, "field 'mHeadingTextView'", TextView.class);
  }

  @Override
  public void unbind()
  {
    HelpActivity activity = this.target;
    if (activity == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    activity.mWebView = null;
    activity.mHeadingTextView = null;
  }
}
