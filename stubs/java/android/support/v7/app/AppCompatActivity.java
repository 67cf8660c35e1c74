// Stand-in for appcompat-v7's AppCompatActivity, which the video player (cn.jzvd) names when it
// goes full screen; the app's screens are plain activities, so the player only tests for it.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return null;
    }
}
