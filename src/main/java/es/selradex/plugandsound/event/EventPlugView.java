/*
 * Binds one event row of the events screen to an Event. It looks up the row widgets and copies the
 * event's enabled state, title, description, sound name and volume into them. It then wires taps
 * that toggle the event, play it, pick a sound or change the volume. Each edit changes the Event
 * object, refreshes the matching widget and calls EventsManager.save, so the screen and the stored
 * data change together. Choosing a sound is handed to the fragment listener, and updateSound
 * applies a chosen id. Subclasses reuse the row and add their own widgets after this constructor
 * has run.
 */
package es.selradex.plugandsound.event;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import es.selradex.plugandsound.R;
import es.selradex.plugandsound.sound.Sound;
import es.selradex.plugandsound.sound.SoundManager;
import es.selradex.plugandsound.utils.Utils;

public class EventPlugView {

    /**
     * %s takes the number and %% prints a literal percent sign, so 75 is rendered as "75%".
     */
    public static final String PERCENT_FORMAT = "%s%%";

    protected final View view;
    protected final Event event;
    private final EventsFragment.EventFragmentListener listener;

    private final LinearLayout llEventMainRow;
    private final LinearLayout llEventDescRow;
    private final LinearLayout llEventSecondaryRow;
    private final ImageView ivEventStatus;
    private final TextView tvEventTitle;
    private final TextView tvEventDesc;
    private final ImageView ivEventPlay;
    private final ImageView ivEventMusic;
    private final TextView tvEventSound;
    private final TextView tvEventVolume;
    private Sound sound;

    public EventPlugView(View view, Event event, EventsFragment.EventFragmentListener listener) {
        this.listener = listener;
        this.view = view;
        this.event = event;

        llEventMainRow = this.view.findViewById(R.id.llEventMainRow);
        llEventDescRow = this.view.findViewById(R.id.llEventDescRow);
        llEventSecondaryRow = this.view.findViewById(R.id.llEventSecondaryRow);
        ivEventStatus = this.view.findViewById(R.id.ivEventStatus);
        tvEventTitle = this.view.findViewById(R.id.tvEventTitle);
        tvEventDesc = this.view.findViewById(R.id.tvEventDesc);
        ivEventPlay = this.view.findViewById(R.id.ivEventPlay);
        ivEventMusic = this.view.findViewById(R.id.ivEventMusic);
        tvEventSound = this.view.findViewById(R.id.tvEventSound);
        tvEventVolume = this.view.findViewById(R.id.tvEventVolume);

        // These run during construction, before any subclass field is assigned, so overrides of
        // setData or setListeners must not rely on subclass fields.
        setData();
        setListeners();
    }

    protected static String getPercentageTitle(int titleResource, int progress) {
        // Joins the localized title and the percent with a space; a title of "Volume" with
        // progress 40 gives "Volume 40%".
        return Utils.getResourceString(titleResource) + " " + String.format(PERCENT_FORMAT, progress);
    }

    public View getView() {
        return view;
    }

    public Event getEvent() {
        return event;
    }

    protected void setData(){
        // The current state is passed back through setEnabled so that the icon and row colors are
        // applied on first display.
        setEnabled(event.isEnabled());
        setTitle();
        setDescription();
        setSound();
        setVolume();
    }

    protected void setListeners() {
        setEnabledListener();
        setPlayListener();
        setSoundListener();
        setVolumeListener();
    }

    public void setEnabled(boolean enabled) {
        // This only writes into the event and does not save it; the toggle listener calls
        // EventsManager.save afterwards.
        event.setEnabled(enabled);
        ivEventStatus.setImageResource(enabled ? R.drawable.ic_volume_up : R.drawable.ic_volume_off);

        // The same color goes on all three rows, so the whole entry shows as on or off.
        int color = Utils.getColor(enabled ? R.color.event_enabled : R.color.event_disabled);
        llEventMainRow.setBackgroundColor(color);
        llEventDescRow.setBackgroundColor(color);
        llEventSecondaryRow.setBackgroundColor(color);
    }

    public void setTitle() {
        tvEventTitle.setText(event.getTitle());
    }

    public void setDescription() {
        tvEventDesc.setText(event.getDescription());
    }

    public void setSound() {

        tvEventSound.setText(getSound().getSimpleName());
    }

    /**
     * The sound is looked up on every call, so it always follows the event's current sound id; the
     * result is also kept in the sound field.
     */
    public Sound getSound() {
        sound = SoundManager.getById(event.getSound());
        return sound;
    }

    public void updateSound(int id) {
        // The id is set first so that setSound reads the new sound when it refreshes the label.
        event.setSound(id);
        setSound();
        EventsManager.save(event);
    }

    public void setVolume() {
        tvEventVolume.setText(String.format(PERCENT_FORMAT, event.getVolume()));
    }

    private void setEnabledListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the event's stored state, and it is saved at
                // once.
                setEnabled(!event.isEnabled());
                EventsManager.save(event);
            }
        };

        // Tapping either the title or the status icon toggles the event.
        tvEventTitle.setOnClickListener(listener);
        ivEventStatus.setOnClickListener(listener);
    }

    private void setPlayListener() {
        ivEventPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playEvent(event);
            }
        });
    }

    private void setSoundListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The local variable named listener hides the field, so the field is reached
                // through EventPlugView.this; this row is passed to the fragment's listener.
                EventPlugView.this.listener.onChangeSound(EventPlugView.this);
            }
        };

        tvEventSound.setOnClickListener(listener);
        ivEventMusic.setOnClickListener(listener);
    }

    private void setVolumeListener() {

        tvEventVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setVolumeSeekBar();
            }
        });
    }

    private void setVolumeSeekBar() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext(), R.style.alertDialog);
        SeekBar sbVolume = new SeekBar(view.getContext());
        sbVolume.setMax(100);
        sbVolume.setProgress(event.getVolume());

        alertDialogBuilder.setIcon(R.drawable.ic_volume_up);
        alertDialogBuilder.setTitle(getPercentageTitle(R.string.event_change_volume_title, event.getVolume()));
        alertDialogBuilder.setView(sbVolume);

        // The pending volume starts at the stored value, so pressing OK without dragging changes
        // nothing; the array lets the inner listeners write to it.
        final int[] percent = { event.getVolume() };

        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The volume changes only on OK; closing the dialog any other way keeps the old
                // volume.
                event.setVolume(percent[0]);
                setVolume();
                EventsManager.save(event);
                dialog.dismiss();
            }
        });

        // The dialog is created before the slider listener so that the listener can retitle it as
        // the slider moves.
        final AlertDialog dialog = alertDialogBuilder.create();

        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percent[0] = progress;

                if(dialog != null)
                    dialog.setTitle(getPercentageTitle(R.string.event_change_volume_title, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        dialog.show();
    }
}
