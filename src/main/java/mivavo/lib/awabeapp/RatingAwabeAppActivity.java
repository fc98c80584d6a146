/*
 * A two-button rating prompt. Rating stores the rated flag, opens the store page of whichever app
 * hosts this screen, and closes; later only closes.
 */
package mivavo.lib.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mivavo.library.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

/**
 * Asks for a rating: rating opens this app's store page and is remembered; later just closes.
 */
public class RatingAwabeAppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_awabe_app);

        findViewById(R.id.btn_awabe_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before the store opens, so it stays set even if the user never
                // rates there. commit writes it synchronously.
                ReferenceControl.setRatedApp(RatingAwabeAppActivity.this, true);
                // getPackageName is the running app's own package, so the shared library screen
                // always rates its host app.
                UtilFunction.gotoAppMarket(RatingAwabeAppActivity.this, getPackageName());
                finish();
            }
        });
        findViewById(R.id.btn_awabe_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later stores nothing, so isRatedApp stays false and a caller may ask again.
                finish();
            }
        });
    }
}
