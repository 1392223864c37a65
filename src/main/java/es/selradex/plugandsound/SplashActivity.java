package es.selradex.plugandsound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import es.selradex.plugandsound.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    private Thread dbThread;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        App.setContext(this);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                launchMainActivity();
            }
        };
        // The task runs on the Timer's own background thread after SPLASH_SCREEN_DELAY ms, so
        // startActivity and finish are called from there.
        timer = new Timer();
        timer.schedule(task, App.SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early cancels the launch; the timer's thread ends either way.
        timer.cancel();
    }

    private void launchMainActivity() {
        Logger.i("Launch main activity after displaying the splash screen.");
        startActivity(new Intent(this, MainActivity.class));
        // Removing the splash keeps back from MainActivity from returning to it.
        finish();
    }

}
