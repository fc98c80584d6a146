package mivavo.lib.base;

import android.app.Activity;

/**
 * A plain activity: the splash finishes right after it opens home, so BaseMainActivity's exit
 * flow must not run here.
 */
public class BaseSplashActivity extends Activity {
}
