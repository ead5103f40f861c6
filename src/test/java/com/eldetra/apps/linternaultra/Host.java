package com.eldetra.apps.linternaultra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the host's part for the start and the tests: a device with or without a camera flash, the
 * camera permission, and a media player that knows the app's sounds and counts them.
 */
final class Host {

	/**
	 * This counts MediaPlayer creations, so it counts one per sound started.
	 */
	static int soundsPlayed;

	static void device(boolean flash, boolean cameraGranted) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		if (cameraGranted) {
			// With false, the permission is simply left ungranted.
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		}
		soundsPlayed = 0;
		// Every data source is given a 50 ms duration and no preparation delay, so any sound the
		// app loads can play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> soundsPlayed++);
	}

	static void autoOn(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("cbAutoOn", on).commit();
	}

	static int image(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops the frequency wheel at the given position, as a user's drag does. */
	static void select(MainActivity activity, int position) {
		// This calls the listener directly, with the id equal to the position, as the wheel does
		// when it stops.
		activity.frequencyGallery.getOnItemSelectedListener()
				.onItemSelected(activity.frequencyGallery, null, position, position);
	}
}
