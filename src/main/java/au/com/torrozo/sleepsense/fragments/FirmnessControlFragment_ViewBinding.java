/*
 * Wires a FirmnessControlFragment to its layout: two FirmnessControlView instances, left and right
 * side labels, firmness readouts, a choose-side panel, a header, and a progress layout with
 * message and action text. Three of these views also get debounced click listeners that call
 * setLeftSideActive, setRightSideActive and progressAction on the fragment. unbind nulls all
 * thirteen fields and detaches the three listeners, and may run only once per binding.
 */
package au.com.torrozo.sleepsense.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.widgets.FirmnessControlView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FirmnessControlFragment_ViewBinding implements Unbinder {
  private FirmnessControlFragment target;

  /**
   * These three hold the clickable views separately because unbind clears the fragment's fields
   * before removing the listeners, and it needs references that survive that step.
   */
  private View leftTextView;

  private View rightTextView;

  private View actionTextView;

  /**
   * target is final because the anonymous click listeners capture it. Each listener calls the
   * fragment directly, so clicks after unbind are stopped only by removing the listeners.
   */
  public FirmnessControlFragment_ViewBinding(final FirmnessControlFragment target, View source) {
    this.target = target;

    target.mFirmnessControlLeftView = Utils.findRequiredViewAsType(source, R.id.firmness_control_firmness_control_left, "field 'mFirmnessControlLeftView'", FirmnessControlView.class);
    target.mFirmnessControlRightView = Utils.findRequiredViewAsType(source, R.id.firmness_control_firmness_control_right, "field 'mFirmnessControlRightView'", FirmnessControlView.class);
    View view;
    // Lookup and type check are split so the same view both fills mLeftTextView and receives the
    // click handler. A view at this id that is not a TextView throws from castView.
    view = Utils.findRequiredView(source, R.id.firmness_control_text_view_left, "field 'mLeftTextView' and method 'setLeftSideActive'");
    target.mLeftTextView = Utils.castView(view, R.id.firmness_control_text_view_left, "field 'mLeftTextView'", TextView.class);
    leftTextView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLeftSideActive();
      }
    });
    view = Utils.findRequiredView(source, R.id.firmness_control_text_view_right, "field 'mRightTextView' and method 'setRightSideActive'");
    target.mRightTextView = Utils.castView(view, R.id.firmness_control_text_view_right, "field 'mRightTextView'", TextView.class);
    rightTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setRightSideActive();
      }
    });
    target.mFirmnessLeftTextView = Utils.findRequiredViewAsType(source, R.id.firmness_control_text_view_firmness_left, "field 'mFirmnessLeftTextView'", TextView.class);
    target.mFirmnessRightTextView = Utils.findRequiredViewAsType(source, R.id.firmness_control_text_view_firmness_right, "field 'mFirmnessRightTextView'", TextView.class);
    // Bound as a plain View, so any view type at this id is accepted.
    target.mChooseSideLayout = Utils.findRequiredView(source, R.id.firmness_control_layout_choose_side, "field 'mChooseSideLayout'");
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'mTitleTextView'", TextView.class);
    target.mProgressImageView = Utils.findRequiredViewAsType(source, R.id.image_view_progress_icon, "field 'mProgressImageView'", ImageView.class);
    // Typed as ViewGroup, so the header id must name a layout container, not a single widget.
    target.mHeaderLayout = Utils.findRequiredViewAsType(source, R.id.controls_layout_header, "field 'mHeaderLayout'", ViewGroup.class);
    target.mLayout = Utils.findRequiredView(source, R.id.progress_layout, "field 'mLayout'");
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.progress_layout_text_view_message, "field 'mMessageTextView'", TextView.class);
    // The action label's click always goes to progressAction, whatever message is currently shown.
    view = Utils.findRequiredView(source, R.id.progress_layout_text_view_action, "field 'mActionTextView' and method 'progressAction'");
    target.mActionTextView = Utils.castView(view, R.id.progress_layout_text_view_action, "field 'mActionTextView'", TextView.class);
    actionTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.progressAction();
      }
    });
  }

  @Override
  public void unbind() {
    FirmnessControlFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target here marks the binding as spent, and the check above turns a repeat unbind
    // into an IllegalStateException.
    this.target = null;

    target.mFirmnessControlLeftView = null;
    target.mFirmnessControlRightView = null;
    target.mLeftTextView = null;
    target.mRightTextView = null;
    target.mFirmnessLeftTextView = null;
    target.mFirmnessRightTextView = null;
    target.mChooseSideLayout = null;
    target.mTitleTextView = null;
    target.mProgressImageView = null;
    target.mHeaderLayout = null;
    target.mLayout = null;
    target.mMessageTextView = null;
    target.mActionTextView = null;

    // The listeners are removed, not just the references dropped, because the views may outlive
    // this binding and would otherwise still call the fragment.
    leftTextView.setOnClickListener(null);
    leftTextView = null;
    rightTextView.setOnClickListener(null);
    rightTextView = null;
    actionTextView.setOnClickListener(null);
    actionTextView = null;
  }
}
