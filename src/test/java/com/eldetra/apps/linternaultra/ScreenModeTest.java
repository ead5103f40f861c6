/*
 * Tests screen mode two ways: through MainActivity's buttons, checking their drawables and the
 * intent the power button starts for a result, and by building StrobeRunnerScreen directly from an
 * intent with nFrecuencia, nColorLuz and sonido. Timing is read on the main looper's clock:
 * idleFor advances it, and phases() samples the background colour once per simulated millisecond.
 * Durations therefore come out exact, unlike the wide ranges the camera tests need.
 */
package com.eldetra.apps.linternaultra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Screen mode on the main screen and the full-screen light of StrobeRunnerScreen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenModeTest {

	/**
	 * Moves the main looper's clock forward by millis and runs the tasks that fall due in that
	 * time.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * setup() returns the screen already resumed, so sampling begins with its light running.
	 */
	private static ActivityController<StrobeRunnerScreen> light(int frequency, int color) {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("nFrecuencia", frequency)
				.putExtra("nColorLuz", color).putExtra("sonido", true);
		return Robolectric.buildActivity(StrobeRunnerScreen.class, intent).setup();
	}

	/**
	 * Assumes the layout's background is a ColorDrawable; any other drawable fails the test with a
	 * ClassCastException.
	 */
	private static int color(StrobeRunnerScreen screen) {
		return ((ColorDrawable) screen.lightsLayout.getBackground()).getColor();
	}

	/**
	 * Idles for the given time, checking that the screen shows only the lit colour and black, and
	 * returns how long each whole phase lasted: lit ones positive, black ones negative.
	 */
	private static List<Long> phases(StrobeRunnerScreen screen, int lit, long millis) {
		List<Long> phases = new ArrayList<>();
		int shown = color(screen);
		// since stays -1 until the first change, so the phase in progress when sampling starts,
		// whose beginning is unseen, is never added; the phase still running at the end is not
		// added either.
		long since = -1;
		for (long t = 0; t < millis; t++) {
			idleFor(1);
			int now = color(screen);
			assertTrue(now == lit || now == Color.BLACK);
			if (now != shown) {
				if (since >= 0) {
					// Example: lit turns black at t=40 (since=40) and lit again at t=540, adding
					// 40 - 540 = -500; a lit phase from 540 to 640 then adds 100.
					phases.add(shown == lit ? t - since : since - t);
				}
				since = t;
				shown = now;
			}
		}
		return phases;
	}

	/**
	 * Colour clicks step the LED from red to white; the ninth click wraps back to red, sent as
	 * nColorLuz 1, just as three clicks give 3 and yellow in MainActivityTest.
	 */
	@Test
	public void modeAndColourButtonsAndPowerOpenTheLightScreen() {
		Host.device(true, true);
		Host.autoOn(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.modeButton.performClick();
		assertEquals(R.drawable.custom_bt_modoscreen_on, Host.image(activity.modeButton));
		assertEquals(R.drawable.custom_bt_colorscreen_on, Host.image(activity.colorScreenButton));
		int[] leds = {R.drawable.led_color_rojo, R.drawable.led_color_naranja, R.drawable.led_color_amarillo,
				R.drawable.led_color_verde, R.drawable.led_color_cyan, R.drawable.led_color_azul,
				R.drawable.led_color_magenta, R.drawable.led_color_blanco};
		for (int led : leds) {
			activity.colorScreenButton.performClick();
			assertEquals(led, Host.image(activity.ledColorImage));
		}
		// Wheel positions used in these tests sit 500 above the frequency they pick: 503 is sent
		// as nFrecuencia 3.
		activity.colorScreenButton.performClick();
		Host.select(activity, 503);

		activity.powerButton.performClick();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(StrobeRunnerScreen.class.getName(), started.getComponent().getClassName());
		assertEquals(3, started.getIntExtra("nFrecuencia", -1));
		assertEquals(1, started.getIntExtra("nColorLuz", -1));
		assertTrue(started.getBooleanExtra("sonido", false));
		assertEquals(R.drawable.indicador_on, Host.image(MainActivity.indicatorImage));
		// The indicator stays on while the light screen runs and turns off when its result comes
		// back.
		shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertEquals(R.drawable.indicador_off, Host.image(MainActivity.indicatorImage));

		// Back to flash mode, where the LED shows off.
		activity.modeButton.performClick();
		assertEquals(R.drawable.custom_bt_modoscreen_off, Host.image(activity.modeButton));
		assertEquals(R.drawable.led_color_off, Host.image(activity.ledColorImage));
	}

	@Test
	public void steadyColourStaysAndPatternsAlternateWithBlack() {
		StrobeRunnerScreen screen = light(0, 2).get();
		// nColorLuz 2 gives this orange; with frequency 0 no change is seen in 3 s, so phases()
		// returns an empty list.
		assertEquals(Color.rgb(255, 102, 0), color(screen));
		assertEquals(List.of(), phases(screen, Color.rgb(255, 102, 0), 3000));

		// Pattern 4: 100 ms red, 500 ms black
		List<Long> phases = phases(light(4, 1).get(), Color.RED, 2000);
		// indexOfSubList finds the run anywhere in the list, so where sampling began does not
		// matter; the list is printed on failure.
		assertTrue(phases.toString(), Collections.indexOfSubList(phases, List.of(100L, -500L, 100L, -500L)) >= 0);

		// SOS: three short flashes, three long ones, three short ones, then a long pause
		phases = phases(light(9, 0).get(), Color.WHITE, 13000);
		// One cycle is 6400 ms and the run lasts 6600 ms, so 13000 ms holds it even when sampling
		// starts just after a cycle's first flash began.
		assertTrue(phases.toString(), Collections.indexOfSubList(phases, List.of(200L, -300L, 200L, -300L, 200L,
				-300L, 700L, -300L, 700L, -300L, 700L, -300L, 200L, -300L, 200L, -300L, 200L, -700L, 200L)) >= 0);
	}

	/**
	 * Light screen with sonido true, blinking white on pattern 4, on a device reset to no flash.
	 */
	@Test
	public void touchShowsOffButtonWhichClosesTheScreenAndStopsBlinking() {
		Host.device(false, false);
		ActivityController<StrobeRunnerScreen> controller = light(4, 0);
		StrobeRunnerScreen screen = controller.get();
		idleFor(4000);
		// Without a touch the off button stays hidden, even after 4 s.
		assertEquals(View.INVISIBLE, screen.offButton.getVisibility());

		long now = SystemClock.uptimeMillis();
		// MotionEvent.obtain takes the down time then the event time; the later events reuse now
		// as the down time.
		screen.lightsLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idleFor(1000);
		assertEquals(View.VISIBLE, screen.offButton.getVisibility());
		screen.lightsLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		long fade = AnimationUtils.loadAnimation(screen, R.anim.anim_desvanecer).computeDurationHint();
		// Requires at least 1500 ms of fade, keeping the button tappable for that long; the
		// message gives the measured length.
		assertTrue("fade-out of " + fade + " ms leaves no time to tap", fade >= 1500);
		assertEquals(View.VISIBLE, screen.offButton.getVisibility());
		// 100 ms past the fade's hint the button must be hidden again.
		idleFor(fade + 100);
		assertEquals(View.INVISIBLE, screen.offButton.getVisibility());

		screen.lightsLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 9000, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idleFor(1000);
		assertTrue(screen.offButton.performClick());
		assertTrue(screen.isFinishing());
		// Host.device reset the count before the screen was built, so one MediaPlayer in its whole
		// life is asserted.
		controller.pause().stop().destroy();
		assertEquals(1, Host.soundsPlayed);
		// The colour must not change for 3 s after destroy, showing the blinking stopped.
		int shown = color(screen);
		idleFor(3000);
		assertEquals(shown, color(screen));
	}
}
