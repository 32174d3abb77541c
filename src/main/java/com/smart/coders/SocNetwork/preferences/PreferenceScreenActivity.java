package com.smart.coders.SocNetwork.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.smart.coders.SocNetwork.R;

/**
 * A settings screen: its title in the toolbar and the preferences of one XML file. Each change is
 * written at once to the default SharedPreferences under UserPreference's keys, where the screens
 * that use it read it.
 */
public abstract class PreferenceScreenActivity extends AppCompatActivity {

    private static final String PREFERENCES = "preferences";

    private final int title;
    private final int preferences;

    protected PreferenceScreenActivity(int title, int preferences) {
        this.title = title;
        this.preferences = preferences;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        setupToolbar();
        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            ScreenFragment fragment = new ScreenFragment();
            Bundle arguments = new Bundle();
            arguments.putInt(PREFERENCES, preferences);
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .replace(R.id.preferences_container, fragment)
                    .commit();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static class ScreenFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(getArguments().getInt(PREFERENCES));
        }
    }
}
