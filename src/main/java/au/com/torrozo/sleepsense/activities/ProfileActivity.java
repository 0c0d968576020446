/*
 * Profile editor that loads gender, age and e-mail from UserProfile, lets three buttons pick the
 * gender, and writes all three back on save. The chosen gender lives in a field until saved, while
 * the text fields are read and trimmed only at save time.
 */
package au.com.torrozo.sleepsense.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.utils.EmailUtils;
import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Edits the gender, age and e-mail address kept in the user profile.
 */
public class ProfileActivity extends BaseActivity {

    @BindView(R.id.profile_button_male) Button mMaleButton;
    @BindView(R.id.profile_button_female) Button mFemaleButton;
    @BindView(R.id.profile_button_unspecified) Button mUnspecifiedButton;
    @BindView(R.id.profile_edit_text_age) EditText mAgeEditText;
    @BindView(R.id.profile_edit_text_email_address) EditText mEmailAddressEditText;

    /** "male", "female" or null when unspecified, as the profile keeps it. */
    private String gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        UserProfile profile = UserProfile.getInstance();
        selectGender(profile.getGender());
        mAgeEditText.setText(profile.getAge());
        mEmailAddressEditText.setText(profile.getEmail());
    }

    /**
     * Keeps the field and the three button states together; a value other than male, female or
     * null leaves no button selected.
     */
    private void selectGender(String gender) {
        this.gender = gender;
        mMaleButton.setSelected("male".equals(gender));
        mFemaleButton.setSelected("female".equals(gender));
        mUnspecifiedButton.setSelected(gender == null);
    }

    void onClickMale() {
        selectGender("male");
    }

    void onClickFemale() {
        selectGender("female");
    }

    void onClickUnspecified() {
        selectGender(null);
    }

    /**
     * Saves unless an e-mail address is given that is not valid.
     */
    void onClickSaveProfile() {
        String age = mAgeEditText.getText().toString().trim();
        String email = mEmailAddressEditText.getText().toString().trim();
        // An empty address is allowed and clears the stored one; only a non-empty address must
        // pass EmailUtils.isValidEmail, and a failed check keeps the screen open with nothing
        // saved.
        if (!email.isEmpty() && !EmailUtils.isValidEmail(email)) {
            Toast.makeText(this, R.string.profile_invalid_email, Toast.LENGTH_SHORT).show();
        } else {
            UserProfile profile = UserProfile.getInstance();
            profile.setGender(gender);
            // Blank fields are stored as null, e.g. an age of only spaces trims to empty and is
            // saved as null.
            profile.setAge(age.isEmpty() ? null : age);
            profile.setEmail(email.isEmpty() ? null : email);
            Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_SHORT).show();
            // The screen closes only after a successful save.
            finish();
        }
    }
}
