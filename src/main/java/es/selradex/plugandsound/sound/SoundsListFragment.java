/*
 * Shows the shared sound list through a SoundsListAdapter and lets the user pick, preview, import
 * or record a sound for an EventPlugView. onCreate builds the adapter over the list from
 * SoundManager.getSounds(), and onCreateView binds it and highlights the event's current sound.
 * Adapter callbacks then move the selection and write the chosen id back through
 * eventView.updateSound. setEventView must be called before the view is created, because
 * onCreateView and onClickItem dereference eventView. Menu actions open a system audio picker or
 * the AudioRecorder activity, and a picked file comes back through onActivityResult to
 * SoundManager.insertFromUri.
 */
package es.selradex.plugandsound.sound;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import es.selradex.plugandsound.AudioRecorder;
import es.selradex.plugandsound.MenuManager;
import es.selradex.plugandsound.R;
import es.selradex.plugandsound.event.EventPlugView;
import es.selradex.plugandsound.utils.Logger;

import java.util.List;

public class SoundsListFragment extends Fragment implements SoundsListAdapter.SoundListener {

	public static final String TAG = SoundsListFragment.class.getSimpleName();
	public static final String EXTRA_EVENT_ID = "eventId";
	public static final String EXTRA_SOUND_ID = "soundId";
	
	/**
	 * Request codes for the two picker paths; onActivityResult treats both alike, so they only
	 * tell apart which intent was sent.
	 */
	private static final int IMPORT_AUDIO_CODE = 1;
	private static final int IMPORT_AUDIO_CODE_KITKAT = 2;

	/**
	 * Taken once when the instance is created; onResume only calls notifyDataSetChanged on the
	 * adapter over this same reference and never fetches a new list.
	 */
	private List<Sound> sounds = SoundManager.getSounds();
	private SoundsListAdapter adapter;
	private AbsListView mListView;
	private SoundListListener listener;
	private EventPlugView eventView;

	public interface SoundListListener {
		void onSoundSelected(int idEvent, int idSound);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// If the host activity does not implement SoundListListener the cast throws, the error is
		// only logged, and listener stays null.
		try {
			listener = (SoundListListener)getActivity();
		} catch (ClassCastException e) {
			Logger.e("Activity must be implement SoundListListener", e);
		}
	}
	
	public void setEventView(EventPlugView eventView) {
		this.eventView = eventView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Turns on the up arrow; a non-AppCompat host or a null action bar throws here, and the
		// failure is only logged.
		try {
			((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch(Exception e) {
			Logger.e(e.toString());
		}

		adapter = new SoundsListAdapter(getActivity(), this, sounds);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sound, container, false);

		mListView = view.findViewById(android.R.id.list);
		mListView.setAdapter(adapter);
		// Highlights the sound the event already holds, which is why eventView must be set before
		// this runs.
		adapter.setSelected(eventView.getSound());

		return view; 
	}

	@Override
	public void onResume() {
		super.onResume();
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Hides the up arrow again, since onCreateOptionsMenu turned it on while this fragment was
		// shown.
		setupActionBar(false);
	}

	@Override
	public void onClickItem(Sound sound) {
		Logger.d("onClickItem: %s", sound);

		// The list highlight changes first, then the event view receives the sound id.
		adapter.setSelected(sound);
		eventView.updateSound(sound.getId());
	}
	
	@Override
	public void onClickItemPlay(Sound sound) {
		Logger.d("onClickItemPlay: %s", sound);
		
		// The adapter may report a null sound, which is ignored rather than passed to the player.
		if(sound != null) {
			SoundManager.play(sound);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu contents come from MenuManager.setSoundMenu; the menu and inflater passed in
		// are not used here.
		MenuManager.setSoundMenu();
		setupActionBar(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_import:
			importAudioFile();
			return true;
		case R.id.action_record:
			launchAudioRecorderActivity();
			return true;
		case android.R.id.home:
			Logger.d("onOptionsItemSelected: action_close");
			// Up returns by popping the fragment back stack rather than finishing the activity.
			getActivity().getSupportFragmentManager().popBackStack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void launchAudioRecorderActivity() {
		Intent intent = new Intent(getActivity(), AudioRecorder.class);
		// FLAG_ACTIVITY_NEW_TASK starts the recorder in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().startActivity(intent);
	}

	private void importAudioFile() {
		Logger.d("importAudioFile");

		// ACTION_OPEN_DOCUMENT exists only from KitKat on; older versions fall back to
		// ACTION_GET_CONTENT through a chooser. CATEGORY_OPENABLE limits results to documents that
		// can be opened as streams.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setType("audio/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, ""), IMPORT_AUDIO_CODE);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("audio/*");
			startActivityForResult(intent, IMPORT_AUDIO_CODE_KITKAT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("onActivityResult: %s - %s", requestCode, resultCode);

		// Only RESULT_OK hands the returned URI to SoundManager.insertFromUri, so a cancelled
		// picker changes nothing.
		if(requestCode == IMPORT_AUDIO_CODE || requestCode == IMPORT_AUDIO_CODE_KITKAT) {
			if(resultCode == Activity.RESULT_OK) {
				SoundManager.insertFromUri(data.getData());
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Unlike onCreate there is no try block here, so it expects an AppCompatActivity host with a
	 * support action bar.
	 */
	private void setupActionBar(boolean visible) {
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
	}
}
