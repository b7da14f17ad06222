package cz.seltevex.sluzby.smartfilip.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.seltevex.sluzby.smartfilip.R;

/**
 * Start screen; its layout holds EntryActivityFragment, which syncs the firm config and opens the
 * menu activity.
 */
public class EntryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This does not extend BarActivity, so the title keeps the theme's colours.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
    }
}
