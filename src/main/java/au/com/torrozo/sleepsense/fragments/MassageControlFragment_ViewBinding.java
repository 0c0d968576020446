/*
 * Connects a MassageControlFragment to the views of its inflated layout through Butter Knife. The
 * constructor looks up each view by id and stores it in a fragment field or in one of three
 * four-element lists. It also sends clicks on seven views to the fragment's handler methods and
 * keeps those seven views in this object's fields. unbind undoes this once, clearing the
 * fragment's fields and detaching the seven listeners; a second call throws.
 */
package au.com.torrozo.sleepsense.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MassageControlFragment_ViewBinding implements Unbinder {
    /**
     * Bound fragment; unbind sets it to null and checks it to reject a repeated call.
     */
    private MassageControlFragment fragment;
    /**
     * These seven fields hold only the views given click listeners, so that unbind can detach
     * them.
     */
    private View timerButtonView;
    private View bodyMassageButtonView;
    private View actionTextView;
    private View headPlusButtonView;
    private View headMinusButtonView;
    private View footPlusButtonView;
    private View footMinusButtonView;

    /**
     * Every lookup throws if massageControlView lacks the id or, where a class is passed, the view
     * is of another type; the quoted text names the field or method in that error. Lookups run in
     * order, so a missing view stops binding with the earlier fragment fields already set.
     */
    public MassageControlFragment_ViewBinding(MassageControlFragment fragment, View massageControlView) {
        this.fragment = fragment;
        View buttonTimer = Utils.findRequiredView(massageControlView, R.id.massage_button_timer, "field 'mTimerButton' and method 'timerClicked'");
        fragment.mTimerButton = Utils.castView(buttonTimer, R.id.massage_button_timer, "field 'mTimerButton'", FrameLayout.class);
        timerButtonView = buttonTimer;
        // Clicks are debounced, so a rapid double tap on the timer runs timerClicked once rather
        // than twice.
        buttonTimer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.timerClicked();
            }
        });
        View buttonBody = Utils.findRequiredView(massageControlView, R.id.massage_button_whole_body, "field 'mBodyMassageButton' and method 'wholeBodyMassageClicked'");
        fragment.mBodyMassageButton = Utils.castView(buttonBody, R.id.massage_button_whole_body, "field 'mBodyMassageButton'", FrameLayout.class);
        bodyMassageButtonView = buttonBody;
        buttonBody.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.wholeBodyMassageClicked();
            }
        });
        fragment.mProgressImageView = Utils.findRequiredViewAsType(massageControlView, R.id.image_view_progress_icon, "field 'mProgressImageView'", ImageView.class);
        // No class is passed for the header and progress layouts, so these two are not
        // type-checked and any view type is accepted.
        fragment.mHeaderLayout = Utils.findRequiredView(massageControlView, R.id.controls_layout_header, "field 'mHeaderLayout'");
        fragment.mLayout = Utils.findRequiredView(massageControlView, R.id.progress_layout, "field 'mLayout'");
        fragment.mMessageTextView = Utils.findRequiredViewAsType(massageControlView, R.id.progress_layout_text_view_message, "field 'mMessageTextView'", TextView.class);
        fragment.titleTextView = Utils.findRequiredViewAsType(massageControlView, R.id.titleTextView, "field 'titleTextView'", TextView.class);
        // The action text is both stored on the fragment and clickable, unlike the message text
        // above, which is only stored.
        View textViewAction = Utils.findRequiredView(massageControlView, R.id.progress_layout_text_view_action, "field 'mActionTextView' and method 'progressAction'");
        fragment.mActionTextView = Utils.castView(textViewAction, R.id.progress_layout_text_view_action, "field 'mActionTextView'", TextView.class);
        this.actionTextView = textViewAction;
        textViewAction.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.progressAction();
            }
        });
        // The four head and foot buttons only get listeners here; the fragment receives the views
        // themselves through the list built at the end of the constructor.
        View massageButtonHeadPlus = Utils.findRequiredView(massageControlView, R.id.massage_button_head_plus, "method 'headPlusClicked'");
        headPlusButtonView = massageButtonHeadPlus;
        massageButtonHeadPlus.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.headPlusClicked();
            }
        });
        View massageButtonHeadMinus = Utils.findRequiredView(massageControlView, R.id.massage_button_head_minus, "method 'headMinusClicked'");
        headMinusButtonView = massageButtonHeadMinus;
        massageButtonHeadMinus.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.headMinusClicked();
            }
        });
        View massageButtonFootPlus = Utils.findRequiredView(massageControlView, R.id.massage_button_foot_plus, "method 'footPlusClicked'");
        footPlusButtonView = massageButtonFootPlus;
        massageButtonFootPlus.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.footPlusClicked();
            }
        });
        View massageButtonFootMinus = Utils.findRequiredView(massageControlView, R.id.massage_button_foot_minus, "method 'footMinusClicked'");
        footMinusButtonView = massageButtonFootMinus;
        massageButtonFootMinus.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.footMinusClicked();
            }
        });
        // The same four ids are looked up again, this time cast to RelativeLayout, so these
        // buttons must be RelativeLayouts in the layout. The list order is head minus, head plus,
        // foot minus, foot plus, which differs from the order the listeners were attached above:
        // index 1 is head plus and index 2 is foot minus.
        fragment.massageButtonHeadAndFootList = Utils.listOf(Utils.findRequiredViewAsType(massageControlView, R.id.massage_button_head_minus, "field 'massageButtonHeadAndFootList'", RelativeLayout.class), Utils.findRequiredViewAsType(massageControlView, R.id.massage_button_head_plus, "field 'massageButtonHeadAndFootList'", RelativeLayout.class), Utils.findRequiredViewAsType(massageControlView, R.id.massage_button_foot_minus, "field 'massageButtonHeadAndFootList'", RelativeLayout.class), Utils.findRequiredViewAsType(massageControlView, R.id.massage_button_foot_plus, "field 'massageButtonHeadAndFootList'", RelativeLayout.class));
        // The intensity views are listed off, low, medium, high, so index 0 is off and index 3 is
        // high; their types are not checked.
        fragment.mIntensityTextViews = Utils.listOf(Utils.findRequiredView(massageControlView, R.id.massage_text_view_full_off, "field 'mIntensityTextViews'"), Utils.findRequiredView(massageControlView, R.id.massage_text_view_full_low, "field 'mIntensityTextViews'"), Utils.findRequiredView(massageControlView, R.id.massage_text_view_full_medium, "field 'mIntensityTextViews'"), Utils.findRequiredView(massageControlView, R.id.massage_text_view_full_high, "field 'mIntensityTextViews'"));
        // The time views follow their ids in the order off, 10, 20, 30 minutes, so index 2 is the
        // 20 minute view.
        fragment.mTimeTextViews = Utils.listOf(Utils.findRequiredView(massageControlView, R.id.massage_text_view_off, "field 'mTimeTextViews'"), Utils.findRequiredView(massageControlView, R.id.massage_text_view_10_min, "field 'mTimeTextViews'"), Utils.findRequiredView(massageControlView, R.id.massage_text_view_20_min, "field 'mTimeTextViews'"), Utils.findRequiredView(massageControlView, R.id.massage_text_view_30_min, "field 'mTimeTextViews'"));
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        MassageControlFragment target = this.fragment;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared before any other step, so if a later step threw, a second
        // unbind would still be rejected rather than repeat the work.
        this.fragment = null;
        target.mTimerButton = null;
        target.mBodyMassageButton = null;
        target.mProgressImageView = null;
        target.mHeaderLayout = null;
        target.mLayout = null;
        target.mMessageTextView = null;
        target.titleTextView = null;
        target.mActionTextView = null;
        // Clearing the list fields only drops the fragment's hold on the head and foot views;
        // their listeners are detached through the separate fields below.
        target.massageButtonHeadAndFootList = null;
        target.mIntensityTextViews = null;
        target.mTimeTextViews = null;
        // Detaching each listener removes the views' hold on the fragment, which every anonymous
        // listener keeps, so the views no longer keep it reachable.
        this.timerButtonView.setOnClickListener(null);
        this.timerButtonView = null;
        this.bodyMassageButtonView.setOnClickListener(null);
        this.bodyMassageButtonView = null;
        this.actionTextView.setOnClickListener(null);
        this.actionTextView = null;
        this.headPlusButtonView.setOnClickListener(null);
        this.headPlusButtonView = null;
        this.headMinusButtonView.setOnClickListener(null);
        this.headMinusButtonView = null;
        this.footPlusButtonView.setOnClickListener(null);
        this.footPlusButtonView = null;
        this.footMinusButtonView.setOnClickListener(null);
        this.footMinusButtonView = null;
    }
}
