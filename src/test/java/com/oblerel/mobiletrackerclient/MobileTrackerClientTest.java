/*
 * Checks the crash chain the app sets up. ACRA must pass crashes on to CrashHandler. CrashHandler
 * must write a report to external storage before it passes the crash on to the handler that was
 * the default when CrashHandler was initialised.
 */
package com.oblerel.mobiletrackerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.oblerel.utils.CrashHandler;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobileTrackerClientTest {

	@Test
	public void acraPassesCrashesOnToTheCrashHandler() throws Exception {
		// ACRA keeps the default handler it found at init, and hands each crash on to it.
		Field next = ErrorReporter.class.getDeclaredField("mDfltExceptionHandler");
		next.setAccessible(true);
		// ACRA keeps its default handler in a private field, so it is read by reflection and must
		// be CrashHandler's single instance.
		assertSame(CrashHandler.getInstance(), next.get(ACRA.getErrorReporter()));
	}

	@Test
	public void crashReportIsWrittenBeforeTheCrashIsPassedOn() {
		// Marks storage as mounted so external storage counts as available for the report.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		// As on a device, the system's handler, which ends the process, is installed before the app's.
		List<String> reports = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// This handler lists the storage files at the moment a crash reaches it, so it captures
		// only what was written before the pass-on.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
			for (File file : storage.listFiles()) {
				try {
					reports.add(new String(Files.readAllBytes(file.toPath())));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		});
		// init runs while that handler is the default, so CrashHandler passes crashes on to it.
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		// Puts the earlier default back for the rest of the test process.
		Thread.setDefaultUncaughtExceptionHandler(before);
		CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		// Exactly one file was in storage when the crash was passed on, and it names the exception
		// and its message.
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).contains("java.lang.IllegalStateException: boom"));
	}
}
