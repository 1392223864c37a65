/*
 * List adapter that draws one row per Sound and forwards row taps to the hosting fragment. The
 * constructor requires that fragment to implement SoundListener. getView reuses row views with a
 * cached SoundHolder, which colors the row by the sound's selection state and attaches the click
 * listeners. setSelected saves the new choice to settings and redraws; because each row reads
 * isSelected while binding, the highlight moves to the new row.
 */
package es.selradex.plugandsound.sound;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.selradex.plugandsound.R;
import es.selradex.plugandsound.utils.Utils;

import java.util.List;

public class SoundsListAdapter extends ArrayAdapter<Sound> {

    /**
     * The same layout is given to the base adapter and inflated for each new row in getView.
     */
    private static final int LAYOUT_ID = R.layout.fragment_sounds;

    private final Activity context;
    private final Fragment parent;
    private final LayoutInflater inflater;
    private final SoundListener listener;

    public SoundsListAdapter(Activity context, Fragment parent, List<Sound> sounds) {
        super(context, LAYOUT_ID, sounds);
        try {
            // Fails at construction if the fragment cannot receive the clicks.
            this.listener = (SoundListener) parent;
        } catch (ClassCastException e) {
            throw new RuntimeException("Fragment must implements 'SoundListener' interface.");
        }
        this.context = context;
        this.parent = parent;
        this.inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        SoundHolder holder;
        if (rowView == null) {
            // Inflated with no parent, so the layout parameters on the layout's root are not
            // applied.
            rowView = inflater.inflate(LAYOUT_ID, null);
            holder = new SoundHolder(rowView, listener);
            rowView.setTag(holder);//Cache holder for reuse
        } else {
            // A recycled row already carries the holder it was given when first inflated.
            holder = (SoundHolder) rowView.getTag();
        }
        // Rebinding every time is needed because a recycled row may now show a different sound.
        holder.setSound(getItem(position));
        return rowView;
    }

    public void setSelected(Sound sound) {
        //Set new selected item
        sound.setSelected();
        // Redraws all visible rows, so both the old and the new selection change color.
        notifyDataSetChanged();
    }

    /**
     * Class to reduce repetitive calls to findViewById
     * (Reusing views when scrolling)
     */
    private static class SoundHolder {
        private final View view;
        private final TextView tvName;
        private final ImageView ivPlay;
        private final SoundListener listener;

        /**
         * Resolved once, for all holders, when the class loads.
         */
        public static final int COLOR_BK_SELECTED = Utils.getColor(R.color.item_selected);
        public static final int COLOR_BK_UNSELECTED = Utils.getColor(R.color.item_unselected);
        public static final int COLOR_TEXT_SELECTED = Utils.getColor(R.color.text_light);
        public static final int COLOR_TEXT_UNSELECTED = Utils.getColor(R.color.text_dark);
        public static final Drawable PLAY_TEXT_SELECTED = Utils.getDrawable(R.drawable.ic_play_circle_outline);
        public static final Drawable PLAY_TEXT_UNSELECTED = Utils.getDrawable(R.drawable.ic_play_circle_outline_dark);

        private Sound sound;

        private View.OnClickListener soundSelectListener;
        private View.OnClickListener soundPlayListener;

        public SoundHolder(View view, SoundListener listener) {
            this.view = view;
            // tvDeviceName holds the sound's name and ivDeviceInfo the play icon.
            this.tvName = view.findViewById(R.id.tvDeviceName);
            this.ivPlay = view.findViewById(R.id.ivDeviceInfo);
            this.listener = listener;
        }

        public void reset() {
            // Rebinds the current sound, reapplying colors after a selection change.
            setSound(sound);
        }

        public void setSound(Sound sound) {
            this.sound = sound;
            //Name
            setName();
            // isSelected reads the preferences, so each bind reflects the saved choice.
            view.setBackgroundColor(sound.isSelected() ? COLOR_BK_SELECTED : COLOR_BK_UNSELECTED);
            tvName.setTextColor(sound.isSelected() ? COLOR_TEXT_SELECTED : COLOR_TEXT_UNSELECTED);
            ivPlay.setImageDrawable(sound.isSelected() ? PLAY_TEXT_SELECTED : PLAY_TEXT_UNSELECTED);
            //Click
            setClickListener();
        }

        private void setName() {
            tvName.setText(sound.getSimpleName());
        }

        private void setClickListener() {
            tvName.setOnClickListener(getClickItemSelectListener());
            ivPlay.setOnClickListener(getClickItemPlayListener());
        }

        private View.OnClickListener getClickItemSelectListener() {
            // Created once per holder; it reads the holder's sound field at click time, so a
            // recycled row reports the sound it now shows.
            if (soundSelectListener == null) {
                soundSelectListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickItem(sound);
                    }
                };
            }
            return soundSelectListener;
        }

        private View.OnClickListener getClickItemPlayListener() {
            // Built the same lazy way as the select listener, and it also reads the current sound
            // at click time.
            if (soundPlayListener == null) {
                soundPlayListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickItemPlay(sound);
                    }
                };
            }
            return soundPlayListener;
        }
    }

    /**
     * Implemented by the hosting fragment: onClickItem fires on a tap on the name, onClickItemPlay
     * on a tap on the play icon.
     */
    public interface SoundListener {

        void onClickItem(Sound sound);

        void onClickItemPlay(Sound sound);

    }

}
