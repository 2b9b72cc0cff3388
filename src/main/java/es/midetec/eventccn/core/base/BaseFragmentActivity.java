package es.midetec.eventccn.core.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: the support fragment manager and AppCompat dialogs.
 */
public class BaseFragmentActivity extends AppCompatActivity {
}
