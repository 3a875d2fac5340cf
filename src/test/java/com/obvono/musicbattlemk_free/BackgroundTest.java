/*
 * Robolectric tests for the alarm-started MyAlarmService, the boot receiver
 * MyAlarmBootStartService and the PushPopup dialog. The alarm tests start the service, wait on its
 * worker thread and read back the one notification it posts. The boot tests store a close time in
 * the "MusicBattle" preferences, deliver the boot broadcast and read the alarm it schedules. The
 * popup test takes the intent the service starts, opens PushPopup with it and follows the wake
 * lock from being acquired to being released.
 */
package com.obvono.musicbattlemk_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** The alarm service, the boot receiver and the push popup. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * Three days in milliseconds (3 × 24 × 3,600,000), the delay the boot alarm is expected to
	 * count from the stored close time.
	 */
	static final long THREE_DAYS = 259200000L;
	Application app = RuntimeEnvironment.getApplication();

	/** Runs the service as the alarm starts it and returns its one notification. */
	Notification alarmNotification() throws Exception {
		ServiceController<MyAlarmService> c = Robolectric.buildService(MyAlarmService.class).create().startCommand(0, 1);
		long start = System.currentTimeMillis();
		// The service works on its own thread field, so the test joins it for up to ten seconds;
		// the next line expects more than four seconds to pass, so the service waits before it
		// notifies.
		c.get().thread.join(10000);
		assertTrue(System.currentTimeMillis() - start > 4000);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		// The notification is fetched by its id, 7, which is the only one the previous line
		// allows.
		return shadowOf(nm).getNotification(7);
	}

	@Test
	public void alarmServiceNotifiesInEnglishAndStopsItself() throws Exception {
		Notification n = alarmNotification();
		assertEquals("O2Jam Hero", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your income has been maxed out! There will be no additional income.",
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The tap leads to Intro, so a notification re-enters through the launcher's gate rather
		// than straight into Main.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intro.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "ko")
	public void alarmServiceNotifiesInKorean() throws Exception {
		Notification n = alarmNotification();
		assertEquals("오투잼 히어로", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("수입이 가득 찼어요! 더이상 수입이 발생하지 않아요.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** Delivers the boot broadcast with the given close time and returns the alarm's delay. */
	long bootAlarmDelay(long closedAgo) {
		SharedPreferences pref = app.getSharedPreferences("MusicBattle", 0);
		long now = System.currentTimeMillis();
		// The key is written exactly as the receiver reads it; closedAgo is subtracted, so a
		// negative value puts the close time in the future.
		pref.edit().putLong("isOnDestoryTime", now - closedAgo).commit();
		// onReceive is called directly, so the receiver runs at once on the test thread and its
		// writes are visible on the next line.
		new MyAlarmBootStartService().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		long screenOff = pref.getLong("isScreenOffTime", 0);
		assertTrue(Math.abs(screenOff - now) < 2000);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		Intent target = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(app.getPackageName(), target.getComponent().getPackageName());
		assertEquals(MyAlarmService.class.getName(), target.getComponent().getClassName());
		return alarm.getTriggerAtMs() - now;
	}

	@Test
	public void bootSchedulesAlarmThreeDaysAfterClose() {
		// Closed an hour ago gives 259,200,000 − 3,600,000 = 255,600,000 ms. Closed an hour ahead
		// is expected to give exactly three days, not three days plus an hour, so a future close
		// time counts as now. Both checks allow two seconds.
		assertEquals(THREE_DAYS - 3600000L, bootAlarmDelay(3600000L), 2000);
		assertEquals(THREE_DAYS, bootAlarmDelay(-3600000L), 2000);
	}

	@Test
	public void pushPopupShowsMessageAndReleasesWakeLock() {
		// Only create is run, so no start command launches the worker thread during this test.
		MyAlarmService service = Robolectric.buildService(MyAlarmService.class).create().get();
		service.wakeScreen();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		service.showDialog(true, "Your income is full");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PushPopup.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("screenFlag", false));
		assertEquals("Your income is full", started.getStringExtra("sndMsg"));

		PushPopup popup = Robolectric.buildActivity(PushPopup.class, started).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your income is full", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dismiss and finish posted by the click run; the lock is released only
		// because screenFlag was true.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(popup.isFinishing());
	}
}
