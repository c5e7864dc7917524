/*
 * Appends a line of the form time,type,message to output.txt in the external storage root. The
 * Runnable form lets the write run on another thread. setMsg must be called before run(), or
 * "null" is written in place of the type and message.
 */
package com.oblerel.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordUtil implements Runnable {

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
	File vSDCard = null;
	String msg, type;
	boolean IsOn = false;

	public void record() {
		// Only MEDIA_REMOVED stops the write. Other states still attempt it, and any resulting
		// IOException is caught and logged.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_REMOVED)) {
			Log.d("file", "error remove");
			// no external storage to write to
			return;
		} else {
			vSDCard = android.os.Environment.getExternalStorageDirectory();
			Log.d("file", vSDCard.getAbsolutePath());
		}

		Date dt = new Date();
		String dts = sdf.format(dt);

		try {
			FileWriter fw = new FileWriter(vSDCard.getAbsolutePath() + "/"
					+ "output.txt", true);
			BufferedWriter bw = new BufferedWriter(fw);
			try {
				// The "\n" followed by newLine() leaves a blank line after each record.
				bw.write(dts + "," + type + "," + msg + "\n");
				bw.newLine();
			} finally {
				bw.close();
			}
			Log.d("file", "finish");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("file", "errror");
		}
	}

	public void setMsg(String t, String m) {
		msg = m;
		type = t;
	}

	@Override
	public void run() {
		record();
	}

}
