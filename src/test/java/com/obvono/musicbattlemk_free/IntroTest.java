/*
 * Robolectric tests for Intro. The launcher activity waits for the licence callback, and only
 * after allow does it run its timed intro and then hand over to Main. In this build the checker
 * answers dontAllow on the main looper, and the first test checks that refusal. The other tests
 * call allow on Intro's own m_LicenseCheckerCallback through reflection. allowedIntro records
 * allowedAt, and idleFor measures every wait from that moment, so timed checks line up with the
 * steps Intro posts. The Before step registers the intro sound so the shadow player can play it.
 */
package com.obvono.musicbattlemk_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsoluteLayout;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

/** The launcher's licence gate and, behind it, the intro sequence. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads a private field declared on the object's own class, not on a superclass. The cast is
	 * unchecked, so a wrong target type fails only where the caller assigns the result.
	 */
	static <T> T get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/**
	 * The resource id the view's background was inflated from, which lets tests compare artwork by
	 * R.drawable id.
	 */
	static int art(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Main-looper uptime at the moment allow was called; idleFor counts from it.
	 */
	long allowedAt;

	/** Runs the main looper until ms after the licence allowed the intro (with a few frames of slack). */
	void idleFor(long ms) {
		// The looper advances by allowedAt + ms + 50 − now. For example, allowed at 1000, now 1200
		// and idleFor(2500) advance 2350 ms, to 3550.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(allowedAt + ms + 50 - SystemClock.uptimeMillis()));
	}

	@Before
	public void knowIntroSound() {
		// Registers the sound's android.resource URI with a 10,000 ms length and no preparation
		// delay, matching the URI Intro builds from its package and R.raw.effect_intro.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.effect_intro),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	/** Also the README's start command: prints what the screen shows. */
	@Test
	public void launcherShowsLicenceRefusal() throws Exception {
		// An alarm aimed at MyAlarmService is set first, because the refusal path is expected to
		// cancel it (checked below).
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
				PendingIntent.getService(app, 0, new Intent(app, MyAlarmService.class), 0));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class comes from the manifest's launch intent, so the test also proves
		// which activity launches.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity intro = Robolectric.buildActivity(cls, launch).setup().get();
		// Idling delivers the dontAllow that the checker posted.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());

		assertNull(shadowOf(am).getNextScheduledAlarm());
		assertEquals("Market Protection Result", shadowOf(dialog).getTitle().toString());
		// The message carries the refusal code 1, the checker's NOT_LICENSED, after a label and
		// before a line break.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("결과값 : 1\n"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK is expected to kill the process as well as finish the activity.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(intro.isFinishing());
	}

	/** Starts Intro and lets it in by the test's own call of the licence callback's allow. */
	ActivityController<Intro> allowedIntro() throws Exception {
		ActivityController<Intro> c = Robolectric.buildActivity(Intro.class).setup();
		LicenseCheckerCallback callback = get(c.get(), "m_LicenseCheckerCallback");
		// allowedAt is taken just before allow, so Intro's first posted step is timed from this
		// point or later.
		allowedAt = SystemClock.uptimeMillis();
		callback.allow(0);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@Test
	public void introSequenceLeadsToMain() throws Exception {
		Intro intro = allowedIntro().get();
		int width = get(intro, "WIDTH");
		int w = get(intro, "ratingW");
		for (int i = 1; i <= 3; i++) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) ((View) get(intro, "gameRating" + i)).getLayoutParams();
			// The three rating icons sit in a row at the top right: icon i is at x = WIDTH −
			// ratingW × (4 − i). With a width of 480 and icons 60 wide, they sit at 300, 360 and
			// 420, so the third ends at the right edge.
			assertEquals(width - w * (4 - i), lp.x);
			assertEquals(0, lp.y);
		}
		assertTrue(shadowOf((View) get(intro, "obvono_animation")).getAnimations().get(0) instanceof AlphaAnimation);
		View mainBg = get(intro, "mainBg");
		assertEquals(R.drawable.intro_bg, art(mainBg));

		// By 2.5 s after allow the background has switched to the music art, the frame animation
		// runs and the sound plays, while the first story image is still hidden.
		idleFor(2500);
		assertEquals(R.drawable.intro_music_back, art(mainBg));
		assertTrue(((AnimationDrawable) ((View) get(intro, "music_animation")).getBackground()).isRunning());
		assertTrue(((MediaPlayer) get(intro, "mp")).isPlaying());
		View story1 = get(intro, "music_back1"), story2 = get(intro, "music_back2");
		assertEquals(View.INVISIBLE, story1.getVisibility());

		// By 4 s the first story image shows; each click advances one story image.
		idleFor(4000);
		assertEquals(View.VISIBLE, story1.getVisibility());
		assertEquals(R.drawable.story_1, art(story1));
		story1.performClick();
		assertEquals(View.VISIBLE, story2.getVisibility());
		// Back is ignored during the story, so leaving is possible only through the second image.
		intro.onBackPressed();
		assertFalse(intro.isFinishing());
		story2.performClick();
		assertEquals(Main.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void soundPlaysAndPauseStopsItOnlyWhenSoundIsOn() throws Exception {
		ActivityController<Intro> c = allowedIntro();
		idleFor(2500);
		MediaPlayer mp = get(c.get(), "mp");
		// Pausing is expected to stop the player Intro started.
		c.pause();
		assertFalse(mp.isPlaying());

		// With isSound off in the preferences no player is ever created, so mp stays null. The
		// second allowedIntro resets allowedAt for its own waits.
		app.getSharedPreferences("MusicBattle", 0).edit().putBoolean("isSound", false).commit();
		c = allowedIntro();
		idleFor(2500);
		assertNull(get(c.get(), "mp"));
	}

	@Test
	public void destroyRemovesPendingStepsAndViews() throws Exception {
		ActivityController<Intro> c = allowedIntro();
		AbsoluteLayout layout = get(c.get(), "layout");
		View story2 = get(c.get(), "music_back2");
		// The late allow arrives after destroy; the checks below require that it neither restarts
		// the sequence nor leaves posted steps that attach story views.
		c.pause().stop().destroy();
		((LicenseCheckerCallback) get(c.get(), "m_LicenseCheckerCallback")).allow(0); // a late answer
		idleFor(5000);
		assertNull(story2.getParent());
		// Only the three rating icons, laid out before allow, are expected to remain.
		assertEquals(3, layout.getChildCount()); // the rating icons stay
	}

	@Test
	@Config(qualifiers = "w600dp-h1024dp-mdpi")
	public void screenSizePicksArtSet() throws Exception {
		// At a 600×1024 dp screen Intro picks art set 1, the x2 drawables, for both the background
		// and the rating icons.
		Intro intro = allowedIntro().get();
		assertEquals(1, (int) get(intro, "type"));
		assertEquals(R.drawable.intro_bgx2, art((View) get(intro, "mainBg")));
		assertEquals(R.drawable.by12x2, art((View) get(intro, "gameRating1")));
	}
}
