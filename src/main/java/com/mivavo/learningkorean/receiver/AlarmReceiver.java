/*
 * On the favourite-word alarm, reads the entry to remind and the full remind list from BookMarkDB,
 * finds the entry's place in that list and posts a notification whose tap hands that place to
 * HomeActivity. The sound setting picks both a channel on API 26 and up and, on older versions,
 * the builder's sound or vibration.
 */
package com.mivavo.learningkorean.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

/**
 * Fired by the favourite-word alarm (Util.setAlarmLearnWordFav): shows the reminded word with the
 * lowest star, with the sound the setting names (sound_remind: 0 sound, 1 vibrate, 2 silent). Its
 * tap opens the favourites at that word.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 2;
    /**
     * A channel keeps the sound it was made with, so each setting has its own.
     */
    public static final String[] CHANNEL_IDS = {"remind_sound", "remind_vibrate", "remind_silent"};
    /**
     * Pattern in ms: wait 0, vibrate 300, pause 200, vibrate 300.
     */
    static final long[] VIBRATE = {0, 300, 200, 300};

    @Override
    public void onReceive(Context context, Intent intent) {
        BookMarkDB db = new BookMarkDB(context);
        GeneralEntry entry = db.getRemindEntry();
        ArrayList<GeneralEntry> reminds = db.getAllRemindEntry();
        // Closed before the early return, so it is closed on every path.
        db.closeDatabase();
        if (entry == null) {
            return;
        }
        // HomeActivity hands this index to FavoriteFragment, which lists getAllRemindEntry.
        int pos = 0;
        for (int i = 0; i < reminds.size(); i++) {
            if (reminds.get(i).getId() == entry.getId()) {
                // Matched by id; if the entry is not in the list, pos stays 0, the first
                // favourite.
                pos = i;
                break;
            }
        }

        // Also indexes CHANNEL_IDS and the name array, so it must be 0, 1 or 2.
        int sound = ReferenceControl.getSoundRemind(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            String name = context.getResources().getStringArray(com.mivavo.library.R.array.sound_remind)[sound];
            NotificationChannel channel = new NotificationChannel(CHANNEL_IDS[sound], name,
                    sound == 2 ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT);
            if (sound != 0) {
                // A channel plays the default sound unless told otherwise, so vibrate and silent
                // clear it.
                channel.setSound(null, null);
            }
            channel.enableVibration(sound == 1);
            if (sound == 1) {
                channel.setVibrationPattern(VIBRATE);
            }
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_IDS[sound]);
        } else {
            builder = new Notification.Builder(context);
        }
        // On API 26 and up the channel's settings win over these builder calls; they matter on
        // older versions.
        if (sound == 0) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } else if (sound == 1) {
            builder.setVibrate(VIBRATE);
        }

        Intent open = new Intent(context, HomeActivity.class);
        open.putExtra(Def.EXTRA_PHRASE_ENTRY_POS, pos);
        // CLEAR_TOP removes activities stacked above an existing HomeActivity so it comes to the
        // front.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT writes this pos into a pending intent left from an earlier alarm,
        // since request code 0 and the intent otherwise match.
        builder.setSmallIcon(com.mivavo.library.R.drawable.ic_star_on)
                .setContentTitle(entry.getKorean())
                .setContentText(entry.getPinyin() + " - " + entry.getTranslate())
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
