/*
 * Catches any uncaught exception in the app, writes a text report to a timestamped file on
 * external storage, then hands the crash on or ends the process. init must run early, so that this
 * singleton replaces the default handler and remembers both the previous handler and the Context
 * that getDebugReport reads. On a crash, uncaughtException starts the writer thread through
 * handleException, sleeps three seconds, and then delegates or kills.
 */
package com.oblerel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements UncaughtExceptionHandler{
	public static final boolean DEBUG = true;
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Context mContext = null; 
	/**
	 * The handler that was installed before init, or null if there was none.
	 */
	private UncaughtExceptionHandler mDefaultHandler;
	private CrashHandler() {
	}

	public static CrashHandler getInstance(){
		return INSTANCE;
	}
	public void init(Context ctx) {
		mContext = ctx;
		// Saving the old handler before replacing it is what lets the crash still reach it. init
		// should run only once, because a second call would record this handler as its own
		// predecessor.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException always returns false. So a previously installed handler always receives
		// the crash, and the kill branch runs only when none existed.
		boolean handled = handleException(ex);
		try {
			// Three seconds lets the writer thread finish before the crash is passed on or the
			// process is killed.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
		if (!handled && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			Process.killProcess(Process.myPid());
			System.exit(10);
		}
	}	
	private boolean handleException(final Throwable ex) {
		if (ex != null) { // 如果不为空 就写入文件中
			new Thread() {
				public void run() {
					// Looper.prepare gives this new thread a message queue. The loop at the end
					// does not return, so the thread stays alive until the process is ended.
					Looper.prepare();
					Date now = new java.util.Date();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
					String logFileName = "MobileTrackerClient-Crash_" + formatter.format(now) + ".log";
					// getSdcardPath returns the literal string "null" when storage is not mounted,
					// and then no file is written. The name follows the pattern
					// MobileTrackerClient-Crash_yyyy-MM-dd_HH-mm-ss.log in the storage root.
					if(getSdcardPath().compareTo("null") != 0){
						// Any failure while writing, including one inside getDebugReport, is
						// dropped silently.
						try {
							BufferedWriter bw = new BufferedWriter(new FileWriter(new File(getSdcardPath() + logFileName)));
							String crashReport = getDebugReport(ex);
							bw.write(crashReport, 0, crashReport.length());
							bw.newLine();
							bw.close();
						} catch (Exception exception) {
						}
					}
					Looper.loop();
				}
			}.start();
		}
		return false;
	}

	public static String getSdcardPath() {
		// Returns the external storage root with a trailing slash so that a file name can be
		// appended directly.
		boolean sdCardExist = Environment.getExternalStorageState() .equals(android.os.Environment.MEDIA_MOUNTED);
		String dir = "null";
		if (sdCardExist) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();
			dir = sdDir.toString() + "/";
		} 
		return dir;
	}

	@SuppressWarnings("deprecation")
	public String getDebugReport(final Throwable aException) {
		// The "#0." pattern prints frame numbers as "1.", "2." and so on.
		final NumberFormat theFormatter = new DecimalFormat("#0.");
		StackTraceElement[] theStackTrace;
		int i;
		// Generate a detailed report of the failure
		String theErrReport = "";
		theErrReport += mContext.getPackageName() + " generated the following exception:\n";
		theErrReport += aException.toString() + "\n\n";

		// Show the stack trace
		theStackTrace = aException.getStackTrace();
		if (theStackTrace.length > 0) {
			theErrReport += "--------- Stack trace ---------\n";
			for (i = 0; i < theStackTrace.length; ++i)
				theErrReport += theFormatter.format(i + 1) + "\t" + theStackTrace[i].toString() + "\n";
			theErrReport += "-------------------------------\n\n";
		}

		// Append the cause and its stack trace, if any
		Throwable theCause = aException.getCause();
		// Only the direct cause is reported. A cause of the cause is not followed.
		if (theCause != null) {

			theErrReport += "----------- Cause -----------\n";
			theErrReport += theCause.toString() + "\n";
			theStackTrace = theCause.getStackTrace();
			for (i = 0; i < theStackTrace.length; ++i)
				theErrReport += theFormatter.format(i + 1) + "\t" + theStackTrace[i].toString() + "\n";
			theErrReport += "-----------------------------\n\n";
		}

		final PackageManager pm = mContext.getPackageManager();
		PackageInfo pi;
		// Try to get the application's version code from the package manager
		try {
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, placeholder version values are used so the App line
			// can still be written.
			pi = new PackageInfo();
			pi.versionName = "unknown";
			pi.versionCode = 168;
		}

		Date theDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss_zzz");

		theErrReport += "-------- Environment --------\n";
		theErrReport += "Time\t=" + sdf.format(theDate) + "\n";
		theErrReport += "Device\t=" + Build.FINGERPRINT + "\n";
		// Use reflection to get the device make
		try {
			// The field is read by reflection, and any failure just leaves the Make line out.
			Field theMfrField = Build.class.getField("MANUFACTURER");
			theErrReport += "Make\t=" + theMfrField.get(null) + "\n";
		}
		catch (SecurityException e) { // ignore
		} catch (NoSuchFieldException e) { // ignore
		} catch (IllegalArgumentException e) { // ignore
		} catch (IllegalAccessException e) { // ignore
		}

		theErrReport += "Model\t=" + Build.MODEL + "\n";
		theErrReport += "Product\t=" + Build.PRODUCT + "\n";
		theErrReport += "App\t\t=" + mContext.getPackageName() + ", version " + pi.versionName + " (build " + pi.versionCode + ")" + "\n";
		theErrReport += "Locale=" + mContext.getResources().getConfiguration().locale.getDisplayName() + "\n";
		theErrReport += "-----------------------------\n";

		theErrReport += "END REPORT.";
		return theErrReport;
	}
}
