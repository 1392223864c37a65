/*
 * Shows a list of Mute items, one row per item, built from the fragment_mute layout. getView
 * reuses recycled rows and keeps a MuteHolder in each row's tag, so the child views are looked up
 * only once per row. Each time a row is bound, the holder sets the background colour and the check
 * or close icon from the item's enabled flag. It also attaches click listeners to the status,
 * start and end areas, and each of these only writes a debug log.
 */
package es.selradex.plugandsound.mute;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.selradex.plugandsound.R;
import es.selradex.plugandsound.utils.Logger;
import es.selradex.plugandsound.utils.Utils;

import java.util.List;

/**
 * Adapter for listing mutes.
 */
public class MuteListAdapter extends ArrayAdapter<Mute> {

    /**
     * The same layout resource is given to the ArrayAdapter constructor and inflated in getView,
     * so both refer to one row design.
     */
    private static final int LAYOUT_ID = R.layout.fragment_mute;

    private final Activity context;
    private final LayoutInflater inflater;
    private final Fragment parent;

    public MuteListAdapter(final Activity context, final Fragment parent, final List<Mute> mutes) {
        super(context, LAYOUT_ID, mutes);
        this.context = context;
        this.parent = parent;
        // The activity's inflater is fetched once here and reused for every new row.
        this.inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        MuteHolder holder;
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(LAYOUT_ID, null);
            holder = new MuteHolder(rowView);

            // Storing the holder in the tag is what lets the else branch skip the findViewById
            // calls on recycled rows.
            rowView.setTag(holder);
        } else {
            holder = (MuteHolder) rowView.getTag();
        }

        // Rebinding is needed on every call, because a recycled row may still show another
        // position's mute.
        holder.setItem(getItem(position));

        return rowView;
    }

    /**
     * Caches one row's child views and applies a Mute's enabled state to them.
     */
    private static class MuteHolder {

        /**
         * The static block fills these fields once, when the class is first used, and every row
         * shares the same colour values and Drawable objects.
         */
        public static final int COLOR_BK_ENABLED;
        public static final int COLOR_BK_DISABLED;
        public static final Drawable ICON_ENABLED;
        public static final Drawable ICON_DISABLED;
        static {
            COLOR_BK_ENABLED = Utils.getColor(R.color.event_enabled);
            COLOR_BK_DISABLED = Utils.getColor(R.color.event_disabled);
            ICON_ENABLED = Utils.getDrawable(R.drawable.ic_check);
            ICON_DISABLED = Utils.getDrawable(R.drawable.ic_close);
        }

        private final View view;
        private final LinearLayout llMuteStatus;
        private final LinearLayout llMuteInit;
        private final LinearLayout llMuteEnd;
        private final ImageView ivEnable;
        private final TextView tvMuteInit;
        private final TextView tvMuteEnd;
        private Mute mute;

        public MuteHolder(final View view) {
            this.view = view;

            this.llMuteStatus = view.findViewById(R.id.llMuteStatus);
            this.llMuteInit = view.findViewById(R.id.llMuteInit);
            this.llMuteEnd = view.findViewById(R.id.llMuteEnd);
            this.ivEnable = view.findViewById(R.id.ivMuteEnable);
            this.tvMuteInit = view.findViewById(R.id.tvMuteInit);
            this.tvMuteEnd = view.findViewById(R.id.tvMuteEnd);
        }

        /**
         * With isEnable() true the row gets the event_enabled colour and the check icon; with
         * false it gets event_disabled and the close icon.
         */
        public void setItem(final Mute mute) {

            this.mute = mute;

            this.view.setBackgroundColor(mute.isEnable() ? COLOR_BK_ENABLED : COLOR_BK_DISABLED);
            this.ivEnable.setImageDrawable(mute.isEnable() ? ICON_ENABLED : ICON_DISABLED);

            // A View holds a single OnClickListener, so setting the listeners on each bind
            // replaces the ones from the earlier item.
            setClickListener();
        }

        private void setClickListener() {

            this.llMuteInit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d("Init listener: TODO Show timer picker!");
                }
            });

            this.llMuteEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d("End listener: TODO Show timer picker!");
                }
            });

            this.llMuteStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d("Status listener: TODO disable and enable mute");
                }
            });
        }
    }
}
