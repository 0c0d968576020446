/*
 * Connects a LiveFeedbackFragment to the views of its inflated layout through Butter Knife. The
 * constructor looks up the graph and the start, stop and help views by id, stores the graph and
 * the two buttons in the fragment's fields, and sends each of the three views' clicks to the
 * matching fragment method. The three clicked views are also kept here so that unbind can later
 * detach their listeners and clear the fragment's fields.
 */
package au.com.torrozo.sleepsense.fragments;

import android.view.View;
import android.widget.Button;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.widgets.LiveFeedbackGraph;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LiveFeedbackFragment_ViewBinding implements Unbinder {
    /**
     * Bound fragment; unbind sets it to null and then uses that null to reject a second call.
     */
    private LiveFeedbackFragment fragment;
    private View startButtonView;
    private View stopButtonView;
    private View helpImageView;

    /**
     * Each lookup throws if liveFeedbackView lacks the id or, where a class is given, the view has
     * another type. The quoted text names the field or method in that error, so a layout missing
     * one of these ids fails here rather than later.
     */
    public LiveFeedbackFragment_ViewBinding(LiveFeedbackFragment fragment, View liveFeedbackView) {
        this.fragment = fragment;
        fragment.mLiveFeedbackGraph = Utils.findRequiredViewAsType(liveFeedbackView, R.id.live_feedback_graph, "field 'mLiveFeedbackGraph'", LiveFeedbackGraph.class);
        View buttonStart = Utils.findRequiredView(liveFeedbackView, R.id.live_feedback_button_start, "field 'mStartButton' and method 'onClickStart'");
        fragment.mStartButton = Utils.castView(buttonStart, R.id.live_feedback_button_start, "field 'mStartButton'", Button.class);
        startButtonView = buttonStart;
        // The debouncing listener drops a click that follows another in quick succession, so a
        // fast double tap calls onClickStart once.
        buttonStart.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onClickStart();
            }
        });
        View buttonStop = Utils.findRequiredView(liveFeedbackView, R.id.live_feedback_button_stop, "field 'mStopButton' and method 'onClickStop'");
        fragment.mStopButton = Utils.castView(buttonStop, R.id.live_feedback_button_stop, "field 'mStopButton'", Button.class);
        stopButtonView = buttonStop;
        buttonStop.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onClickStop();
            }
        });
        View imageViewHelp = Utils.findRequiredView(liveFeedbackView, R.id.live_feedback_image_view_help, "method 'onClickHelp'");
        helpImageView = imageViewHelp;
        imageViewHelp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onClickHelp();
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        LiveFeedbackFragment target = this.fragment;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;
        target.mLiveFeedbackGraph = null;
        target.mStartButton = null;
        target.mStopButton = null;
        // Detaching matters because each anonymous listener holds the fragment it was bound to, so
        // leaving it set would keep the fragment reachable from its views.
        this.startButtonView.setOnClickListener(null);
        this.startButtonView = null;
        this.stopButtonView.setOnClickListener(null);
        this.stopButtonView = null;
        this.helpImageView.setOnClickListener(null);
        this.helpImageView = null;
    }
}
