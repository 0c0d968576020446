/*
 * Lets the user set mattress firmness for the left or right side through the pump. Each control's
 * target value is passed to the pump's setFirmness through BedControlFragment.send. The Action
 * given to send updates the control's actual value and the percent label and saves the percent as
 * a pressure reading. Only one side's control is visible at a time, starting with the left.
 */
package au.com.torrozo.sleepsense.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.bluetooth.pump.PumpModels;
import au.com.torrozo.sleepsense.foreground.SleepRepository;
import au.com.torrozo.sleepsense.widgets.FirmnessControlView;
import io.reactivex.functions.Action;

/**
 * Sets the mattress firmness of one side of the bed through the pump; the chosen firmness is also
 * logged as the mattress pressure.
 */
public class FirmnessControlFragment extends BedControlFragment {

    FirmnessControlView mFirmnessControlLeftView;
    FirmnessControlView mFirmnessControlRightView;
    TextView mLeftTextView;
    TextView mRightTextView;
    TextView mFirmnessLeftTextView;
    TextView mFirmnessRightTextView;
    View mChooseSideLayout;
    TextView mTitleTextView;

    public static FirmnessControlFragment newInstance() {
        return new FirmnessControlFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_firmness_control;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listen(mFirmnessControlLeftView, PumpModels.PumpSide.Left, mFirmnessLeftTextView);
        listen(mFirmnessControlRightView, PumpModels.PumpSide.Right, mFirmnessRightTextView);
        // The left side is shown first, whatever was visible before.
        setLeftSideActive();
    }

    /**
     * Binds one control to its pump side and label, so the left and right sides share one code
     * path.
     */
    private void listen(final FirmnessControlView control, final PumpModels.PumpSide side, final TextView firmnessText) {
        control.setOnTargetValueSetListener(new FirmnessControlView.TargetValueListener() {
            @Override
            public void onTargetValueSet(final float firmness) {
                // With no pump the call passes null to send; the Action is only what send is given
                // to run.
                send(pump() == null ? null : pump().setFirmness(side, firmness), new Action() {
                    @Override
                    public void run() {
                        // Firmness is scaled to a whole percent, e.g. 0.456 gives 46; the same
                        // number is shown and logged.
                        int percent = Math.round(firmness * 100);
                        control.setActualValue(firmness);
                        firmnessText.setText(String.valueOf(percent));
                        // The reading is stamped with the wall-clock time at which the Action
                        // runs, not the time the target was set.
                        SleepRepository.getInstance().savePressure(System.currentTimeMillis(), percent);
                    }
                });
            }
        });
    }

    void setLeftSideActive() {
        showSide(true);
    }

    void setRightSideActive() {
        showSide(false);
    }

    /**
     * Exactly one control is visible, and the side labels' selection follows it.
     */
    private void showSide(boolean left) {
        mFirmnessControlLeftView.setVisibility(left ? View.VISIBLE : View.GONE);
        mFirmnessControlRightView.setVisibility(left ? View.GONE : View.VISIBLE);
        mLeftTextView.setSelected(left);
        mRightTextView.setSelected(!left);
    }
}
