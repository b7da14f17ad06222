/*
 * Background task whose work returns 0 and whose completion step does nothing.
 */
package cz.seltevex.sluzby.core.asynch;

import android.os.AsyncTask;

public class InitGcmTask extends AsyncTask<Void, Void, Long> {

    @Override
    protected Long doInBackground(Void... params) {
        return 0L;
    }

    @Override
    protected void onPostExecute(Long result) {
    }
}
