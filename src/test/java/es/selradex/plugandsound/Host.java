package es.selradex.plugandsound;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import es.selradex.plugandsound.dao.DAOClient;
import es.selradex.plugandsound.event.EventsManager;
import es.selradex.plugandsound.settings.SettingsHandler;
import es.selradex.plugandsound.sound.SoundManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: Robolectric runs the app as Android would. Every test starts
 * from a new install: the app's static holders are pointed at this test's application, so the
 * database is made and seeded anew.
 */
public final class Host {

    private Host() {
    }

    public static void freshStart() throws Exception {
        App.setContext(RuntimeEnvironment.getApplication());
        Field instance = DAOClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field lastLevel = OnBootReceiver.class.getDeclaredField("lastLevel");
        lastLevel.setAccessible(true);
        lastLevel.set(null, -1);
        EventsManager.load();
        SoundManager.load();
        SoundManager.stop();
        SettingsHandler.prefs.edit().clear().commit();
        // Robolectric's media player plays any source it is told about; assets are named by
        // their offset in the apk.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
    }

    /** Launches the app as the launcher does: the splash, then the activity it starts. */
    public static ActivityController<MainActivity> launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null || !splash.isFinishing()) {
            throw new AssertionError("the splash did not hand on to the main activity");
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Robolectric's side of the app's player. */
    public static ShadowMediaPlayer player() throws Exception {
        Field field = SoundManager.class.getDeclaredField("player");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(null));
    }

    /** The asset that the app's player is playing, or null when it plays none. */
    public static String playing() throws Exception {
        ShadowMediaPlayer player = player();
        if (player.getState() != ShadowMediaPlayer.State.STARTED) {
            return null;
        }
        for (String name : App.ASSETS.list("")) {
            if (name.endsWith(".mp3") && player.getDataSource().equals(
                    DataSource.toDataSource(String.valueOf(App.ASSETS.openFd(name).getStartOffset())))) {
                return name;
            }
        }
        return player.getDataSource().toString();
    }
}
