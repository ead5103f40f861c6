package com.eldetra.apps.linternaultra;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The app's start and flash mode, through MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;

	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	static int image(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(MainActivity activity, int position) {
		activity.frequencyGallery.setSelection(position);
		idle();
	}

	@After
	public void switchOff() {
		if (controller != null && controller.get().isOn) {
			controller.get().powerButton.performClick();
		}
		TorchController.release();
	}

	@Test
	public void firstStartWithFlashOpensCameraAndLightsTorch() throws Exception {
		Host.device(true, true);
		int mark = DeviceCamera.mark();
		MainActivity activity = start();
		DeviceCamera.await(mark, FLASH_MODE_TORCH);
		assertFalse(TorchController.isReleased());
		assertTrue(activity.isOn);
		assertEquals(R.drawable.indicador_on, image(MainActivity.indicatorImage));
	}

	@Test
	public void startWithoutFlashFallsToScreenMode() {
		Host.device(false, false);
		MainActivity activity = start();
		assertFalse(activity.modeButton.isEnabled());
		assertEquals(R.drawable.custom_bt_modoscreen_on, image(activity.modeButton));
		assertEquals(activity.getString(R.string.msgSinFlash), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isOn);
		assertTrue(TorchController.isReleased());
	}
}
