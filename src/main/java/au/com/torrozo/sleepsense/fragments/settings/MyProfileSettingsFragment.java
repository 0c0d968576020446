/*
 * Lists the user's profile values (sleep target, weight, height, age and gender) in a
 * RecyclerView. A row tap is forwarded to the ProfileEditListener method chosen by the row's title
 * resource id. The adapter is built once in onCreate and attached to the list in onViewCreated. It
 * is refilled from UserProfile in every onResume, so values edited elsewhere appear on return.
 * Each row's title id is both its label and the key the click handler switches on. The first and
 * last rows get their own layouts, distinct from the middle rows.
 */
package au.com.torrozo.sleepsense.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.foreground.UserProfile;
import au.com.torrozo.sleepsense.fragments.settings.base.BaseSettingsFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyProfileSettingsFragment extends BaseSettingsFragment {

  public interface ProfileEditListener {
    void onEditSleepTarget();
    void onEditWeight();
    void onEditHeight();
    void onEditAge();
    void onEditGender();
  }

  /**
   * The adapter is created in onCreate, so it outlives view recreation and is reattached by each
   * onViewCreated.
   */
  private ProfileAdapter adapter;
  @BindView(R.id.recyclerView)
  protected RecyclerView mRecyclerView;

  private LinearLayoutManager layoutManager;
  private ProfileEditListener listener;

  /**
   * The listener is kept only in a field, so an instance the system recreates has none and row
   * taps are ignored.
   */
  public static MyProfileSettingsFragment newInstance(ProfileEditListener listener) {
    MyProfileSettingsFragment f = new MyProfileSettingsFragment();
    f.setListener(listener);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    adapter =
        new ProfileAdapter(new ProfileAdapter.ItemClickListener() {
          @Override
          public void onItemClick(int titleResId) {
            if (listener != null) {
              // The cases match the title ids used to build the rows in onResume. A title id with
              // no case is ignored.
              switch (titleResId) {
                case R.string.settings_profile_age:
                  listener.onEditAge();
                  break;
                case R.string.settings_profile_gender:
                  listener.onEditGender();
                  break;
                case R.string.settings_profile_height:
                  listener.onEditHeight();
                  break;
                case R.string.settings_profile_sleep_target:
                  listener.onEditSleepTarget();
                  break;
                case R.string.settings_profile_weight:
                  listener.onEditWeight();
                  break;
              }
            }
          }
        });
  }
  @Override
  public void onResume() {
    super.onResume();

    // The sleep target is always run through its format string. The other values fall back to "--"
    // when UserProfile returns null.
    String sleepTarget = getString(R.string.settings_my_profile_sleep_target_format, UserProfile.getInstance().getSleepTarget());
    Integer weight = UserProfile.getInstance().getWeightInKg();
    String weightStr = weight==null?"--":getString(R.string.settings_my_profile_weight_format, weight);
    Integer height = UserProfile.getInstance().getHeightInCm();
    String heightStr = height==null?"--":getString(R.string.settings_my_profile_height_format, height);
    String age = UserProfile.getInstance().getAge();
    String ageStr = age==null?"--":age;
    String gender = UserProfile.getInstance().getGender();
    String genderStr = gender==null?"--":gender;

    // The order in which rows are added sets their layouts: the sleep target gets the top layout
    // and gender the bottom one.
    ArrayList<ProfileItem> items = new ArrayList<>();
    items.add(new ProfileItem(R.string.settings_profile_sleep_target, sleepTarget));
    items.add(new ProfileItem(R.string.settings_profile_weight, weightStr));
    items.add(new ProfileItem(R.string.settings_profile_height, heightStr));
    items.add(new ProfileItem(R.string.settings_profile_age, ageStr));
    // capitalize upper-cases only the first character, so "female" becomes "Female" and "--" stays
    // as it is.
    items.add(new ProfileItem(R.string.settings_profile_gender, StringUtils.capitalize(genderStr)));

    // The new list replaces the old one and the whole list is redrawn.
    adapter.setItems(items);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_settings, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The layout is vertical and not reversed, so rows appear in the order they were added.
    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.setAdapter(adapter);
    mTitleTextView.setText(R.string.settings_profile_title);
  }


  public void setListener(ProfileEditListener listener) {
    this.listener = listener;
  }

  /**
   * A ProfileItem holds one row: its title string resource id and the text shown as its value.
   */
  private static class ProfileItem {
    int titleRes;
    String value;

    ProfileItem(int titleRes, String value) {
      this.titleRes = titleRes;
      this.value = value;
    }
  }

  private static class ProfileAdapter extends RecyclerView.Adapter {

    interface ItemClickListener {
      void onItemClick(int titleRes);
    }

    /**
     * The list starts empty, so getItemCount is 0 until the first onResume supplies items.
     */
    List<ProfileItem> items = new ArrayList<>();
    ItemClickListener listener;

    ProfileAdapter(ItemClickListener listener) {
      this.listener = listener;
    }
    /**
     * The given list is stored by reference, not copied, so later changes to it need another
     * notify to show.
     */
    public void setItems(List<ProfileItem> items) {
      this.items = items;
      notifyDataSetChanged();
    }

    // The view type is the layout resource for the item's position in the list
    @Override public int getItemViewType(int position) {
      // Position 0 is checked before the last position, so a one-item list uses the top layout.
      // With five items, row 0 is top, rows 1 to 3 are middle and row 4 is bottom.
      if (position == 0) {
        return R.layout.item_settings_my_profile_top;
      } else if (position == getItemCount() - 1) {
        return R.layout.item_settings_my_profile_bottom;
      }
      return R.layout.item_settings_my_profile_middle;
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int resId) {
      return createItemViewHolder(parent, resId);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int resId) {

      View v = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
      return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder only ever returns ItemViewHolder.
      bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
      final ProfileItem item = items.get(position);
      holder.titleView.setText(item.titleRes);
      holder.descView.setText(item.value);
      // A fresh listener is set on each bind, so a recycled row reports the title of the item it
      // now shows.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onItemClick(item.titleRes);
          }
        }
      });
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
      TextView titleView;
      TextView descView;

      public ItemViewHolder(View itemView) {
        super(itemView);
        // Every row layout needs titleTextView and descTextView; otherwise bindItemViewHolder throws
        // NullPointerException.
        titleView = itemView.findViewById(R.id.titleTextView);
        descView = itemView.findViewById(R.id.descTextView);
      }
    }
  }
}
