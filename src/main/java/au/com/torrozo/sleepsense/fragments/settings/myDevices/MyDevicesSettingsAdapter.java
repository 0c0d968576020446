/*
 * Shows a list of DeviceItem rows in one of three layouts, with the layout id also used as the
 * view type. getItemViewType picks the reset, connected or disconnected layout, and
 * onCreateViewHolder inflates that id directly. onBindViewHolder fills shared views, then only the
 * views of the chosen layout. Button clicks pass the item's getTypeRes to an OnActionListener.
 */
package au.com.torrozo.sleepsense.fragments.settings.myDevices;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

class MyDevicesSettingsAdapter extends RecyclerView.Adapter<MyDevicesSettingsAdapter.ViewHolder> {

    private Context context;
    private List<DeviceItem> items;
    private OnActionListener listener;

    MyDevicesSettingsAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    void setItems(List<DeviceItem> devices) {
        // Keeps the given list itself rather than a copy, and redraws every row.
        this.items = devices;
        notifyDataSetChanged();
    }

    // The layout resource id doubles as the view type.
    @Override
    public int getItemViewType(int position) {
        final DeviceItem item = items.get(position);
        // The reset check must come first. A ResetButtonItem has a null lastSeen, so it would
        // otherwise get the disconnected layout.
        return item instanceof ResetButtonItem ? R.layout.device_reset_button :
                item.isConnected() ? R.layout.item_devices_connected : R.layout.item_devices_disconnected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id, as returned by getItemViewType.
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(viewType, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        final DeviceItem item = items.get(position);

        if(holder.titleTextView != null) {
            holder.titleTextView.setText(item.getTypeRes());
        }
        // The button is bound in every layout, so it needs no null check.
        holder.button.setText(item.getActionLabel(context));
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // Sends R.string.settings_reset_all_devices_button for the reset row, and the
                    // device type's name resource for the others.
                    listener.onActionClick(item.getTypeRes());
                }
            }
        });

        if(viewType == R.layout.item_devices_connected) {
            if(holder.signalStrengthTextView != null) {
                holder.signalStrengthTextView.setText(item.getSignalLabel());
            }
            if(holder.lastSeenTextView != null) {
                holder.lastSeenTextView.setText(item.getLastSeenLabel());
            }
            if(holder.progressIndicator != null) {
                // The indicator's background must be an AnimationDrawable, or the cast throws.
                if (item.isSearching()) {
                    holder.progressIndicator.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) holder.progressIndicator.getBackground()).start();
                } else {
                    holder.progressIndicator.setVisibility(View.INVISIBLE);
                    ((AnimationDrawable) holder.progressIndicator.getBackground()).stop();
                }
            }
        }

        // Reset rows match neither layout check, so only the title and button are set for them.
        if(viewType == R.layout.item_devices_disconnected) {
            if(holder.descTextView != null) {
                holder.descTextView.setText(item.getDescriptionRes());
            }
        }
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @Nullable
        @BindView(R.id.titleTextView)
        TextView titleTextView;

        @Nullable
        @BindView(R.id.descTextView)
        TextView descTextView;

        @Nullable
        @BindView(R.id.signalStrengthTextView)
        TextView signalStrengthTextView;

        @Nullable
        @BindView(R.id.lastSeenTextView)
        TextView lastSeenTextView;

        @BindView(R.id.progressIndicator)
        @Nullable ImageView progressIndicator;

        @BindView(R.id.button) Button button;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives the clicked row's getTypeRes value.
     */
    interface OnActionListener {
        void onActionClick(int typeRes);
    }
}
