/*
 * Robolectric tests for Main, the game screen: a WebView of the server's pages, six bottom tabs
 * with badges, and a JavaScript bridge registered as "Android". Before each test the device gets a
 * fixed device id, line number and Wi-Fi MAC, which Main encrypts with MCrypt into its login URL.
 * decrypt undoes this with the key and IV read by reflection from MCrypt, so the expectations
 * follow MCrypt's settings. Tests drive Main through the bridge, the WebViewClient, the tab views
 * and the back key. They read results from the last loaded URL, dialogs, toasts, the SoundPool,
 * the vibrator and the "MusicBattle" preferences. After each test BillingHelper's static paid flag
 * is reset.
 */
package com.obvono.musicbattlemk_free;

import static com.obvono.musicbattlemk_free.IntroTest.art;
import static com.obvono.musicbattlemk_free.IntroTest.get;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The game screen, started directly as it lies behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Base of every page Main is expected to load; the page checks build their URLs by appending
	 * to it.
	 */
	static final String SERVER = "https://app-server.example/music_battle_and/";
	static final String DEVICE_ID = "356938035643809";
	/**
	 * Field names of the six tab views in tab order; the page and art arrays in
	 * tabsLoadTheirPagesAndShowBadges use the same order.
	 */
	static final String[] TABS = {"bottomHome", "bottomScience", "bottomBattle", "bottomUnit", "bottomBuilding", "bottomAliance"};
	Application app = RuntimeEnvironment.getApplication();
	TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
	WifiInfo wifi = ShadowWifiInfo.newInstance();
	Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

	@Before
	public void device() {
		shadowOf(tm).setDeviceId(DEVICE_ID);
		shadowOf(tm).setLine1Number("+82 10-1234-5678");
		shadowOf(wifi).setMacAddress("02:1a:2b:3c:4d:5e");
		// The WifiInfo carrying the MAC is installed as the current connection, which is where
		// Main reads it.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@After
	public void unpaid() {
		// BillingHelper keeps its paid flag in a static field, so without this reset a paid answer
		// would carry into later tests.
		BillingHelper.answerPaid(false);
	}

	Main start() {
		// setup runs create, start and resume; Main is built directly because in this build the
		// licence check in front of it always refuses.
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	static Main.JavaScriptInterface js(Main main) throws Exception {
		WebView web = get(main, "webView");
		// The object Main added to its WebView under the name "Android", which is what page
		// scripts call.
		return (Main.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
	}

	static String loaded(Main main) throws Exception {
		return shadowOf((WebView) get(main, "webView")).getLastLoadedUrl();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(int button) {
		// Idling after the click runs whatever the button's handler posted, such as a page load or
		// finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static int shown(Main main, String view) throws Exception {
		return ((View) get(main, view)).getVisibility();
	}

	/** Decrypts what Main sends, with MCrypt's key and IV, and splits its fields. */
	static String[] decrypt(String url, String prefix) throws Exception {
		// The URL is the assertion message, so a wrong prefix shows what was actually loaded.
		assertTrue(url, url.startsWith(prefix));
		String hex = url.substring(prefix.length());
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// Each pair of hex digits becomes one byte, the reverse of MCrypt.bytesToHex: "0a"
			// becomes 10 and "ff" becomes −1.
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		MCrypt m = new MCrypt();
		// Like MCrypt, the cipher uses no padding of its own. The trailing zero bytes that MCrypt
		// added to fill the last block are removed at the return, and the text is then split on
		// "::".
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(((String) get(m, "SecretKey")).getBytes("UTF-8"), "AES"),
				new IvParameterSpec(((String) get(m, "iv")).getBytes("UTF-8")));
		return new String(c.doFinal(data), "UTF-8").replaceAll("\0+$", "").split("::");
	}

	/** Server time (GMT+9) of the field, less now: near zero when the field holds the date. */
	static long sinceNow(String pattern, String field) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
		// Now is printed and parsed with the same pattern and zone, so it is cut to the pattern's
		// precision. With "yyyyMMdd", now falls to midnight, and a field holding today's date
		// gives 0.
		return format.parse(field).getTime() - format.parse(format.format(new Date())).getTime();
	}

	@Test
	public void startLoadsLoginWithEncryptedDeviceInfo() throws Exception {
		Main main = start();
		// The login payload is ten fields. Field 0 is the device id and the line number's digits
		// joined by "_". Fields 1–3 are Build.DEVICE, the OS name and Build.VERSION.RELEASE. Field
		// 4 is the local time. Fields 5–8 are the language, the package, the version and the
		// channel. Field 9 is the MAC with its colons removed.
		String[] f = decrypt(loaded(main), SERVER + "home/login?device=");
		assertArrayEquals(new String[] {DEVICE_ID + "_821012345678", Build.DEVICE, "Android OS", Build.VERSION.RELEASE},
				Arrays.copyOfRange(f, 0, 4));
		// The time field must be within a minute of now in GMT+9.
		assertEquals(0, sinceNow("yyyy-MM-dd HH:mm:ss", f[4]), 60000);
		assertArrayEquals(new String[] {"en", "com.obvono.music_battle_and", "1.0", "market", "021a2b3c4d5e"},
				Arrays.copyOfRange(f, 5, 10));
		for (String tab : TABS) {
			assertEquals(View.VISIBLE, shown(main, tab));
		}
		assertEquals(View.INVISIBLE, shown(main, "notiImage"));
		assertEquals(View.INVISIBLE, shown(main, "notiImage2"));
		assertEquals(View.INVISIBLE, shown(main, "progressImg"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No mobile network, only Wi-Fi connected: the login still loads, so a missing mobile
		// entry must not count as offline.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(loaded(start()).startsWith(SERVER + "home/login?device="));
	}

	/**
	 * Both failure cases end in the same warning; its OK finishes Main.
	 */
	void assertWarningFinishes(Main main) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_warning), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.dialog_3g_message), shadowOf(dialog).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void warnsWithoutNetworkOrDeviceIdentity() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The default mobile entry is kept so it can be restored for the second case.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					true, NetworkInfo.State.DISCONNECTED));
		}
		Main offline = start();
		// When offline, Main never creates the WebView.
		assertNull(get(offline, "webView"));
		assertWarningFinishes(offline);

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(tm).setDeviceId(null);
		shadowOf(wifi).setMacAddress(null);
		Main anonymous = start();
		// With no device id and no MAC, the WebView exists but nothing loads, and the same warning
		// appears.
		assertNull(loaded(anonymous));
		assertWarningFinishes(anonymous);
	}

	@Test
	public void tabsLoadTheirPagesAndShowBadges() throws Exception {
		Main main = start();
		SoundPool pool = get(main, "soundPool");
		String[] pages = {"user", "play", "battle", "gear", "business", "recruit"};
		int[] off = {R.drawable.m_01_off, R.drawable.m_02_off, R.drawable.m_03_off, R.drawable.m_04_off, R.drawable.m_05_off, R.drawable.m_06_off};
		int[] on = {R.drawable.m_01_on, R.drawable.m_02_on, R.drawable.m_03_on, R.drawable.m_04_on, R.drawable.m_05_on, R.drawable.m_06_on};
		for (int i = 0; i < TABS.length; i++) {
			((View) get(main, TABS[i])).performClick();
			// Each tab loads its own page under /main, and only the clicked tab shows its "on"
			// art.
			assertEquals(SERVER + pages[i] + "/main", loaded(main));
			for (int j = 0; j < TABS.length; j++) {
				assertEquals(TABS[j], i == j ? on[j] : off[j], art((View) get(main, TABS[j])));
			}
		}
		// One click sound per tab click: six in all.
		assertEquals(6, shadowOf(pool).getResourcePlaybacks(R.raw.effect_click).size());
		assertEquals(View.INVISIBLE, shown(main, "notiImage"));
		assertFalse(shadowOf(vibrator).isVibrating());

		// The badge count set from the page appears only on the next tab click, together with a
		// vibration.
		js(main).showData("noti.php", "3");
		((View) get(main, "bottomScience")).performClick();
		assertEquals(View.VISIBLE, shown(main, "notiImage"));
		assertEquals("3", ((TextView) get(main, "notiLabel")).getText().toString());
		assertEquals(View.INVISIBLE, shown(main, "notiImage2"));
		assertTrue(shadowOf(vibrator).isVibrating());

		js(main).showDataSetting("is_sound", "0");
		js(main).showDataSetting("is_vib", "0");
		// A second of looper time lets the earlier vibration end, so the checks below see only
		// what the next click does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(pool).clearPlayed();
		((View) get(main, "bottomBattle")).performClick();
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.effect_click));
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void pageEventsAndLinks() throws Exception {
		Main main = start();
		WebView web = get(main, "webView");
		WebViewClient client = shadowOf(web).getWebViewClient();
		js(main).showData("noti.php", "3");
		js(main).showData("noti2.php", "2");
		((View) get(main, "bottomBattle")).performClick();
		// Starting the user page hides the first badge, while the second badge set from noti2.php
		// shows.
		client.onPageStarted(web, SERVER + "user/main", null);
		assertEquals(View.VISIBLE, shown(main, "progressImg"));
		assertEquals(View.INVISIBLE, shown(main, "notiImage"));
		assertEquals(View.VISIBLE, shown(main, "notiImage2"));
		// Starting the recruit page hides the second badge; finishing any page hides the
		// background and the progress image.
		client.onPageStarted(web, SERVER + "recruit/main", null);
		assertEquals(View.INVISIBLE, shown(main, "notiImage2"));
		client.onPageFinished(web, SERVER + "recruit/main");
		assertEquals(View.INVISIBLE, shown(main, "backgroundImg"));
		assertEquals(View.INVISIBLE, shown(main, "progressImg"));
		((View) get(main, "bottomBattle")).performClick();
		// Once the user page has opened, the first badge stays hidden on the next tab click.
		assertEquals(View.INVISIBLE, shown(main, "notiImage"));

		String page = loaded(main);
		// A link off the server returns true and opens outside in an ACTION_VIEW activity. The
		// server's address over plain http is treated the same way, and neither changes the page.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://shop.example/item"));
		Intent outside = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://shop.example/item", outside.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://app-server.example/music_battle_and/gear/main"));
		assertEquals("http", shadowOf(main).getNextStartedActivity().getData().getScheme());
		assertEquals(page, loaded(main));
		// Of the server's own pages, gear/main is expected to be left to the WebView (false,
		// nothing loaded by Main), while business/main is loaded by Main itself (true).
		assertFalse(client.shouldOverrideUrlLoading(web, SERVER + "gear/main"));
		assertEquals(page, loaded(main));
		assertTrue(client.shouldOverrideUrlLoading(web, SERVER + "business/main"));
		assertEquals(SERVER + "business/main", loaded(main));
	}

	@Test
	public void bridgeDialogs() throws Exception {
		Main main = start();
		js(main).showToast("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		js(main).showAlert("Title", "Sold out");
		assertEquals("Sold out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		js(main).showConfirm("Title", "Disband?", "1005");
		click(AlertDialog.BUTTON_POSITIVE);
		// The confirm id chooses both the page and the record. A leading 1 means unit.php and a
		// leading 2 means building.php, and the rest of the id is the number with its leading
		// zeros dropped: "1005" gives 5 and "2012" gives 12. The negative button loads nothing.
		assertEquals(SERVER + "unit.php?disband_id=5", loaded(main));
		js(main).showConfirm("Title", "Disband?", "2012");
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(SERVER + "unit.php?disband_id=5", loaded(main));
		js(main).showConfirm("Title", "Disband?", "2012");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(SERVER + "building.php?disband_id=12", loaded(main));

		// showConfirm2 only shows its message; the test expects no page load from it.
		js(main).showConfirm2("Title", "Really?");
		assertEquals("Really?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void bridgeDataAndSettings() throws Exception {
		Main main = start();
		SoundPool pool = get(main, "soundPool");
		// The file name picks the raw sound. effect_won plays without vibrating, while effect_lost
		// also vibrates.
		js(main).showSoundPlay("effect_won.wav");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.effect_won));
		assertFalse(shadowOf(vibrator).isVibrating());
		js(main).showSoundPlay("effect_lost.wav");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.effect_lost));
		assertTrue(shadowOf(vibrator).isVibrating());

		// copy.php puts the text on the clipboard and shows it in a toast. openURL.php opens a
		// view activity, and openURL_mail.php opens a send-to activity.
		js(main).showData("copy.php", "COUPON-7");
		assertEquals("COUPON-7", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("COUPON-7", ShadowToast.getTextOfLatestToast());
		js(main).showData("openURL.php", "http://news.example/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		js(main).showData("openURL_mail.php", "mailto:help@example.com");
		assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());

		// Page setting names map to preference keys: is_sound to isSound, is_vib to isVib,
		// is_noti_full to isNoti and is_noti_news to isNoti2, with "0" as false and "1" as true.
		js(main).showDataSetting("is_sound", "0");
		js(main).showDataSetting("is_vib", "0");
		js(main).showDataSetting("is_noti_full", "0");
		js(main).showDataSetting("is_noti_news", "1");
		SharedPreferences pref = app.getSharedPreferences("MusicBattle", 0);
		assertFalse(pref.getBoolean("isSound", true));
		assertFalse(pref.getBoolean("isVib", true));
		assertFalse(pref.getBoolean("isNoti", true));
		assertTrue(pref.getBoolean("isNoti2", false));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(pool).clearPlayed();
		js(main).showSoundPlay("effect_fail.wav");
		js(main).showData("vib.php", "");
		// With sound and vibration off, neither a bridge sound nor vib.php has any effect.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.effect_fail));
		assertFalse(shadowOf(vibrator).isVibrating());
		// A fresh Main reads isSound back from the preferences.
		assertFalse((Boolean) get(start(), "isSound"));
	}

	@Test
	public void purchaseAsksBillingAndSendsThePaidOrder() throws Exception {
		Main main = start();
		String page = loaded(main);
		BillingHelper.latestPurchase = null;
		js(main).showData("payment.php", "10");
		idle();
		// BillingHelper reports billing as supported only while its running flag is set, so with
		// no BillingService created no purchase is requested.
		assertNull("no billing service running", BillingHelper.latestPurchase);

		ServiceController<BillingService> billing = Robolectric.buildService(BillingService.class).create();
		js(main).showData("payment.php", "10");
		idle();
		// The product id is the item prefix followed by the amount padded to four digits: "10"
		// becomes 0010.
		assertEquals("o2jamhero.item.0010", BillingHelper.latestPurchase.productId);
		assertEquals("아이템 구매 실패", ShadowToast.getTextOfLatestToast());
		// An unpaid answer shows a failure toast and leaves the page as it was.
		assertEquals(page, loaded(main));

		BillingHelper.answerPaid(true);
		js(main).showData("payment.php", "10");
		idle();
		// A paid order loads user/manager with seven encrypted fields. Field 0 is a 14-digit
		// timestamp, then "_", the device id, "_" and the line digits. Field 1 is the app id
		// setting, field 2 today's date, field 3 the channel, field 4 the amount, field 5 the line
		// digits and field 6 the store's order id.
		String[] f = decrypt(loaded(main), SERVER + "user/manager?product_info=");
		assertEquals(0, sinceNow("yyyyMMddHHmmss", f[0].substring(0, 14)), 60000);
		assertEquals("_" + DEVICE_ID + "_821012345678", f[0].substring(14));
		assertEquals(0, sinceNow("yyyyMMdd", f[2]), 24 * 3600000);
		assertArrayEquals(new String[] {"YOUR_APP_ID", "market", "10", "821012345678", BillingHelper.latestPurchase.orderId},
				new String[] {f[1], f[3], f[4], f[5], f[6]});
		assertNotNull(BillingHelper.latestPurchase.orderId);
		assertEquals("결제 요청 완료", ShadowToast.getTextOfLatestToast());
		// The service is destroyed so its running state does not outlast this test.
		billing.destroy();
	}

	@Test
	public void backAsksBeforeQuitting() {
		Main main = start();
		main.onBackPressed();
		assertEquals(app.getString(R.string.quit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The quit question's negative button keeps Main open, and only the positive button
		// finishes it.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void closeStoresTimeSchedulesAlarmAndReleases() throws Exception {
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		CookieManager.getInstance().setCookie(SERVER, "session=1");
		long now = System.currentTimeMillis();
		// Closing stores the close time, sets an alarm for MyAlarmService three days later (the
		// delay the boot receiver also uses), releases the SoundPool and clears cookies.
		c.pause().stop().destroy();
		assertEquals(now, app.getSharedPreferences("MusicBattle", 0).getLong("isOnDestoryTime", 0), 2000);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(now + 259200000L, alarm.getTriggerAtMs(), 2000);
		assertEquals(MyAlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertNull(get(c.get(), "soundPool"));
		assertNull(CookieManager.getInstance().getCookie(SERVER));
	}

	@Test
	public void itemDialogs() {
		Main main = start();
		// Dialog ids 100 and 101 open the basic-item and paid-item dialogs, told apart here by
		// their titles.
		main.showDialog(100);
		assertEquals("기본 아이템", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		main.showDialog(101);
		assertEquals("유료 아이템", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void screenSizePicksTabArt() throws Exception {
		// Qualifiers set before start apply to the next activity. A 600×1024 dp screen picks the
		// x2 tab art, and a 720×1280 dp screen picks the _lte art.
		RuntimeEnvironment.setQualifiers("w600dp-h1024dp-mdpi");
		assertEquals(R.drawable.m_01_offx2, art((View) get(start(), "bottomHome")));
		RuntimeEnvironment.setQualifiers("w720dp-h1280dp-mdpi");
		assertEquals(R.drawable.m_01_off_lte, art((View) get(start(), "bottomHome")));
	}
}
