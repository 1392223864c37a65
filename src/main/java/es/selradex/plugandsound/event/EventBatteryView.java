/*
 * Adds a battery-level threshold to the event row, which the user edits through a slider dialog.
 * The parent constructor binds and fills the shared row widgets first. Then this class fills the
 * level label and wires it up. Tapping the label opens a dialog whose slider holds a pending value
 * and retitles the dialog as it moves. Only the OK button writes that value into the event,
 * refreshes the label and saves it through EventsManager.
 */
package es.selradex.plugandsound.event;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import es.selradex.plugandsound.R;

public class EventBatteryView extends EventPlugView {

    private final TextView tvBatteryLevel;

    public EventBatteryView(View view, Event event, EventsFragment.EventFragmentListener listener) {
        super(view, event, listener);

        // The level label is not one of the parent's widgets; it is found in the same row view
        // that the parent stored.
        tvBatteryLevel = this.view.findViewById(R.id.tvSoundBatteryLevel);

        setLevel();
        setBatterylevelListener();
    }

    public void setLevel() {
        // The level is shown as a percent through PERCENT_FORMAT, so a level of 30 is displayed as
        // "30%".
        tvBatteryLevel.setText(String.format(PERCENT_FORMAT, event.getLevel()));
    }

    private void setBatterylevelListener() {
        tvBatteryLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBatterySeekBar();
            }
        });
    }

    private void setBatterySeekBar() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext(), R.style.alertDialog);
        SeekBar sbBatLevel = new SeekBar(view.getContext());
        // The slider covers 0 to 100, matching the percent shown in the label.
        sbBatLevel.setMax(100);
        sbBatLevel.setProgress(event.getLevel());

        alertDialogBuilder.setTitle(getPercentageTitle(R.string.event_change_battery_title, event.getLevel()));
        alertDialogBuilder.setView(sbBatLevel);

        // A one-element array lets the anonymous listeners below change the pending value. It
        // starts at the stored level, so pressing OK without moving the slider leaves the level
        // unchanged.
        final int[] percent = { event.getLevel() };

        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The event is changed only here; closing the dialog any other way discards the
                // slider position.
                event.setLevel(percent[0]);
                setLevel();
                EventsManager.save(event);
                dialog.dismiss();
            }
        });

        // The dialog is created before the slider listener is attached, so that listener can
        // capture it and update its title while the user drags.
        final AlertDialog dialog = alertDialogBuilder.create();

        sbBatLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percent[0] = progress;

                if(dialog != null)
                    dialog.setTitle(getPercentageTitle(R.string.event_change_battery_title, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        dialog.show();
    }
}
