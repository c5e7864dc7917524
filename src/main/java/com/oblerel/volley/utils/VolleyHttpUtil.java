/*
 * Builds pieces of a multipart/form-data body around one fixed boundary and converts response
 * bytes to a string. A caller writes a header per part, file bytes after a file header, then the
 * closing marker; the request's Content-Type boundary must match this constant.
 */
package com.oblerel.volley.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VolleyHttpUtil {

	private static final String TAG = "VolleyHttpUtil";
	final static String BOUNDARY = "----WebKitFormBoundarySdI4fjnRL8RAIiYG";

	/**
	 * A text field part: boundary line, disposition header, blank line, then the value followed by
	 * CRLF.
	 */
	public static byte[] getMutiPartBody(String name, String content) {
		StringBuffer s = new StringBuffer();
		s.append("--").append(BOUNDARY).append("\r\n");
		s.append("Content-Disposition: form-data; name=").append('"')
				.append(name).append('"');
		s.append("\r\n").append("\r\n").append(content).append("\r\n");
		return s.toString().getBytes();
	}

	/**
	 * Makes the multipart header of a file part
	 * 
	 * @param name
	 * @param fileName
	 * @param contentType
	 * @return
	 */
	public static byte[] getMutiPartBody(String name, String fileName,
			String contentType) {
		StringBuffer s = new StringBuffer();
		s.append("--").append(BOUNDARY).append("\r\n");

		s.append("Content-Disposition: form-data; name=").append('"')
				.append(name).append('"').append(';');
		s.append("filename=").append('"').append(fileName).append('"');
		s.append("\r\n");
		s.append("Content-Type:").append(contentType);
		s.append("\r\n");
		s.append("\r\n");
		return s.toString().getBytes();
	}

	public static String getEndofMutiPartBody() {
		StringBuffer s = new StringBuffer();
		// Starts with CRLF so the closing boundary lands on its own line after file bytes that
		// have no trailing newline.
		s.append("\r\n").append("--").append(BOUNDARY).append("--");

		return s.toString();
	}

	public static final String getVolleyHttpRspString(byte[] rData) {
		StringBuffer s = new StringBuffer();

		InputStream ins = null;
		try {
			String temp = "";
			ins = new ByteArrayInputStream(rData);
			BufferedReader br = new BufferedReader(new InputStreamReader(ins));
			// readLine drops line breaks, so lines are joined without separators; a body of two
			// lines "a" and "b" comes back as "ab".
			while ((temp = br.readLine()) != null) {
				Log.d(TAG, temp);
				s.append(temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {

				}
			}
		}
		return s.toString();

	}

}
