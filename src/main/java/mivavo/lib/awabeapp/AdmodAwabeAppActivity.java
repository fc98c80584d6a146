/*
 * Shows one promoted app taken from the launching intent, records in the default preferences that
 * it was shown, and offers an install button and a close button.
 */
package mivavo.lib.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivavo.library.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

/**
 * Promotes the app given as EXTRA_APP_ENTRY. Showing it marks that package as shown, so it is
 * not promoted again, and counts one more promo.
 */
public class AdmodAwabeAppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admod_awabe_app);
        // The caller must put a serialized AppEntry under EXTRA_APP_ENTRY, because its name is
        // read on the next line without a null check.
        final AppEntry appEntry = (AppEntry) getIntent().getSerializableExtra("EXTRA_APP_ENTRY");
        ((TextView) findViewById(R.id.tv_awabe_app_name)).setText(appEntry.getName());
        ((TextView) findViewById(R.id.tv_awabe_app_description)).setText(appEntry.getDescription());
        // The package name itself is the preference key, so these shown-flags live beside every
        // other key in the default preferences.
        ReferenceControl.setIntValue(this, appEntry.getStrpackage(), 1);
        ReferenceControl.addNumAdsApp(this);

        findViewById(R.id.btn_awabe_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store page opens over this screen, which stays open until close is tapped.
                UtilFunction.gotoAppMarket(AdmodAwabeAppActivity.this, appEntry.getStrpackage());
            }
        });
        findViewById(R.id.btn_awabe_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
