/*
 * Hosts the app's main screen. onCreate stores the context in App, registers the battery receiver,
 * advances the resume counter and shows an EventsFragment in the container. When that fragment
 * asks to change an event's sound, onChangeSound stacks a SoundsListFragment over it and remembers
 * the EventPlugView. onSoundSelected later pushes the picked sound id into that view. The options
 * menu is built through MenuManager, and its items toggle mute-all, open settings or send a share
 * text.
 */
package es.selradex.plugandsound;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import es.selradex.plugandsound.event.EventPlugView;
import es.selradex.plugandsound.event.EventsFragment;
import es.selradex.plugandsound.mute.MuteListFragment;
import es.selradex.plugandsound.settings.SettingsActivity;
import es.selradex.plugandsound.settings.SettingsHandler;
import es.selradex.plugandsound.sound.SoundsListFragment;
import es.selradex.plugandsound.utils.Logger;
import es.selradex.plugandsound.utils.Utils;

public class MainActivity extends AppCompatActivity
        implements EventsFragment.EventFragmentListener,
        SoundsListFragment.SoundListListener {

    /**
     * Set when settings or share is launched from the menu and cleared again in onResume, so it
     * marks the time between leaving for one of those screens and coming back.
     */
    private boolean isOtherActivityShown = false;

    private EventsFragment eventsFrag;
    private SoundsListFragment soundFrag;
    private MuteListFragment muteFrag;
    /**
     * The event row last passed to onChangeSound. onSoundSelected writes the chosen sound into it,
     * and it stays null until a sound change has been requested.
     */
    private EventPlugView eventView;

    /*****************************************
     * Lifecycle
     ****************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before anything else because DAOClient's constructor reads App.CONTEXT, so it
        // must be set before any database access.
        App.setContext(this);
        setContentView(R.layout.activity_main);

        //Register for battery life
        OnBootReceiver.registerBatteryChange(this);
        // Resume count
        SettingsHandler.incrementResumes();
        // Once the counter reaches its maximum it is reset, so it stays bounded however often the
        // activity is created.
        if (SettingsHandler.isResumesMax())
            SettingsHandler.resetResumes();

        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate. In that case eventsFrag is the
        // restored one.
        if (savedInstanceState == null) {
            // Create a new Fragment to be placed in the activity layout
            eventsFrag = new EventsFragment();
            // Add the fragment to the 'container' layout
            getSupportFragmentManager().beginTransaction().add(R.id.container, eventsFrag, EventsFragment.TAG).commit();
        } else {
            // This can be null if no fragment with that tag was restored; the mute handler checks
            // for that before using it.
            eventsFrag = (EventsFragment) getSupportFragmentManager().findFragmentByTag(EventsFragment.TAG);
        }
    }

    // Method called depending on activity state
    @Override
    protected void onResume() {
        Logger.d("onResume");
        super.onResume();
        setupActionBar();
        isOtherActivityShown = false;
    }

    @Override
    protected void onUserLeaveHint() {
        Logger.d("onUserLeaveHint");

    }

    @Override
    public void onBackPressed(){
        Logger.d("onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Logger.d("onPause");
        super.onDestroy();
    }

    /*****************************************
     * Support Actionbar with back button
     * *********************************************/
    private Toolbar supportActionBar;

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        supportActionBar = toolbar;
    }

    private void setupActionBar() {
    }

    /*****************************************
     * Options menu
     * *********************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.w("*********************************************************");
        Logger.w("******************* onCreateOptionsMenu ****************************");
        // Inflation and item lookup live in MenuManager, which keeps static references to the
        // items so they can be changed later from here. Returning true shows the menu.
        MenuManager.init(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Activate/Desactivate all sounds
            case R.id.action_mute:
                // Flips the stored mute-all flag. The fragment's message and the menu icon are
                // refreshed only when an EventsFragment is known. After the break, the event also
                // reaches the superclass handler.
                SettingsHandler.setMuteAll(!SettingsHandler.isMuteAll());
                if (eventsFrag != null) {
                    eventsFrag.updateMuteMessage();
                    MenuManager.updateMuteAll();
                }
                break;
            // Settings window
            case R.id.action_settings:
                isOtherActivityShown = true;
                launchSettingsActivity();
                return true;
            // Share app
            case R.id.action_share:
                isOtherActivityShown = true;
                String link = "https://play.google.com/store/apps/details?id=es.selradex.plugandsound";
                // The share text resource is a format string that takes the store link as its
                // argument.
                String message = String.format(Utils.getResourceString(R.string.share_app_message), link);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void launchSettingsActivity() {
        Logger.d("launchSettingsActivity");
        Intent intent = new Intent(this, SettingsActivity.class);
        this.startActivity(intent);
    }

    /*****************************************
     * Events item selected
     * *********************************************/

    @Override
    public void onChangeSound(EventPlugView view) {
        this.eventView = view;
        view.getEvent();
        // The sound list is added over the events fragment rather than replacing it. Putting it on
        // the back stack lets the back key remove it and show the events list again.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Create fragment and give it an argument for the selected event
        soundFrag = new SoundsListFragment();
        soundFrag.setEventView(view);
        transaction.add(R.id.container, soundFrag, SoundsListFragment.TAG);
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commit();

    }


    @Override
    public void onSoundSelected(int eventId, int soundId) {
        Logger.d("onSoundSelected: eventId: %s, soundId: %s", eventId, soundId);
        // eventId is only logged. The row that gets updated is the one saved in onChangeSound, and
        // nothing happens if none was saved.
        if (eventView != null) {
            eventView.updateSound(soundId);
        }
    }
}
