/*
 * Checks with Robolectric that ExitActivity finishes itself during onCreate, so create() alone is
 * enough and the activity never has to be resumed.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    @Test
    public void closesAsSoonAsItIsCreated() {
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).create().get();

        assertTrue(activity.isFinishing());
    }
}
