/*
 * Binds ProfileActivity's gender buttons and text fields to views in a source layout, and sends
 * clicks on four buttons to the activity's handlers. The constructor keeps each clicked view in a
 * private field so unbind can detach its listener later. unbind nulls the activity's fields,
 * removes all four listeners and may run only once.
 */
package au.com.torrozo.sleepsense.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  private View maleButton;
  private View femaleButton;
  private View unspecifiedButton;
  private View saveProfileButton;

  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    // The view is first fetched without a type, so the same reference can be cast into the field
    // and also receive the click listener. The lookup throws if the id is absent or the view is
    // not a Button.
    target.mMaleButton = Utils.castView(view = Utils.findRequiredView(source, R.id.profile_button_male, "field 'mMaleButton' and method 'onClickMale'"), R.id.profile_button_male, "field 'mMaleButton'", Button.class);
    maleButton = view;
    // A debouncing listener ignores further clicks until a re-enable task posted to the view has
    // run, so a fast double tap reaches onClickMale only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMale();
      }
    });
    target.mFemaleButton = Utils.castView(view = Utils.findRequiredView(source, R.id.profile_button_female, "field 'mFemaleButton' and method 'onClickFemale'"), R.id.profile_button_female, "field 'mFemaleButton'", Button.class);
    femaleButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFemale();
      }
    });
    target.mUnspecifiedButton = Utils.castView(view = Utils.findRequiredView(source, R.id.profile_button_unspecified, "field 'mUnspecifiedButton' and method 'onClickUnspecified'"), R.id.profile_button_unspecified, "field 'mUnspecifiedButton'", Button.class);
    unspecifiedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUnspecified();
      }
    });
    target.mAgeEditText = Utils.findRequiredViewAsType(source, R.id.profile_edit_text_age, "field 'mAgeEditText'", EditText.class);
    target.mEmailAddressEditText = Utils.findRequiredViewAsType(source, R.id.profile_edit_text_email_address, "field 'mEmailAddressEditText'", EditText.class);
    // The save button has no field on the activity, so this private reference is the only one
    // unbind can use to remove its listener.
    view = Utils.findRequiredView(source, R.id.profile_button_save_profile, "method 'onClickSaveProfile'");
    saveProfileButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSaveProfile();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are cleared first, and then the listeners are removed, so the views no
    // longer hold the anonymous listeners that reference the activity.
    target.mMaleButton = null;
    target.mFemaleButton = null;
    target.mUnspecifiedButton = null;
    target.mAgeEditText = null;
    target.mEmailAddressEditText = null;

    maleButton.setOnClickListener(null);
    maleButton = null;
    femaleButton.setOnClickListener(null);
    femaleButton = null;
    unspecifiedButton.setOnClickListener(null);
    unspecifiedButton = null;
    saveProfileButton.setOnClickListener(null);
    saveProfileButton = null;
  }
}
