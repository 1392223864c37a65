/*
 * Shows the event settings screen. It inflates a layout with six fixed event rows. Each row is
 * wrapped in an EventPlugView, or in an EventBatteryView for the low and high battery rows, and is
 * bound to the event found by its receiver index. In onAttach the host activity is cast to
 * EventFragmentListener, and that listener is handed to every row, so it must be set before
 * onCreateView builds the rows. A mute-all button is visible only while the mute-all setting is
 * on.
 */
package es.selradex.plugandsound.event;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.selradex.plugandsound.ActionsReceiver;
import es.selradex.plugandsound.R;
import es.selradex.plugandsound.settings.SettingsHandler;

import java.util.ArrayList;
import java.util.List;

public class EventsFragment extends Fragment {

    public static final String TAG = EventsFragment.class.getSimpleName();

    /**
     * This is the manager's own list object; EventsManager.load clears and refills it in place, so
     * this reference stays current.
     */
    private List<Event> events = EventsManager.getEvents();

    /**
     * Holds the row wrappers built for the current view.
     */
    private List<EventPlugView> views = new ArrayList<>();

    private View view;

    private Activity context;

    private Button btAllMute;

    public EventsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_events, container, false);
        // Rows of an earlier view of this fragment are dropped with that view.
        views.clear();

        btAllMute = view.findViewById(R.id.btAllMute);
        // This must come after btAllMute is found, because updateMuteMessage uses it.
        updateMuteMessage();

        setPlugInView();
        setUnplugView();
        setWifiConnView();
        setWifiDisconnView();
        setBatteryLowView();
        setBatteryHighView();

        return view;
    }

    public void updateMuteMessage() {
        // The button's visibility follows the mute-all setting each time this runs. While the
        // setting is on, a toast is also shown on every call, including each time the view is
        // created.
        btAllMute.setVisibility(SettingsHandler.isMuteAll() ? View.VISIBLE : View.GONE);
        if(SettingsHandler.isMuteAll())
            Toast.makeText(getActivity(), R.string.action_mute_message, Toast.LENGTH_SHORT).show();
    }


    // CONFIGURE EVENT PLUG IN

    private void setPlugInView() {
        View viewEvent = view.findViewById(R.id.soundPlugIn);
        // getByRIndex returns null when no loaded event has that index, and the row needs a
        // non-null event to fill its widgets.
        views.add(new EventPlugView(viewEvent, EventsManager.getByRIndex(ActionsReceiver.INDEX_POWER_CONN), mListener));
    }

    private void setUnplugView() {
        View viewEvent = view.findViewById(R.id.soundPlugOut);
        views.add(new EventPlugView(viewEvent, EventsManager.getByRIndex(ActionsReceiver.INDEX_POWER_DISCONN), mListener));
    }

    private void setWifiConnView() {
        View viewEvent = view.findViewById(R.id.soundWifiConn);
        views.add(new EventPlugView(viewEvent, EventsManager.getByRIndex(ActionsReceiver.INDEX_WIFI_CONN), mListener));
    }

    private void setWifiDisconnView() {
        View viewEvent = view.findViewById(R.id.soundWifiDisconn);
        views.add(new EventPlugView(viewEvent, EventsManager.getByRIndex(ActionsReceiver.INDEX_WIFI_DISCONN), mListener));
    }

    private void setBatteryLowView() {
        View viewEvent = view.findViewById(R.id.soundBatteryLow);
        ((ImageView)viewEvent.findViewById(R.id.ivSoundBattery)).setImageResource(R.drawable.ic_battery_30);
        // The battery rows use the subclass so they can also show and edit the threshold level;
        // the row icon is set before the row is wrapped.
        views.add(new EventBatteryView(viewEvent, EventsManager.getByRIndex(ActionsReceiver.INDEX_BATTERY_LOW), mListener));
    }

    private void setBatteryHighView() {
        View viewEvent = view.findViewById(R.id.soundBatteryLHight);
        ((ImageView)viewEvent.findViewById(R.id.ivSoundBattery)).setImageResource(R.drawable.ic_battery_90);
        views.add(new EventBatteryView(viewEvent, EventsManager.getByRIndex(ActionsReceiver.INDEX_BATTERY_HIGH), mListener));
    }

    // INTERFACE METHODS

    private EventFragmentListener mListener;

    public interface EventFragmentListener{
        void onChangeSound(EventPlugView view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the interface; otherwise the cast failure is thrown
            // again with the context named in the message.
            mListener = (EventFragmentListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MainFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, but rows created earlier still hold the reference they were given.
        mListener = null;
    }
}
