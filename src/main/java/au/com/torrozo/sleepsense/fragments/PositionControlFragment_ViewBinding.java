/*
 * Connects a PositionControlFragment to the views of its inflated layout using Butter Knife
 * helpers, and later disconnects it. The constructor looks up each required view by resource id
 * and stores it in the fragment's fields. It also attaches debounced click listeners that forward
 * to the fragment's progressAction, onClick and onHelpClicked methods. Views that carry listeners
 * are kept in this object's own fields so unbind can detach them. unbind may run only once per
 * binding; it clears the fragment's view fields and removes every listener the constructor set.
 */
package au.com.torrozo.sleepsense.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.ui.views.SSBedBaseImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PositionControlFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks this binding as already
   * cleared.
   */
  private PositionControlFragment target;
  /**
   * Each of these fields holds a view that was given a click listener, kept only so unbind can
   * remove that listener.
   */
  private View viewProgressAction;
  private View viewRest;
  private View viewRecline;
  private View viewRelax;
  private View viewRecover;
  private View viewHelpIcon;

  public PositionControlFragment_ViewBinding(PositionControlFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the quoted field if the id is absent from source or
    // the view is not of the requested class, so a layout mismatch fails at bind time rather than
    // as a later null.
    target.mHeadPositionUpButton = Utils.findRequiredViewAsType(source, R.id.position_button_head_position_up, "field 'mHeadPositionUpButton'", SSBedBaseImageButton.class);
    target.mHeadPositionDownButton = Utils.findRequiredViewAsType(source, R.id.position_button_head_position_down, "field 'mHeadPositionDownButton'", SSBedBaseImageButton.class);
    target.mFootPositionUpButton = Utils.findRequiredViewAsType(source, R.id.position_button_foot_position_up, "field 'mFootPositionUpButton'", SSBedBaseImageButton.class);
    target.mFootPositionDownButton = Utils.findRequiredViewAsType(source, R.id.position_button_foot_position_down, "field 'mFootPositionDownButton'", SSBedBaseImageButton.class);
    target.mProgressImageView = Utils.findRequiredViewAsType(source, R.id.image_view_progress_icon, "field 'mProgressImageView'", ImageView.class);
    target.mHeaderLayout = Utils.findRequiredView(source, R.id.controls_layout_header, "field 'mHeaderLayout'");
    target.mLayout = Utils.findRequiredView(source, R.id.progress_layout, "field 'mLayout'");
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.progress_layout_text_view_message, "field 'mMessageTextView'", TextView.class);
    // This view is both a field and a click target: it is found once as a plain View and cast to
    // TextView for the field, while the uncast reference gets the listener.
    view = Utils.findRequiredView(source, R.id.progress_layout_text_view_action, "field 'mActionTextView' and method 'progressAction'");
    target.mActionTextView = Utils.castView(view, R.id.progress_layout_text_view_action, "field 'mActionTextView'", TextView.class);
    viewProgressAction = view;
    // The debouncing listener drops a click that arrives while an earlier click is still being
    // handled, so rapid taps reach progressAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.progressAction();
      }
    });
    // All four position buttons share onClick, which receives the clicked view so the fragment can
    // tell them apart.
    view = Utils.findRequiredView(source, R.id.position_button_rest, "method 'onClick'");
    viewRest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.position_button_recline, "method 'onClick'");
    viewRecline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.position_button_relax, "method 'onClick'");
    viewRelax = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.position_button_recover, "method 'onClick'");
    viewRecover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_help_icon, "method 'onHelpClicked'");
    viewHelpIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHelpClicked();
      }
    });
    // The four position button ids are looked up again here, this time as Button, so they can be
    // grouped; index 0 is rest and index 3 is recover.
    target.mPositionButtons = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.position_button_rest, "field 'mPositionButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.position_button_recline, "field 'mPositionButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.position_button_relax, "field 'mPositionButtons'", Button.class), 
        Utils.findRequiredViewAsType(source, R.id.position_button_recover, "field 'mPositionButtons'", Button.class));
  }

  @Override
  public void unbind() {
    PositionControlFragment target = this.target;
    // A second unbind call fails here because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target before resetting the fields is what makes the null check above reject
    // repeat calls.
    this.target = null;

    target.mHeadPositionUpButton = null;
    target.mHeadPositionDownButton = null;
    target.mFootPositionUpButton = null;
    target.mFootPositionDownButton = null;
    target.mProgressImageView = null;
    target.mHeaderLayout = null;
    target.mLayout = null;
    target.mMessageTextView = null;
    target.mActionTextView = null;
    target.mPositionButtons = null;

    // The listeners captured the fragment passed to the constructor, not this.target, so they must
    // be removed here or a click after unbind would still call into the fragment.
    viewProgressAction.setOnClickListener(null);
    viewProgressAction = null;
    viewRest.setOnClickListener(null);
    viewRest = null;
    viewRecline.setOnClickListener(null);
    viewRecline = null;
    viewRelax.setOnClickListener(null);
    viewRelax = null;
    viewRecover.setOnClickListener(null);
    viewRecover = null;
    viewHelpIcon.setOnClickListener(null);
    viewHelpIcon = null;
  }
}
