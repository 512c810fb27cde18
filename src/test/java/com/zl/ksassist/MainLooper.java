/*
 * A test helper that polls a condition between short sleeps and runs of the main looper.
 */
package com.zl.ksassist;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while worker threads post to it, until done holds or ten seconds pass.
 */
public class MainLooper {

	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms make the ten seconds. done is checked first, so a condition that
		// already holds returns at once.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
