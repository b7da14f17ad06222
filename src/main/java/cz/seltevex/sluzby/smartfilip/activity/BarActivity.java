package cz.seltevex.sluzby.smartfilip.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the firm app's screens opened over the menu: the title in the configured bar colour,
 * and the up arrow closes the screen.
 */
public abstract class BarActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen and returns to whatever opened it, not to a declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Every setTitle call passes through here, so all titles get the configured colour.
        super.onTitleChanged(BaseMenuActivity.coloredTitle(title), color);
    }
}
