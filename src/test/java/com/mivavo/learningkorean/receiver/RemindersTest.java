/*
 * Robolectric tests that build HomeActivity and find the repeating alarms it set through the
 * shadow AlarmManager. Each alarm's saved Intent is delivered straight to a new instance of the
 * receiver class it names, and the notification posted in response is inspected. Words are
 * bookmarked with a star and reminder flag through remind before the activity is built, so the
 * scheduled alarms and their receivers see them.
 */
package com.mivavo.learningkorean.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.Run;
import com.mivavo.learningkorean.SplashActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.database.KoreanDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.controler.ReferenceControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Job 17: the two alarms HomeActivity sets, and what their receivers post. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // Runs before every test and before any activity is built, so each test starts after this
        // Run setup and the start-up database check request.
        Run.host();
        Run.request(app, Def.MESS_ID_CHECK_DB_ON_START_UP, null);
    }

    @Test
    public void dailyAlarmPostsTheLearningNotificationThatStartsTheApp() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The daily reminder is expected to repeat every AlarmManager.INTERVAL_DAY milliseconds.
        Notification posted = fire(alarm(AlarmLearnKoreanReceiver.class, AlarmManager.INTERVAL_DAY));
        assertEquals(app.getString(R.string.learn_daily_reminder), posted.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void wordAlarmPostsTheLowestStarRemindedWordThatOpensTheFavouritesAtIt() throws Exception {
        // Two reminded words with different stars: word 8 has star 3 and word 7 has star 1, so the
        // lower star belongs to word 7.
        remind(8, 3);
        remind(7, 1);
        // The interval is counted in half hours: 3 gives 3 * 30 * 60 * 1000 = 5,400,000 ms, the
        // value checked on the next alarm lookup.
        ReferenceControl.setIntervalHaftHourReminder(app, 3);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Notification posted = fire(alarm(AlarmReceiver.class, 3 * 30 * 60 * 1000L));
        assertEquals("犬", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("inu - dog", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // The tap Intent's EXTRA_PHRASE_ENTRY_POS is expected to be 0; -1 is the default if the
        // extra is missing.
        assertEquals(0, tap.getIntExtra(Def.EXTRA_PHRASE_ENTRY_POS, -1));
    }

    @Test
    public void wordAlarmPostsNothingWithoutAReminderAndFollowsTheSoundSetting() throws Exception {
        remind(7, 1);
        assertTrue(new BookMarkDB(app).isRemind(7));
        // Removes the entry getRemindEntry returns, so word 7 is no longer reminded, as the next
        // assertion checks.
        new BookMarkDB(app).removeRemindEntry(new BookMarkDB(app).getRemindEntry());
        assertFalse(new BookMarkDB(app).isRemind(7));
        Robolectric.buildActivity(HomeActivity.class).setup();
        // This test sets no interval, so the expected value is read back from the stored setting.
        ScheduledAlarm alarm = alarm(AlarmReceiver.class, ReferenceControl.getIntervalHaftHourReminder(app) * 30 * 60 * 1000L);
        assertNull(fire(alarm));

        remind(7, 1);
        // Row index is the sound setting; each row is {has sound, vibrates}: 0 is sound only, 1
        // vibration only, 2 neither.
        boolean[][] soundVibrate = {{true, false}, {false, true}, {false, false}};
        for (int setting = 0; setting < 3; setting++) {
            ReferenceControl.setSoundRemind(app, setting);
            // The same alarm is fired again for each setting; the channel of the new post shows
            // how the setting was applied.
            NotificationChannel channel = notifications.getNotificationChannel(fire(alarm).getChannelId());
            assertEquals("sound, setting " + setting, soundVibrate[setting][0], channel.getSound() != null);
            assertEquals("vibration, setting " + setting, soundVibrate[setting][1], channel.shouldVibrate());
        }
    }

    /** The alarm whose operation names this receiver, with its interval. */
    private ScheduledAlarm alarm(Class<? extends BroadcastReceiver> receiver, long interval) {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms are matched by the receiver's class name; only the first match has its
            // interval checked.
            if (intent.getComponent().getClassName().equals(receiver.getName())) {
                assertEquals(interval, alarm.getIntervalMs());
                return alarm;
            }
        }
        // Reached when no scheduled alarm targets the receiver, failing the test.
        throw new AssertionError("no alarm for " + receiver);
    }

    /** Delivers the alarm's Intent to a new receiver of the class it names; gives what was posted. */
    private Notification fire(ScheduledAlarm alarm) throws Exception {
        // Clears earlier posts so the list read below holds only what this delivery posted; an
        // empty list yields null.
        notifications.cancelAll();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(app, intent);
        return shadowOf(notifications).getAllNotifications().isEmpty() ? null : shadowOf(notifications).getAllNotifications().get(0);
    }

    private void remind(int id, int star) {
        // Ids are 1-based, so id 7 is index 6 of the full phrase list.
        GeneralEntry word = new KoreanDB(app).getAllListPharse().get(id - 1);
        word.setStar(star);
        word.setRemind(true);
        new BookMarkDB(app).addBookmarkEntry(word);
    }
}
