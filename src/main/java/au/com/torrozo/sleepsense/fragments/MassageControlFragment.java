/*
 * Drives the bed base's massage: head and foot intensity, whole-body intensity steps and a timer.
 * Each button sends one Command through BedControlFragment.send. The local counters change only
 * inside the Action handed to send, after which showState redraws the buttons and selections. The
 * counters start at zero, so the screen shows off and minimum intensity until commands change
 * them.
 */
package au.com.torrozo.sleepsense.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.device.control.Command;
import io.reactivex.functions.Action;

/**
 * Massage of the bed base: head and foot intensity (0 to 3), whole-body intensity steps and the
 * massage timer, each step acknowledged by the base before it shows.
 */
public class MassageControlFragment extends BedControlFragment {

    /**
     * Highest head, foot and body intensity; with 0 this gives four levels, matching the four
     * intensity views.
     */
    private static final int MAX_INTENSITY = 3;

    FrameLayout mTimerButton;
    FrameLayout mBodyMassageButton;
    TextView titleTextView;
    /** head minus, head plus, foot minus, foot plus */
    List<RelativeLayout> massageButtonHeadAndFootList;
    /** off, low, medium, high */
    List<View> mIntensityTextViews;
    /** off, 10, 20 and 30 minutes */
    List<View> mTimeTextViews;

    /**
     * Local copies of the base's state, kept only in this instance and lost with it; each is 0 to
     * MAX_INTENSITY, and timerStep is an index into mTimeTextViews.
     */
    private int headIntensity, footIntensity, bodyIntensity, timerStep;

    public static MassageControlFragment newInstance() {
        return new MassageControlFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_massage_control;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showState();
    }

    private void showState() {
        // A minus button is disabled at 0 and a plus button at MAX_INTENSITY, so the counters stay
        // in range when only the buttons are used.
        massageButtonHeadAndFootList.get(0).setEnabled(headIntensity > 0);
        massageButtonHeadAndFootList.get(1).setEnabled(headIntensity < MAX_INTENSITY);
        massageButtonHeadAndFootList.get(2).setEnabled(footIntensity > 0);
        massageButtonHeadAndFootList.get(3).setEnabled(footIntensity < MAX_INTENSITY);
        // One index covers both lists, so mTimeTextViews must be at least as long as
        // mIntensityTextViews.
        for (int i = 0; i < mIntensityTextViews.size(); i++) {
            mIntensityTextViews.get(i).setSelected(i == bodyIntensity);
            mTimeTextViews.get(i).setSelected(i == timerStep);
        }
    }

    /**
     * Sends the command to the base and applies the change once it is acknowledged.
     */
    private void sendCommand(Command command, final Runnable change) {
        send(base() == null ? null : base().sendCommand(command), new Action() {
            @Override
            public void run() {
                // The change runs before showState so the redraw uses the new counter.
                change.run();
                showState();
            }
        });
    }

    void timerClicked() {
        sendCommand(Command.MASSAGE_TIMER, new Runnable() {
            @Override
            public void run() {
                // Steps through the timer views and wraps; with four views, step 3 goes back to 0
                // (off).
                timerStep = (timerStep + 1) % mTimeTextViews.size();
            }
        });
    }

    void wholeBodyMassageClicked() {
        sendCommand(Command.MASSAGE_ALL_INTENSITY_STEP, new Runnable() {
            @Override
            public void run() {
                // Wraps after the top level: 3 becomes 0, so the next press switches body massage
                // off.
                bodyIntensity = (bodyIntensity + 1) % (MAX_INTENSITY + 1);
            }
        });
    }

    void headPlusClicked() {
        // Guard as well as the disabled button: no command is sent at the top level.
        if (headIntensity < MAX_INTENSITY) {
            sendCommand(Command.HEAD_MASSAGE_INCREASE, new Runnable() {
                @Override
                public void run() {
                    headIntensity++;
                }
            });
        }
    }

    void headMinusClicked() {
        // No decrease command is sent once head massage is at 0.
        if (headIntensity > 0) {
            sendCommand(Command.HEAD_MASSAGE_DECREASE, new Runnable() {
                @Override
                public void run() {
                    headIntensity--;
                }
            });
        }
    }

    void footPlusClicked() {
        // No increase command is sent once foot massage is at MAX_INTENSITY.
        if (footIntensity < MAX_INTENSITY) {
            sendCommand(Command.FOOT_MASSAGE_INCREASE, new Runnable() {
                @Override
                public void run() {
                    footIntensity++;
                }
            });
        }
    }

    void footMinusClicked() {
        // No decrease command is sent once foot massage is at 0.
        if (footIntensity > 0) {
            sendCommand(Command.FOOT_MASSAGE_DECREASE, new Runnable() {
                @Override
                public void run() {
                    footIntensity--;
                }
            });
        }
    }
}
