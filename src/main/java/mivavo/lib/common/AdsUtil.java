/*
 * Puts a smart banner AdView into a container when the device is online and ads are not removed,
 * and otherwise hides the container's parent. Returns the new view, or null when no banner is
 * added.
 */
package mivavo.lib.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mivavo.library.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdsUtil {
    public static AdView addAdMod(Activity act, ViewGroup group) {
        // A null container is left alone and yields null.
        if (group == null)
            return null;
        AdView adView = null;
        if (UtilFunction.isOnline(act) && !UtilFunction.isRemoveAdsWithDict(act)) {
            // Clearing first stops repeated calls from stacking banners. The parent that an offline
            // call hid shows again.
            group.removeAllViews();
            ((ViewGroup)group.getParent()).setVisibility(View.VISIBLE);
            adView = new AdView(act);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(act.getString(R.string.admod_id_banner));
            // The banner spans the full width, and its height wraps the ad.
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(param);
            group.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            adView.loadAd(adRequest);
        }else{
            ((ViewGroup)group.getParent()).setVisibility(View.GONE);
        }
        // Null when offline or ads are removed, so callers must check before use.
        return adView;
    }
}
