/*
 * Drives the main activity's options menu under Robolectric after a fresh install and launch: the
 * mute toggle, the settings screen with its rate and legal-conditions entries, and the share
 * action. Each test starts from setUp, which resets the app's static holders through
 * Host.freshStart and then runs the splash-to-main launch, so the seeded events apply. Mute is
 * checked in two ways: through the menu icon, read by reflection from MenuManager's static mute
 * item, and through the sound a power broadcast then plays, read with Host.playing.
 */
package es.selradex.plugandsound;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import es.selradex.plugandsound.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=es.selradex.plugandsound";

    /**
     * Kept so the mute test can recreate the activity, as a rotation would.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Must run before the launch: it points App at this test's application and drops the
        // DAOClient singleton, so the launch seeds a new database.
        Host.freshStart();
        controller = Host.launch();
        main = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the resource id that the mute item's icon was built from, read through MenuManager's
     * static field named mute.
     */
    private static int muteIcon() throws Exception {
        Field field = MenuManager.class.getDeclaredField("mute");
        field.setAccessible(true);
        return shadowOf(((MenuItem) field.get(null)).getIcon()).getCreatedFromResId();
    }

    /**
     * Sends a plug-in broadcast through the application, then idles the main looper so the
     * registered receiver runs and starts any sound before the caller checks Host.playing.
     */
    private static void plugIn() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
    }

    @Test
    public void muteSilencesEveryEventUntilFlippedBack() throws Exception {
        // Unmuted at start, the item shows the volume-off icon; after the click it shows
        // volume-up.
        assertEquals(R.drawable.ic_volume_off, muteIcon());
        shadowOf(main).clickMenuItem(R.id.action_mute);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btAllMute).getVisibility());
        assertEquals(main.getString(R.string.action_mute_message), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_volume_up, muteIcon());
        // While muted, plugging in leaves the player not started, so Host.playing returns null.
        plugIn();
        assertNull(Host.playing());

        shadowOf(main).clickMenuItem(R.id.action_mute);
        assertEquals(View.GONE, main.findViewById(R.id.btAllMute).getVisibility());
        assertEquals(R.drawable.ic_volume_off, muteIcon());
        plugIn();
        // tone_05.mp3 is the plug-in event's seeded sound, as StartTest also expects.
        assertEquals("tone_05.mp3", Host.playing());

        // Turned, the screen is made anew and still shows the switch.
        main = controller.recreate().get();
        // The state left above is unmuted, so this click mutes again on the recreated screen.
        shadowOf(main).clickMenuItem(R.id.action_mute);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btAllMute).getVisibility());
        assertEquals(R.drawable.ic_volume_up, muteIcon());
    }

    @Test
    public void settingsShowVersionRateAndLegalConditions() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("Version 1.0.0", fragment.findPreference("pref_version").getSummary().toString());

        Preference rate = fragment.findPreference("pref_rate_google");
        rate.performClick();
        assertEquals("market://details?id=es.selradex.plugandsound",
                shadowOf(settings).getNextStartedActivity().getDataString());
        // With checkActivities on, Robolectric throws when no activity handles the intent, so the
        // second click takes the app's error path, seen only in the log.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate.performClick();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Error open application rate url")));

        // The legal-conditions entry is reached by position: it is the third preference on the
        // screen.
        fragment.getPreferenceScreen().getPreference(2).performClick();
        intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LegalConditionActivity.class.getName(), intent.getComponent().getClassName());
        LegalConditionActivity legal = Robolectric.buildActivity(LegalConditionActivity.class, intent).setup().get();
        CharSequence text = ((TextView) legal.findViewById(R.id.tvText)).getText();
        assertTrue(text.toString().startsWith("Conditions of use"));
        // The text carries at least one StyleSpan, so it is styled and not plain.
        assertTrue(((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length > 0);
        assertTrue((legal.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up, shown as home, finishes the activity.
        shadowOf(legal).clickMenuItem(android.R.id.home);
        assertTrue(legal.isFinishing());
    }

    @Test
    public void shareSendsTheStoreLink() {
        // Share starts an ACTION_SEND intent whose text holds the STORE link.
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
    }
}
