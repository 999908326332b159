package world.tech.com.namesinpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher, also opened by push notifications: it opens the main screen and closes itself.
 */
public class SplashscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, NamesInPicActivity.class));
        finish();
    }
}
