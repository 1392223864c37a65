/*
 * Shows the sounds held by SoundManager in a list, using a SoundsListAdapter, and highlights the
 * sound of the attached event view. The adapter is created in onCreate and connected to the list
 * in onCreateView. It is refreshed in onResume, so sounds added while the fragment was away appear
 * when it returns. The options menu can pop the fragment off the back stack, start the audio
 * recorder activity, or open a system picker for audio. A picked audio URI comes back through
 * onActivityResult and is stored with SoundManager.insertFromUri. setEventView must be called
 * before the view is created.
 */
package es.selradex.plugandsound.mute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import es.selradex.plugandsound.AudioRecorder;
import es.selradex.plugandsound.MenuManager;
import es.selradex.plugandsound.R;
import es.selradex.plugandsound.event.EventPlugView;
import es.selradex.plugandsound.sound.Sound;
import es.selradex.plugandsound.sound.SoundManager;
import es.selradex.plugandsound.sound.SoundsListAdapter;
import es.selradex.plugandsound.utils.Logger;

import java.util.List;

public class MuteListFragment extends Fragment {

    public static final String TAG = MuteListFragment.class.getSimpleName();

    public static final String EXTRA_SOUND_ID = "soundId";
    public static final String EXTRA_EVENT_ID = "eventId";

    /**
     * These request codes tell the two picker paths apart; onActivityResult accepts either one.
     */
    private static final int IMPORT_AUDIO_CODE = 1;
    private static final int IMPORT_AUDIO_CODE_KITKAT = 2;

    private AbsListView mListView;
    private SoundsListAdapter adapter;
    /**
     * This is read when the fragment instance is constructed, and onCreate builds the adapter on
     * this list.
     */
    private List<Sound> sounds = SoundManager.getSounds();

    private EventPlugView eventView;
    private SoundListListener listener;

    /**
     * The host activity is expected to implement this callback.
     */
    public interface SoundListListener {
        public void onSoundSelected(int eventId, int soundId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the activity does not implement the interface, the ClassCastException is logged
            // and listener stays null.
            listener = (SoundListListener) getActivity();
        } catch (ClassCastException e) {
            Logger.e("Activity must be implement SoundListListener", e);
        }
    }

    /**
     * Must be called before onCreateView, which calls eventView.getSound() without a null check.
     */
    public void setEventView(EventPlugView view) {
        this.eventView = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        adapter = new SoundsListAdapter(getActivity(), this, sounds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mute_list, container, false);
        // The list is found by the platform id android.R.id.list inside fragment_mute_list.
        mListView = view.findViewById(android.R.id.list);
        mListView.setAdapter(adapter);

        // Marks the sound already assigned to the event as the selected row.
        adapter.setSelected(eventView.getSound());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rows so that sounds imported or recorded while the fragment was paused are
        // shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Pairs with setupActionBar(true) in onCreateOptionsMenu, so the action bar setup is
        // undone when the fragment leaves.
        setupActionBar(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu items are set by MenuManager, not by inflating into the menu passed in.
        MenuManager.setSoundMenu();
        setupActionBar(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the fragment by popping the back stack; any item not handled here goes to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                Logger.d("onOptionsItemSelected: action_close");
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            case R.id.action_import:
                this.importAudioFile();
                return true;
            case R.id.action_record:
                this.launchAudioRecorderActivity();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar(boolean setup) {
    }

    public void launchAudioRecorderActivity() {

        Intent intent = new Intent(getActivity(), AudioRecorder.class);
        // FLAG_ACTIVITY_NEW_TASK starts the recorder in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    private void importAudioFile() {
        Logger.d("importAudioFile");
        Intent intent;

        // Below KitKat, an ACTION_GET_CONTENT chooser is used; from KitKat on,
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to documents that can be
        // opened as streams.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(Intent.createChooser(intent, ""), IMPORT_AUDIO_CODE);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("audio/*");

            startActivityForResult(intent, IMPORT_AUDIO_CODE_KITKAT);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.d("onActivityResult: %s - %s", requestCode, resultCode);
        // For example, request code 2 with RESULT_OK inserts the returned URI, while
        // RESULT_CANCELED or any other code inserts nothing; the superclass is called in every
        // case.
        if ((requestCode == IMPORT_AUDIO_CODE || requestCode == IMPORT_AUDIO_CODE_KITKAT) && resultCode == Activity.RESULT_OK) {
            SoundManager.insertFromUri(data.getData());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
