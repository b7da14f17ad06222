/*
 * Shows the edit menu for one of the user's firms. The name from FIRM_NAME_EXTRA becomes the title
 * and, together with the URL from FIMR_LANGUAGE_URL_EXTRA, is handed to FirmEditFragment.
 */
package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.FirmEditFragment;

/**
 * Edit menu of one of the user's firms (FirmEditFragment), titled with the firm name.
 */
public class FirmEditActivity extends AppCompatActivity {

    public static final String FIRM_ID_EXTRA = "FIRM_ID_EXTRA";
    public static final String FIRM_NAME_EXTRA = "FIRM_NAME_EXTRA";
    // The misspelling matches the key AccountFragment sends.
    public static final String FIMR_LANGUAGE_URL_EXTRA = "FIMR_LANGUAGE_URL_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        String firmName = getIntent().getStringExtra(FIRM_NAME_EXTRA);
        setTitle(firmName);

        // On recreation the fragment manager restores the existing fragment, so the language URL
        // is read and the transaction runs only on the first creation.
        if (savedInstanceState == null) {
            String languageUrl = getIntent().getStringExtra(FIMR_LANGUAGE_URL_EXTRA);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentHostContainer, FirmEditFragment.newInstance(languageUrl, firmName))
                    .commit();
        }
    }
}
