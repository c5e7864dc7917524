package com.oblerel.mobiletrackerclient;

import static org.junit.Assert.assertSame;

import com.oblerel.utils.CrashHandler;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MobileTrackerClientTest {

	@Test
	public void acraPassesCrashesOnToTheCrashHandler() throws Exception {
		// ACRA keeps the default handler it found at init, and hands each crash on to it.
		Field next = ErrorReporter.class.getDeclaredField("mDfltExceptionHandler");
		next.setAccessible(true);
		assertSame(CrashHandler.getInstance(), next.get(ACRA.getErrorReporter()));
	}
}
