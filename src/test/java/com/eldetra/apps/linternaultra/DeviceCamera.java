package com.eldetra.apps.linternaultra;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test-side camera that hands out a fresh copy of its parameters, as a device does, and records
 * each flash mode set on it, so the torch's state can be read.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

	/**
	 * These lists are static, so they are shared by every camera and every test. Both are guarded
	 * by the monitor of flashModes, and the time at index i belongs to the mode at index i.
	 */
	private static final List<String> flashModes = new ArrayList<>();
	private static final List<Long> times = new ArrayList<>();

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		// The camera is passed as the owner so this copy is a separate object. Edits to it reach
		// the camera only through setParameters, as on a device.
		Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
				ClassParameter.from(Camera.class, camera));
		// The flattened string carries every setting, so the copy starts equal to the camera's
		// current state.
		copy.unflatten(super.getParameters().flatten());
		return copy;
	}

	@Implementation
	@Override
	protected void setParameters(Camera.Parameters parameters) {
		super.setParameters(parameters);
		synchronized (flashModes) {
			flashModes.add(parameters.getFlashMode());
			// This uses nanoTime rather than wall time, so the gaps between modes cannot jump with
			// clock changes.
			times.add(System.nanoTime() / 1000000);
			// This wakes any await that is waiting for more modes.
			flashModes.notifyAll();
		}
	}

	static boolean torchOn() {
		synchronized (flashModes) {
			return !flashModes.isEmpty()
					&& Camera.Parameters.FLASH_MODE_TORCH.equals(flashModes.get(flashModes.size() - 1));
		}
	}

	static int mark() {
		synchronized (flashModes) {
			return flashModes.size();
		}
	}

	/**
	 * Waits until the flash modes set since the mark, from the first that is modes[0], are the given
	 * ones in order, and returns the milliseconds from each to the next (0 for the last).
	 */
	static long[] await(int mark, String... modes) throws InterruptedException {
		// await waits at most 10 s. On timeout, the assert below fails and lists what was actually
		// seen.
		long end = System.currentTimeMillis() + 10000;
		synchronized (flashModes) {
			while (flashModes.size() < mark + modes.length && System.currentTimeMillis() < end) {
				// Modes before the first modes[0] are skipped, for example an OFF left over from
				// the previous pattern.
				if (flashModes.size() > mark && !flashModes.get(mark).equals(modes[0])) {
					mark++;
				} else {
					flashModes.wait(50);
				}
			}
			List<String> seen = flashModes.subList(mark, Math.min(flashModes.size(), mark + modes.length));
			assertEquals(Arrays.asList(modes), seen);
			long[] spans = new long[modes.length];
			// The last span stays 0 unless a later mode had already been recorded.
			for (int i = 0; i < modes.length && mark + i + 1 < times.size(); i++) {
				spans[i] = times.get(mark + i + 1) - times.get(mark + i);
			}
			return spans;
		}
	}
}
