/*
 * Static helpers for the app: locating the local database file, tinting the status bar, a
 * character-shift string decoder, file copying, time formatting, drawable lookup by name, and
 * scheduling two repeating reminder alarms. The database path is built from the names in Def, and
 * ServerDataController copies the database into that same folder, so that copy has to finish
 * before getDatabasePath can return a path.
 */
package com.mivavo.learningkorean.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.mivavo.learningkorean.receiver.AlarmLearnKoreanReceiver;
import com.mivavo.learningkorean.receiver.AlarmReceiver;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.controler.ReferenceControl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {
    /**
     * Picks a storage directory with at least 5 MB free (5 * 1024 * 1024 = 5,242,880 bytes),
     * asking for the folder to be created. It returns the absolute path of data/<database name>
     * inside it, but only if that file already exists; otherwise, or when no directory qualifies,
     * it returns null.
     */
    public static String getDatabasePath(Context context) {
        String rstDbPath = null;
        // If not exists cache folder -> create cache folder
        File cacheFolder = UtilStorage
                .getStorageDirByMinFreeSpace(context,
                        Def.SDCARD_FOLDER, 5 * 1024 * 1024, true);

        if (cacheFolder != null) {
            File fileData = new File(cacheFolder,
                    Def.SDCARD_DATA_FOLDER + File.separator
                            + getDatabaseName());
            if (fileData.exists()) {
                rstDbPath = fileData.getAbsolutePath();
            }
        }

        return rstDbPath;
    }

    /**
     * Single place that names the current database file, so a renamed file only needs
     * Def.SDCARD_DB_NEW changed.
     */
    public static String getDatabaseName() {
        return Def.SDCARD_DB_NEW;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void changeSystemStatusBar(int idColor, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(idColor);
    }

    /**
     * Decryption: shifts every char back by (randomVal % 10) + 49, '@' becomes a space
     */
    public static String decryption(String s, int randomVal) {
        String rst = "";
        if (s != null && !s.equals("")) {
            int encry = (randomVal % 10) + 49;
            for (char c : s.toCharArray()) {
                // Subtraction is done on the char itself, so the result stays a 16-bit char value.
                c -= encry;
                if (c == '@') {
                    c = ' ';
                }
                rst = rst + Character.toString(c);
            }
        }
        return rst;
    }

    /**
     * Copies in 8 KB chunks and truncates any existing target; a read or write failure is rethrown
     * with both paths in the message, and a failure to write the last chunk on close is thrown too.
     */
    public static void copyFile(File oldLocation, File newLocation)
            throws IOException {
        // Both files must be non-null and the source must exist; otherwise the else branch throws.
        if (newLocation != null && oldLocation != null && oldLocation.exists()) {
            if (!newLocation.exists()) {
                newLocation.createNewFile();
            }
            BufferedInputStream reader = new BufferedInputStream(
                    new FileInputStream(oldLocation));
            BufferedOutputStream writer = new BufferedOutputStream(
                    new FileOutputStream(newLocation, false));
            try {
                byte[] buff = new byte[8192];
                int numChars;
                while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
                    writer.write(buff, 0, numChars);
                }
            } catch (IOException ex) {
                throw new IOException("IOException when transferring "
                        + oldLocation.getPath() + " to "
                        + newLocation.getPath());
            } finally {
                // The reader is closed first, and a failure there is ignored so that the writer
                // still gets closed and flushed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        // Empty
                    }
                    writer.close();
                }
            }
        } else {
            throw new IOException("Old location does not exist when transferring "
                    + oldLocation.getPath() + " to "
                    + newLocation.getPath());
        }
    }

    /**
     * Minutes are not wrapped into hours: 125 gives "02:05" and 6000 gives "100:00".
     */
    public static String toMinuteString(int second) {
        String secChar = String.format("%02d", second % 60);
        String minuteChar = String.format("%02d", second / 60);
        return minuteChar + ":" + secChar;
    }

    /**
     * Looks the name up in this package's drawable resources; Android's getIdentifier returns 0
     * when no drawable has that name.
     */
    public static int getImageId(Context ctx, String imgName) {
        return ctx.getResources().getIdentifier(imgName, "drawable",
                ctx.getPackageName());
    }

    /**
     * The intent is explicit and uses request code 0, so cancel() removes any earlier alarm for
     * this receiver and only one schedule exists at a time. With numDay 2, the first alarm goes
     * off 172,800,000 ms from now and then repeats every 2 days; the 1000L factor makes the
     * multiplication finish in long.
     */
    public static void setAlarmLearnDaily(Context context, int numDay) {
        Intent intent = new Intent(context, AlarmLearnKoreanReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + (numDay * 24 * 60 * 60 * 1000L),
                numDay * 24 * 60 * 60 * 1000L,
                pendingIntent);
    }

    /**
     * Same cancel-then-reschedule pattern for a different receiver. The interval is the stored
     * number of half-hours, so a stored value of 3 gives 3 * 30 * 60 * 1000 = 5,400,000 ms (90
     * minutes) for both the first delay and each repeat.
     */
    public static void setAlarmLearnWordFav(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

        int numHalfHour = ReferenceControl.getIntervalHaftHourReminder(context);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + (numHalfHour * 30L * 60 * 1000),
                numHalfHour * 30L * 60 * 1000,
                pendingIntent);
    }

}
