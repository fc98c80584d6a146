/*
 * A base activity that fetches a shared list of promoted apps on start and, when closing, chooses
 * at most one screen to open first: a rating prompt, a promotion for an app that is not installed,
 * or an interstitial ad. Subclasses call initAds to set the flags and load the banner and
 * interstitial, and finish reads those flags later. The app list lives in the static
 * DefAwabeApp.appList, which the handler fills when the background controller posts its result.
 * getAppEntryAdmod then reads that list to pick a promotion.
 */
package mivavo.lib.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;

import com.mivavo.library.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivavo.lib.awabeapp.AdmodAwabeAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.AwabeAppController;
import mivavo.lib.awabeapp.DefAwabeApp;
import mivavo.lib.awabeapp.RatingAwabeAppActivity;
import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;
import java.util.Iterator;

public class BaseMainActivity extends ActionBarActivity {
    private InterstitialAd interstitial;
    private boolean isShowFullAds = false;
    private boolean isAnimitionBackAndAdsApp = false;

    @Override
    protected void onStart() {
        getAppList();
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back presses go through finish so the same exit choice runs.
        finish();
    }

    public void finish() {
        // Offline, no promotion or ad is tried; the activity just closes.
        if (!UtilFunction.isOnline(this)) {
            super.finish();
            if (isAnimitionBackAndAdsApp)
                overridePendingTransition(R.animator.open_main, R.animator.close_next);
        } else {
            AppEntry appEntry = getAppEntryAdmod(this);

            // Checks run in order. With more than two ads recorded (for example three) and no
            // rating yet, the rating prompt wins. Otherwise an unpromoted app is shown, then the
            // rating prompt, then the interstitial for Vietnamese users. When
            // isAnimitionBackAndAdsApp is true, every screen branch is skipped and only the
            // interstitial branch remains.
            if (ReferenceControl.getNumAdsApp(this) > 2 && !ReferenceControl.isRatedApp(this) && !isAnimitionBackAndAdsApp) {
                Intent intent = new Intent(this, RatingAwabeAppActivity.class);
                startActivity(intent);
            } else if (appEntry != null && !isAnimitionBackAndAdsApp) {
                Intent intent = new Intent(BaseMainActivity.this, AdmodAwabeAppActivity.class);
                intent.putExtra("EXTRA_APP_ENTRY", appEntry);
                startActivity(intent);
            } else if (!ReferenceControl.isRatedApp(this) && !isAnimitionBackAndAdsApp) {
                Intent intent = new Intent(BaseMainActivity.this, RatingAwabeAppActivity.class);
                startActivity(intent);
            } else {
                if (UtilLanguage.isVietnamese(this)) {
                    displayInterstitial();
                }
            }
            // Closing after startActivity lets the chosen screen open over this one.
            super.finish();
            if (isAnimitionBackAndAdsApp)
                overridePendingTransition(R.animator.open_main, R.animator.close_next);
        }
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            // Returning false lets the Handler also run its own handleMessage after this callback.
            WebserviceMess ws = (WebserviceMess) ms.obj;
            DefAwabeApp.appList = (ArrayList<AppEntry>) ws.getData();
            return false;
        }
    });

    private void getAppList() {
        // The list is static, so a filled list is reused by later activities and only a null or
        // empty one triggers a fetch.
        if (DefAwabeApp.appList == null || DefAwabeApp.appList.size() <= 0) {
            WebserviceMess reqMessage = new WebserviceMess();
            reqMessage.setMessId(0);
            AwabeAppController controller = new AwabeAppController(this, handler, reqMessage);
            // The thread-pool executor keeps this fetch from waiting behind other AsyncTasks.
            controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The content view should already be set, because the banner goes into R.id.lnAdmob. If that
     * view is absent, addAdMod returns without adding anything.
     */
    protected void initAds(boolean isShowBannerAds, boolean isShowFullAds, boolean isAnimitionBackAndAdsApp) {
        this.isShowFullAds = isShowFullAds;
        this.isAnimitionBackAndAdsApp = isAnimitionBackAndAdsApp;

        if (isShowBannerAds) {
            ViewGroup ad = (ViewGroup) findViewById(R.id.lnAdmob);
            AdsUtil.addAdMod(this, ad);
        }

        // The interstitial loads even when isShowFullAds is false; displayInterstitial checks that
        // flag before showing.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admod_id_full));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.setAdListener(new AdListener(){
            public void onAdLoaded(){
                super.onAdLoaded();
            }

            public void onAdOpened(){
                onAdShowed();
            }
        });
        interstitial.loadAd(adRequest);
    }

    /**
     * The third flag is taken and not used.
     */
    protected void initAds(boolean isShowBannerAds, boolean isShowFullAds, boolean unused, boolean isAnimitionBackAndAdsApp) {
        initAds(isShowBannerAds, isShowFullAds, isAnimitionBackAndAdsApp);
    }

    /**
     * Called when the interstitial opens; subclasses override it to go on after an ad.
     */
    protected void onAdShowed() {
    }

    public void displayInterstitial() {
        try {
            // All conditions must hold; any exception from showing is swallowed.
            if (isShowFullAds && interstitial != null && interstitial.isLoaded() && !UtilFunction.isRemoveAdsWithDict(this))
                interstitial.show();
        } catch (Exception ex) {

        }
    }

    /**
     * The isShowFullAds flag is ignored here.
     */
    public void displayInterstitialNoCheck() {
        if (UtilFunction.isRemoveAdsWithDict(this))
            return;
        try {
            // Shows only when the random draw is 7 or more.
            if (interstitial != null && interstitial.isLoaded() && UtilRandom.random(0, 9) >= 7)
                interstitial.show();
        } catch (Exception ex) {

        }
    }

    // First listed app that is neither installed nor already promoted
    private AppEntry getAppEntryAdmod(Context context) {
        if (DefAwabeApp.appList == null || DefAwabeApp.appList.size() == 0) return null;

        for (AppEntry app : DefAwabeApp.appList) {
            if (!UtilFunction.isAppInstall(context, app.getStrpackage()) && ReferenceControl.getIntValue(context, app.getStrpackage()) < 1)
                return app;
        }
        return null;
    }
}
