/*
 * Shows the legal conditions, stored as HTML in a raw resource, in one TextView, with an up arrow
 * back to the previous screen. onCreate sets up the action bar, then loadText reads the whole
 * resource through App.RESOURCES and renders it with Html.fromHtml.
 */
package es.selradex.plugandsound;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.selradex.plugandsound.utils.Logger;

import java.io.InputStream;

public class LegalConditionActivity extends AppCompatActivity {

    public static final String TAG = LegalConditionActivity.class.getSimpleName();

    private TextView tvText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texts);

        setupActionBar();

        tvText = findViewById(R.id.tvText);

        loadText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true shows the options menu, but nothing is added to it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // respond to menu item selection
                onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void loadText() {
        try {
            // Reads through App.RESOURCES, which App.setContext fills. If that has not run, the
            // call throws, the exception is caught below and the view is left empty.
            InputStream is = App.RESOURCES.openRawResource(R.raw.text_legal_conditions);
            int size = is.available();

            // Read the entire resource into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String text = new String(buffer);
            tvText.setText(Html.fromHtml(text));
        } catch (Exception e) {
            Logger.e("Error loading the legal conditions", e);
            // On any failure the text view is cleared.
            tvText.setText(new String());
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
