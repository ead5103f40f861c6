/*
 * Checks the sound button, the settings screen and its actions, and the rate prompt shown on Back.
 * Settings tests open PrefActivity from the intent MainActivity starts, with a modoFlash extra
 * choosing which preferences it shows, change check boxes there, and expect MainActivity to read
 * them on resume. The rate prompt is driven through the rate_app shared preferences, whose
 * launch_count and date_first_launch are written before each Back press.
 */
package com.eldetra.apps.linternaultra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** Sound switch, settings and their actions, and the rate prompt, on a device without a flash. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * No controller is kept, so these activities are never paused or destroyed by the test.
	 */
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The intent's modoFlash extra decides whether flash-only preferences such as cbAutoOn appear.
	 */
	private static PrefActivity settings(Intent intent) {
		return Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
	}

	@Test
	public void soundSwitchSilencesSwitchAndSelectionSounds() {
		Host.device(false, false);
		MainActivity activity = start();
		activity.soundButton.performClick();
		assertEquals(R.drawable.custom_bt_sonido_off, Host.image(activity.soundButton));
		Host.select(activity, 503);
		activity.powerButton.performClick();
		// No MediaPlayer was created for the selection or the press while sound was off.
		assertEquals(0, Host.soundsPlayed);

		activity.soundButton.performClick();
		assertEquals(R.drawable.custom_bt_sonido_on, Host.image(activity.soundButton));
		Host.select(activity, 504);
		activity.powerButton.performClick();
		// The count reaches 2 only after sound was switched back on and the same kind of selection
		// and press were made.
		assertEquals(2, Host.soundsPlayed);
	}

	@Test
	public void settingsOpenForTheModeAndTakeEffectOnResume() {
		Host.device(true, true);
		Host.autoOn(false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// After setup the wake lock is held; unchecking cbEApagado below must release it on
		// resume.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		activity.menuButton.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("modoFlash", false));
		PrefActivity flashSettings = settings(intent);
		assertNotNull(flashSettings.findPreference("cbAutoOn"));
		// Unchecks cbSonido, cbVibracion and cbEApagado and checks cbAutoOn, through the
		// preferences the settings screen shows.
		for (String key : new String[] {"cbSonido", "cbVibracion", "cbEApagado", "cbAutoOn"}) {
			((CheckBoxPreference) flashSettings.findPreference(key)).setChecked("cbAutoOn".equals(key));
		}

		// Pause and resume make MainActivity read the changed preferences back.
		controller.pause().resume();
		assertFalse(activity.soundOn);
		assertEquals(R.drawable.custom_bt_sonido_off, Host.image(activity.soundButton));
		assertFalse(activity.vibrationOn);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(activity.autoOn);

		activity.modeButton.performClick();
		// clickMenuItem returns true when the activity handles the item, here the settings entry
		// of the options menu.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		intent = shadowOf(activity).getNextStartedActivity();
		assertFalse(intent.getBooleanExtra("modoFlash", true));
		PrefActivity screenSettings = settings(intent);
		// In screen mode the settings lack cbAutoOn but keep cbEApagado.
		assertNull(screenSettings.findPreference("cbAutoOn"));
		assertNotNull(screenSettings.findPreference("cbEApagado"));
		controller.pause().stop().destroy();
	}

	/**
	 * PrefActivity is built alone; each preference click goes through AppActions, whose store
	 * links are built from the package name.
	 */
	@Test
	public void settingsActionsOpenStoreShareAndAbout() {
		PrefActivity settings = settings(new Intent().putExtra("modoFlash", false));
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("calificar"));
		assertEquals("market://details?id=com.eldetra.apps.linternaultra",
				shadowOf(settings).getNextStartedActivity().getDataString());
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("compartir"));
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.eldetra.apps.linternaultra"));
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("masApps"));
		assertEquals("market://search?q=pub:Eldetra", shadowOf(settings).getNextStartedActivity().getDataString());

		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("acerca"));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		// The title comes from app_name and the message ends with the versionName the package
		// manager reports.
		assertEquals("Linterna", shadowOf(about).getTitle().toString());
		assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().endsWith("1.0"));
	}

	/**
	 * Stores a launch count and a first-launch time hoursSinceFirst hours before now, in epoch
	 * milliseconds: 25 hours is now - 90,000,000.
	 */
	private static SharedPreferences rating(long launches, long hoursSinceFirst) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rate_app", 0);
		prefs.edit().putLong("launch_count", launches)
				.putLong("date_first_launch", System.currentTimeMillis() - hoursSinceFirst * 3600000L).commit();
		return prefs;
	}

	/** Presses Back on a new main screen and answers the rate dialog with the given button, if shown. */
	private static MainActivity back(int button) {
		MainActivity activity = start();
		// Clears dialogs from earlier presses so getLatestAlertDialog sees only one shown for this
		// Back press.
		ShadowAlertDialog.reset();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// button 0 means no dialog is expected; any other value must find one and press that
		// button.
		assertEquals(button != 0, dialog != null);
		if (dialog != null) {
			dialog.getButton(button).performClick();
			// Runs work posted by the button before the caller checks preferences or started
			// activities.
			Host.idle();
		}
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void ratePromptAsksAfterFiveLaunchesAndADayWithNetwork() {
		Host.device(false, false);
		// Cases below: 3 launches over 48 hours, 4 over 1 hour, and 4 over 25 hours with no
		// network each show no dialog; 4 over 25 hours with a network shows it.
		rating(3, 48);
		back(0);
		rating(4, 1);
		back(0);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		rating(4, 25);
		// A null active network makes the connection check fail; the saved NetworkInfo is put back
		// afterwards so later cases are online.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		back(0);
		shadowOf(connectivity).setActiveNetworkInfo(network);

		SharedPreferences prefs = rating(4, 25);
		back(AlertDialog.BUTTON_NEUTRAL);
		// prefs reads the same rate_app file, so it shows the count the neutral answer left.
		assertEquals(2, prefs.getLong("launch_count", 0));

		rating(4, 25);
		MainActivity activity = back(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.eldetra.apps.linternaultra",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// After the positive answer the next Back shows no dialog, since dontshowagain is set.
		assertTrue(prefs.getBoolean("dontshowagain", false));
		back(0);

		prefs.edit().putBoolean("dontshowagain", false).commit();
		rating(4, 25);
		// The next Back after the negative answer must show no dialog either.
		back(AlertDialog.BUTTON_NEGATIVE);
		back(0);
	}
}
