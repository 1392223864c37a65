/*
 * Keeps static references to the main menu's items, filled in by init, and switches which of them
 * are visible for the events, sounds or mute screens. init must run before any other method, since
 * every other method dereferences those fields.
 */
package es.selradex.plugandsound;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import es.selradex.plugandsound.settings.SettingsHandler;

public class MenuManager {
    private static Menu menu;
    private static MenuItem record;
    private static MenuItem importFile;
    private static MenuItem share;
    private static MenuItem mute;
    private static MenuItem settings;

    // Initialise the menu manager
    public static void init(Activity activity, Menu menu) {
        MenuInflater inflater = activity.getMenuInflater();
        // Inflate menu from resources
        inflater.inflate(R.menu.main, menu);
        // Initialise menu entries
        MenuManager.menu = menu;
        mute = menu.findItem(R.id.action_mute);
        share = menu.findItem(R.id.action_share);
        settings = menu.findItem(R.id.action_settings);
        record = menu.findItem(R.id.action_record);
        importFile = menu.findItem(R.id.action_import);
        // Set events menu
        setEventMenu();
    }

    // Set events menu
    public static void setEventMenu() {
        // On the events screen, mute, share and settings are shown and import and record are
        // hidden. The mute icon is also brought in line with the stored flag.
        mute.setVisible(true);
        share.setVisible(true);
        settings.setVisible(true);
        importFile.setVisible(false);
        record.setVisible(false);
        updateMuteAll();
    }

    // Set sounds menu
    public static void setSoundMenu() {
        mute.setVisible(false);
        share.setVisible(false);
        settings.setVisible(false);
        importFile.setVisible(true);
        record.setVisible(true);
    }

    // Set mute menu
    public static void setMuteMenu() {
        mute.setVisible(false);
        share.setVisible(true);
        settings.setVisible(true);
        importFile.setVisible(false);
        record.setVisible(false);
    }

    // Change the icon depending on mute status
    public static void updateMuteAll() {
        // The icon follows the stored flag, not the item's own state, so this has to be called
        // again after each change of mute-all, as MainActivity does.
        mute.setIcon(SettingsHandler.isMuteAll() ? R.drawable.ic_volume_up : R.drawable.ic_volume_off);
    }

}
