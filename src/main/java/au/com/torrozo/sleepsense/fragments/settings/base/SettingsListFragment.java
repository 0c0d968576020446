/*
 * Shows a title and a vertical list of SettingsItem rows, and reports each tap back as the row's
 * title resource. A subclass calls configure in onCreate; onCreateView then inflates the
 * configured layout and binds the views. onViewCreated lets the base class set the title, then
 * builds a SettingsAdapter over the configured items and routes its clicks to onItemClicked, which
 * subclasses override. The adapter keeps the same list object, so later changes to that list reach
 * it without a notification.
 */
package au.com.torrozo.sleepsense.fragments.settings.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class SettingsListFragment extends BaseSettingsFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private List<SettingsItem> items;
    private int layoutResId;
    protected SettingsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // layoutResId is set only by configure, so configure must run before this point, normally
        // from the subclass's onCreate.
        View root = inflater.inflate(layoutResId, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // items comes from configure; a null list would fail in getItemCount once the adapter is
        // attached.
        adapter = new SettingsAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new SettingsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int titleResID) {
                onItemClicked(titleResID);
            }
        });
    }

    /**
     * Called for every tapped row; the default ignores it. Rows made from a plain string report 0.
     */
    protected void onItemClicked(int titleResId) {

    }

    public void configure(int titleResId, int layoutResId, List<SettingsItem> items) {
        this.titleResId = titleResId;
        this.layoutResId = layoutResId;
        this.items = items;
    }


    static class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {
        interface ItemClickListener {
            void onItemClick(int titleResId);
        }

        private List<SettingsItem> items;
        private ItemClickListener clickListener;

        static class SettingsViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public SettingsViewHolder(View itemView) {
                super(itemView);
                this.titleView = itemView.findViewById(R.id.textView);
            }
        }

        public SettingsAdapter(List<SettingsItem> items) {
            this.items = items;
        }

        // The view type is the layout resource to inflate
        @Override
        public SettingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new SettingsViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull final SettingsViewHolder holder, int position) {
            // Text set through the string constructor takes precedence; otherwise the title
            // resource is shown.
            final SettingsItem item = items.get(position);
            if (item.text != null) {
                holder.titleView.setText(item.text);
            } else {
                holder.titleView.setText(item.titleResId);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Reports the title resource, not the position, so subclasses identify
                        // rows by title. String rows report 0 because their titleResId is never
                        // set.
                        clickListener.onItemClick(item.titleResId);
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Returning a layout id as the view type lets onCreateViewHolder inflate it directly.
            // Both layouts must contain R.id.textView for SettingsViewHolder to find its title
            // view.
            return items.get(position).isVersion ? R.layout.settings_version : R.layout.item_settings;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
    }

    public static class SettingsItem {
        /**
         * Only one of titleResId and text is set, depending on the constructor; the unset one
         * keeps its default of 0 or null.
         */
        private int titleResId;
        private String text;
        private boolean isVersion;

        public SettingsItem(int titleResId) {
            this.titleResId = titleResId;
            this.isVersion = false;
        }

        public SettingsItem(String text, boolean isVersion) {
            this.text = text;
            this.isVersion = isVersion;
        }
    }
}
