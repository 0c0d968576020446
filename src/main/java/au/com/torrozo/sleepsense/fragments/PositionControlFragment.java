/*
 * Controls the bed base's position. Preset buttons send one of four Actions and mark only
 * themselves as selected. The head and foot arrow buttons send their move once on press and again
 * on each pulse while they stay held. All actions go through BedControlFragment.send, with null
 * when there is no base.
 */
package au.com.torrozo.sleepsense.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.activities.HelpActivity;
import au.com.torrozo.sleepsense.device.control.Action;
import au.com.torrozo.sleepsense.ui.views.SSBedBaseImageButton;

/**
 * Position of the bed base: preset positions, and head and foot moves repeated while their button
 * is held.
 */
public class PositionControlFragment extends BedControlFragment {

    /**
     * Order must follow mPositionButtons: the button at index i sends PRESETS[i], so the second
     * button sends UNWIND.
     */
    private static final Action[] PRESETS = {Action.REST, Action.UNWIND, Action.LOUNGE, Action.RECOVER};

    SSBedBaseImageButton mHeadPositionUpButton;
    SSBedBaseImageButton mHeadPositionDownButton;
    SSBedBaseImageButton mFootPositionUpButton;
    SSBedBaseImageButton mFootPositionDownButton;
    /** rest, recline, relax, recover */
    List<Button> mPositionButtons;

    public static PositionControlFragment newInstance() {
        return new PositionControlFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_position_control;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moveWhileHeld(mHeadPositionUpButton, Action.HEAD_UP);
        moveWhileHeld(mHeadPositionDownButton, Action.HEAD_DOWN);
        moveWhileHeld(mFootPositionUpButton, Action.FOOT_UP);
        moveWhileHeld(mFootPositionDownButton, Action.FOOT_DOWN);
    }

    private void moveWhileHeld(SSBedBaseImageButton button, final Action action) {
        button.setOnPressPulseListener(new SSBedBaseImageButton.OnPressPulseListener() {
            @Override
            public void onPress(SSBedBaseImageButton button) {
                // The first move goes out at the moment of the press, before any pulse.
                sendAction(action);
            }

            @Override
            public void onPulse(SSBedBaseImageButton button) {
                // Each pulse while the button is held sends the same move again, so a longer hold
                // sends more moves.
                sendAction(action);
            }
        });
    }

    private void sendAction(Action action) {
        send(base() == null ? null : base().sendAction(action));
    }

    void onClick(View button) {
        // The button's position in the list picks the preset, so the list and PRESETS must stay in
        // the same order.
        int preset = mPositionButtons.indexOf(button);
        for (Button positionButton : mPositionButtons) {
            // Selection moves to the pressed button before the action is sent, whatever the base
            // replies.
            positionButton.setSelected(positionButton == button);
        }
        sendAction(PRESETS[preset]);
    }

    void onHelpClicked() {
        startActivity(HelpActivity.newIntent(getContext(), R.string.base_help_url, R.string.settings_troubleshooting_base_button));
    }
}
