package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.LoginAccountFragment;

/**
 * Hosts LoginAccountFragment. The fragment logs in and finishes this activity itself; with
 * IS_ACTIVITY_FOR_RESULT_TAG set it returns RESULT_OK first. "IS_JOB_LOGIN" selects the job
 * login variant.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Boolean extra: the caller waits for a result, so a successful login sets RESULT_OK.
     */
    public static final String IS_ACTIVITY_FOR_RESULT_TAG = "IS_ACTIVITY_FOR_RESULT_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setTitle(R.string.title_login);

        // The fragment is retained, so after a rotation the fragment manager brings it back.
        if (savedInstanceState == null) {
            // Without IS_JOB_LOGIN the caller gets the regular login. The retained fragment keeps
            // its mode after a rotation.
            boolean isJobLogin = getIntent().getBooleanExtra(LoginAccountFragment.IS_JOB_LOGIN, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentHostContainer, LoginAccountFragment.newInstance(isJobLogin))
                    .commit();
        }
    }
}
