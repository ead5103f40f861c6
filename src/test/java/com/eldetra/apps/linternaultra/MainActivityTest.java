/*
 * Drives MainActivity under Robolectric with DeviceCamera installed as the Camera shadow, so every
 * flash mode the app sets is recorded with a wall-clock time. Each test first shapes the device
 * with Host.device, then builds the activity through start(), which keeps the controller for the
 * @After clean-up. Flash checks take DeviceCamera.mark() before the action and await the modes set
 * after it, so modes left over from setup or earlier tests are skipped. Blink timings are read
 * from the spans await returns, and real Thread.sleep calls are used because those timestamps come
 * from System.nanoTime, not from the looper clock.
 */
package com.eldetra.apps.linternaultra;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start and flash mode, through MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class MainActivityTest {

	/**
	 * Reassigned by each start(), so after a test starts a second activity only the newest one is
	 * switched off in switchOff.
	 */
	private ActivityController<MainActivity> controller;

	/**
	 * setup() takes the activity through create, start, resume and visible, so any light the app
	 * switches on at start is already requested when this returns.
	 */
	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	@After
	public void switchOff() {
		// Runs after every test: a light still on, steady or blinking, would keep setting flash
		// modes into the next test's recordings, so the power click ends it. The null check covers
		// a test that fails before start() sets controller.
		if (controller != null && controller.get().isOn) {
			controller.get().powerButton.performClick();
		}
		// Runs whether or not the test opened the camera, so the next test starts from a released
		// TorchController.
		TorchController.release();
	}

	/**
	 * No autoOn preference is written here, and the test expects the torch lit by start alone; the
	 * mark is taken before start() so that first TORCH is counted.
	 */
	@Test
	public void firstStartWithFlashOpensCameraAndLightsTorch() throws Exception {
		Host.device(true, true);
		int mark = DeviceCamera.mark();
		MainActivity activity = start();
		// Fails through assertEquals if TORCH has not been set within the 10 s await allows.
		DeviceCamera.await(mark, FLASH_MODE_TORCH);
		assertFalse(TorchController.isReleased());
		assertTrue(activity.isOn);
		assertEquals(R.drawable.indicador_on, Host.image(MainActivity.indicatorImage));
	}

	/**
	 * No flash feature and no camera permission: the app must fall back to screen mode, disable
	 * the mode button, show the no-flash toast and leave the camera released.
	 */
	@Test
	public void startWithoutFlashFallsToScreenMode() {
		Host.device(false, false);
		MainActivity activity = start();
		assertFalse(activity.modeButton.isEnabled());
		assertEquals(R.drawable.custom_bt_modoscreen_on, Host.image(activity.modeButton));
		assertEquals(activity.getString(R.string.msgSinFlash), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isOn);
		assertTrue(TorchController.isReleased());
	}

	@Test
	public void powerSwitchTurnsSteadyTorchOnAndOff() throws Exception {
		Host.device(true, true);
		// Written before start() so the activity comes up dark and only the power click lights it.
		Host.autoOn(false);
		MainActivity activity = start();
		assertFalse(activity.isOn);

		int mark = DeviceCamera.mark();
		activity.powerButton.performClick();
		DeviceCamera.await(mark, FLASH_MODE_TORCH);
		assertEquals(R.drawable.indicador_on, Host.image(MainActivity.indicatorImage));
		// Host.device reset the count to 0 and it counts created MediaPlayers, so exactly one
		// player came from the click.
		assertEquals(1, Host.soundsPlayed);
		assertArrayEquals(activity.vibrationPattern, shadowOf(activity.vibrator).getPattern());

		mark = DeviceCamera.mark();
		activity.powerButton.performClick();
		DeviceCamera.await(mark, FLASH_MODE_OFF);
		assertFalse(activity.isOn);
		assertEquals(R.drawable.indicador_off, Host.image(MainActivity.indicatorImage));
	}

	@Test
	public void wheelPatternsBlinkTheTorchWhileLit() throws Exception {
		Host.device(true, true);
		int mark = DeviceCamera.mark();
		MainActivity activity = start();
		DeviceCamera.await(mark, FLASH_MODE_TORCH);

		// Pattern 4 (wheel position 504): 100 ms on, 500 ms off
		Host.select(activity, 504);
		assertEquals(R.drawable.frecuencia_4, Host.image(activity.frequencyImage));
		// The mark is taken after the selection; await drops recorded modes until one equals
		// TORCH, so a pattern that begins with OFF still matches. spans[0] is the time lit (TORCH
		// to OFF), spans[1] the time dark (OFF to TORCH).
		long[] spans = DeviceCamera.await(DeviceCamera.mark(), FLASH_MODE_TORCH, FLASH_MODE_OFF, FLASH_MODE_TORCH);
		// Loose bounds around 100 ms lit and 500 ms dark leave room for thread scheduling.
		assertTrue(spans[0] >= 90 && spans[0] < 400);
		assertTrue(spans[1] >= 450 && spans[1] < 900);

		// Back to steady: the torch stays on
		Host.select(activity, 500);
		// 1200 ms lets a running blink cycle end before the mark; the torch must then be lit and
		// no further mode may be set in the next 600 ms.
		Thread.sleep(1200);
		mark = DeviceCamera.mark();
		assertTrue(DeviceCamera.torchOn());
		Thread.sleep(600);
		assertEquals(mark, DeviceCamera.mark());
	}

	/**
	 * The pattern is chosen while the light is off, so the blinking has to start from the power
	 * press itself.
	 */
	@Test
	public void patternChosenBeforeSwitchingOnBlinksFromThePressAndSwitchingOffEndsIt() throws Exception {
		Host.device(true, true);
		Host.autoOn(false);
		MainActivity activity = start();

		// SOS (wheel position 509): three 200 ms flashes, then 700 ms ones
		Host.select(activity, 509);
		assertEquals(R.drawable.frecuencia_sos, Host.image(activity.frequencyImage));
		int mark = DeviceCamera.mark();
		activity.powerButton.performClick();
		// Eight modes are four flashes; spans at even indexes are lit times: 0 and 4 are the first
		// and third short flashes, 6 is the fourth flash, the first long one.
		long[] spans = DeviceCamera.await(mark, FLASH_MODE_TORCH, FLASH_MODE_OFF, FLASH_MODE_TORCH,
				FLASH_MODE_OFF, FLASH_MODE_TORCH, FLASH_MODE_OFF, FLASH_MODE_TORCH, FLASH_MODE_OFF);
		assertTrue(spans[0] < 450 && spans[4] < 450);
		assertTrue(spans[6] >= 650);

		// The second click switches off; after 1 s the last mode must not be TORCH and the mark
		// must stay put for 800 ms, showing no blink still runs.
		activity.powerButton.performClick();
		Thread.sleep(1000);
		mark = DeviceCamera.mark();
		assertFalse(DeviceCamera.torchOn());
		Thread.sleep(800);
		assertEquals(mark, DeviceCamera.mark());
		assertEquals(R.drawable.indicador_off, Host.image(MainActivity.indicatorImage));
	}

	/**
	 * The flash is present but the permission is not granted, so start must ask for it and keep
	 * the camera released until an answer comes.
	 */
	@Test
	public void cameraPermissionAnswerChoosesTheMode() {
		Host.device(true, false);
		MainActivity activity = start();
		assertTrue(TorchController.isReleased());
		assertEquals(activity.getString(R.string.toastMsgPermiso), ShadowToast.getTextOfLatestToast());
		// The test then calls onRequestPermissionsResult itself with the same request code, once
		// granted and, on a fresh activity, once denied.
		assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(123, new String[] {Manifest.permission.CAMERA},
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertFalse(TorchController.isReleased());
		assertEquals(R.drawable.custom_bt_modoscreen_off, Host.image(activity.modeButton));
		// Destroyed so only one MainActivity is live; the permission is still ungranted for the
		// second start, since Host.device granted nothing.
		controller.pause().stop().destroy();

		activity = start();
		activity.onRequestPermissionsResult(123, new String[] {Manifest.permission.CAMERA},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(TorchController.isReleased());
		assertFalse(activity.modeButton.isEnabled());
		assertEquals(R.drawable.custom_bt_modoscreen_on, Host.image(activity.modeButton));
	}

	@Test
	public void permissionRationaleCancelGivesScreenModeAndOkAsksAgain() {
		Host.device(true, false);
		// With the rationale flag set, start shows a dialog instead of requesting the permission
		// straight away, as the assertNull on the second start checks.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		MainActivity activity = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs work posted by the button click before the mode button is checked.
		Host.idle();
		assertFalse(activity.modeButton.isEnabled());
		assertEquals(R.drawable.custom_bt_modoscreen_on, Host.image(activity.modeButton));
		controller.pause().stop().destroy();

		activity = start();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	/**
	 * Sound button, mode button and three colour clicks change state that stop must save and a new
	 * activity must restore.
	 */
	@Test
	public void pauseSwitchesOffStopSavesAndTheNextStartRestores() throws Exception {
		Host.device(true, true);
		int mark = DeviceCamera.mark();
		MainActivity activity = start();
		DeviceCamera.await(mark, FLASH_MODE_TORCH);
		activity.soundButton.performClick();
		// Switches to screen mode, which is saved as cbModoFlash false.
		activity.modeButton.performClick();
		for (int i = 0; i < 3; i++) {
			activity.colorScreenButton.performClick();
		}

		// Pause alone must turn the torch off; stop then releases the camera and writes the
		// preferences.
		mark = DeviceCamera.mark();
		controller.pause();
		DeviceCamera.await(mark, FLASH_MODE_OFF);
		assertFalse(activity.isOn);
		controller.stop();
		assertTrue(TorchController.isReleased());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertFalse(prefs.getBoolean("cbSonido", true));
		assertTrue(prefs.getBoolean("cbVibracion", false));
		// Three colour clicks are saved as 3, and the restored LED below is yellow; the third LED
		// in ScreenModeTest's cycle.
		assertEquals(3, prefs.getInt("nColorLuz", 0));
		assertFalse(prefs.getBoolean("cbModoFlash", true));

		// The same activity comes back from stopped, and resuming must reopen the camera.
		controller.restart().resume();
		assertFalse(TorchController.isReleased());
		controller.pause().stop().destroy();

		activity = start();
		assertFalse(TorchController.isReleased());
		assertEquals(R.drawable.custom_bt_sonido_off, Host.image(activity.soundButton));
		assertEquals(R.drawable.custom_bt_modoscreen_on, Host.image(activity.modeButton));
		assertEquals(R.drawable.led_color_amarillo, Host.image(activity.ledColorImage));
		assertFalse(activity.isOn);
	}
}
