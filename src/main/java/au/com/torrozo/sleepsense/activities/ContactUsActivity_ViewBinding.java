/*
 * Wires three views of the contact-us layout to handler methods on the activity: the constructor
 * looks up each view by id under the source view, keeps it in a field, and attaches a click
 * listener that calls the matching handler. unbind may run only once, and it detaches those
 * listeners.
 */
package au.com.torrozo.sleepsense.activities;

import android.view.View;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ContactUsActivity_ViewBinding
  implements Unbinder
{
  private ContactUsActivity target;
  private View emailUsButton;
  private View callUsButton;
  private View facebookImageView;

  public ContactUsActivity_ViewBinding(final ContactUsActivity target, View source)
  {
    this.target = target;
    View view = Utils.findRequiredView(source, R.id.contact_us_button_email_us, "method 'onClickEmailUs'");
    this.emailUsButton = view;
    // The listener captures the constructor's target parameter, not the field, so it keeps the
    // activity reachable until unbind removes it; the debouncing base ignores a tap that arrives
    // before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.onClickEmailUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_us_button_call_us, "method 'onClickCallUs'");
    this.callUsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.onClickCallUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_us_image_view_facebook, "method 'onClickFacebook'");
    this.facebookImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clicked)
      {
        target.onClickFacebook();
      }
    });
  }

  @Override
  public void unbind()
  {
    if (this.target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    this.emailUsButton.setOnClickListener(null);
    this.emailUsButton = null;
    this.callUsButton.setOnClickListener(null);
    this.callUsButton = null;
    this.facebookImageView.setOnClickListener(null);
    this.facebookImageView = null;
  }
}
