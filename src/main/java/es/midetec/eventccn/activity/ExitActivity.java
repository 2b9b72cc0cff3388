/*
 * Finishes itself as soon as it is created and removes its task from the recent-apps list.
 */
package es.midetec.eventccn.activity;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }

}
