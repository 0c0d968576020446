/*
 * Shows recent log lines in a scrolling list. onCreateView inflates the layout and binds the
 * RecyclerView. It attaches a LogAdapter with a vertical LinearLayoutManager and a no-op item
 * animator, then hands the adapter the list from LogHelper.getRecentLogs. The adapter inflates one
 * item_log row per line through LogViewHolder, which binds its TextView and sets the text.
 * onDestroyView unbinds the views and clears the disposable container before calling the
 * superclass.
 */
package au.com.torrozo.sleepsense.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.animators.NoOpItemAnimator;
import au.com.torrozo.sleepsense.logging.LogHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class DebugFragment extends Fragment {
    /**
     * Created along with the fragment, so it outlives view recreation and receives a fresh list on
     * each onCreateView.
     */
    LogAdapter adapter = new LogAdapter();
    private CompositeDisposable disposables = new CompositeDisposable();
    private Unbinder unbinder;
    @BindView(R.id.debug_recycler_view_log)
    RecyclerView mLogRecyclerView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_debug, container, false);
        unbinder = ButterKnife.bind(this, v);
        // Binding must run first, or mLogRecyclerView is still null here.
        mLogRecyclerView.setAdapter(adapter);
        mLogRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLogRecyclerView.setItemAnimator(new NoOpItemAnimator());

        setLoading(false);

        // Read once here, and setLines is the only place the adapter's data changes.
        List<String> logLines = LogHelper.getRecentLogs();

        adapter.setLines(logLines);

        return v;
    }

    private void setLoading(boolean loading) {
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls mLogRecyclerView, and the same unbinder would throw if it were unbound a
        // second time.
        unbinder.unbind();
        disposables.clear();
        super.onDestroyView();
    }

    static class LogViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.log_text_view)
        TextView mDebugTextView;

        public LogViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setLogText(String logString) {
            mDebugTextView.setText(logString);
        }
    }

    static class LogAdapter extends RecyclerView.Adapter<LogViewHolder> {
        /**
         * Holds the caller's list as given. getItemCount and onBindViewHolder read it directly, so
         * setLines must run before the RecyclerView asks for items.
         */
        List<String> logLines;
        @Override
        public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_log, parent, false);
            return new LogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LogViewHolder holder, int position) {
            holder.setLogText(logLines.get(position));
        }

        @Override
        public int getItemCount() {
            return logLines.size();
        }

        public void setLines(List<String> lines) {
            this.logLines = lines;
            // Forces a full rebind because no per-item change ranges are known.
            notifyDataSetChanged();
        }
    }
}
