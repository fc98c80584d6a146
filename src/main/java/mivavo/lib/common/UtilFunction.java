/*
 * Static helpers that do not share state: fade-ins, checks on network, packages, orientation and
 * screen size, and intents that share text, send mail, open store pages, launch the dictionary or
 * ask for a translation.
 */
package mivavo.lib.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class UtilFunction {
    /**
     * The maker's dictionary app: installed, it removes the ads, and startComboTranslate opens it.
     */
    public static final String PACKAGE_DICTIONARY = "com.mivavo.dictionary";

    /**
     * viewId must name a view in act's current layout.
     */
    public static void fadein(Activity act, int viewId, int duration) {
        fadeInView(act.findViewById(viewId), duration);
    }

    public static void fadeInView(View view, int duration) {
        // Only the drawing fades from transparent to opaque; the view's own alpha property is left
        // unchanged.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(duration);
        view.startAnimation(anim);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null test.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstall(Context context, String packageName) {
        try {
            // Flags 0 ask only whether the package exists; NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isRemoveAdsWithDict(Context context) {
        return isAppInstall(context, PACKAGE_DICTIONARY);
    }

    public static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // This compares the shortest side in dp. A 1080 px wide phone at density 2.625 is about
        // 411 dp, so it counts as a phone; a 1200 px side at density 2 is 600 dp, so it counts as
        // a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void share(Activity act, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser uses the subject as its title, so the user picks the app every time.
        act.startActivity(Intent.createChooser(intent, subject));
    }

    public static void gotoAppMarket(Activity act, String packageName) {
        // startActivity throws ActivityNotFoundException when no installed app handles the market
        // scheme.
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static void sendFeedback(Activity act, String subject, String email) {
        // SENDTO with a mailto URI limits the choice to mail apps, with the address already filled
        // in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        act.startActivity(intent);
    }

    /**
     * Opens the dictionary app when it is installed, else its store page.
     */
    public static void startComboTranslate(Activity act) {
        if (isAppInstall(act, PACKAGE_DICTIONARY))
            act.startActivity(act.getPackageManager().getLaunchIntentForPackage(PACKAGE_DICTIONARY));
        else
            gotoAppMarket(act, PACKAGE_DICTIONARY);
    }

    /**
     * Asks a translator for the text; its language code goes in the extra "language".
     */
    public static void translate(Activity act, String text, String language) {
        // Handled by whichever app answers the platform's ACTION_TRANSLATE.
        Intent intent = new Intent(Intent.ACTION_TRANSLATE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("language", language);
        act.startActivity(intent);
    }
}
