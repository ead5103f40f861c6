package com.eldetra.apps.linternaultra;

import android.os.AsyncTask;

// Extends asynctask, updates the indicator image of the main activity
// while the flashlight blinks.
public class FlashBlinkTask extends AsyncTask<Void, Boolean, Void> {
	// Volatile values, for indicating the flashlight mode and
	// off/on delay times
	volatile int onDelay = 0;
	/**
	 * Delays in milliseconds for the on and off halves of a normal blink.
	 */
	volatile int offDelay = 0;
	/**
	 * 0 turns the light on once and ends; 9 runs SOS; any other value blinks with onDelay and
	 * offDelay.
	 */
	volatile int mode = 0;
	/**
	 * SOS position 0..17, wrapping to 0 after step 17.
	 */
	volatile int stepIndex = 0;

	/**
	 * Runs on the background thread; the loop checks isCancelled only between phases, so a cancel
	 * waits for the current sleep unless the thread is interrupted.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// mode = 0 -> turn on the light, that is all
		if (mode != 0) {
			// Blink until the task is cancelled
			while (!isCancelled()) {
				// SOS mode
				if (mode == 9) {
					// On phases
					if (stepIndex == 0 || stepIndex == 2 || stepIndex == 4
							|| stepIndex == 12 || stepIndex == 14
							|| stepIndex == 16) {
						stepIndex += 1;
						// Turn light on for 200ms
						TorchController.turnOn();
						publishProgress(true);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							// An interrupted on phase turns the light off early instead of leaving
							// it lit.
							TorchController.turnOff();
							publishProgress(false);
						}
					}
					// Longer on phases
					else if (stepIndex == 6 || stepIndex == 8
							|| stepIndex == 10) {
						stepIndex += 1;
						// Turn light on for 700ms
						TorchController.turnOn();
						publishProgress(true);
						try {
							Thread.sleep(700);
						} catch (InterruptedException e) {
							TorchController.turnOff();
							publishProgress(false);
						}
					} else {
						TorchController.turnOff();
						publishProgress(false);
						// Step 17 ends the pattern with a 700 ms dark pause before restarting.
						if (stepIndex == 17) {
							stepIndex = 0;
							try {
								Thread.sleep(700);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							stepIndex += 1;
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// Turn the flashlight on
					TorchController.turnOn();
					publishProgress(true);
					// Wait for the time specified by onDelay
					try {
						Thread.sleep(onDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
						TorchController.turnOff();
					}
					// If the task is still not cancelled
					if (!isCancelled()) {
						// Turn the flashlight off and wait...
						TorchController.turnOff();
						publishProgress(false);
						// Wait for the time specified by offDelay
						try {
							Thread.sleep(offDelay);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
				}
			}
		} else {
			TorchController.turnOn();
			publishProgress(true);
		}
		return null;
	}

	// Updates the indicator image using a drawable resource
	@Override
	protected void onProgressUpdate(Boolean... values) {
		// Runs on the UI thread, so the static indicator in MainActivity can be changed here.
		super.onProgressUpdate(values);

		if (values[0]) {
			MainActivity.indicatorImage.setImageResource(R.drawable.indicador_on);
		} else {
			MainActivity.indicatorImage.setImageResource(R.drawable.indicador_off);
		}
	}
}
