/*
 * Stand-in: appcompat-v7 28 no longer has ActionBarActivity (it was deprecated in favour of
 * AppCompatActivity and then removed). This one class keeps SettingsActivity and PhotoActivity
 * as they are; everything comes from AppCompatActivity.
 */
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
