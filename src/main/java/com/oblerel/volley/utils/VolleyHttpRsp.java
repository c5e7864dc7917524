/*
 * Carries an HTTP response, the URL it answers, its raw body bytes and its content type, in a form
 * Android can pass through a Parcel between components. writeToParcel and the Parcel constructor
 * must keep the same field order, URL, body, type, since values are read back by position.
 */
package com.oblerel.volley.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class VolleyHttpRsp implements Parcelable {

	/**
	 * Public as well as exposed through getters and setters, so callers may change them directly.
	 */
	public String whichUrl, rspContentType;
	public byte[] rspData;

	public VolleyHttpRsp(String whichUrl, byte[] rspData, String rspContentType) {

		this.whichUrl = whichUrl;
		this.rspData = rspData;
		this.rspContentType = rspContentType;
	}

	public VolleyHttpRsp(Parcel in) {

		this.whichUrl = in.readString();
		this.rspData = in.createByteArray();
		this.rspContentType = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.whichUrl);
		dest.writeByteArray(this.rspData);
		dest.writeString(this.rspContentType);

	}

	/**
	 * Android finds this static field by name to rebuild instances from a Parcel; it delegates to
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator<VolleyHttpRsp> CREATOR = new Parcelable.Creator<VolleyHttpRsp>() {
		public VolleyHttpRsp createFromParcel(Parcel in) {
			return new VolleyHttpRsp(in);
		}

		public VolleyHttpRsp[] newArray(int size) {
			return new VolleyHttpRsp[size];
		}
	};

	/**
	 * @return the rspData
	 */
	public byte[] getRspData() {
		return rspData;
	}

	/**
	 * @return the whichUrl
	 */
	public String getWhichUrl() {
		return whichUrl;
	}

	/**
	 * @return the rspContentType
	 */
	public String getRspContentType() {
		return rspContentType;
	}

	/**
	 * @param rspContentType
	 *            the rspContentType to set
	 */
	public void setRspContentType(String rspContentType) {
		this.rspContentType = rspContentType;
	}

	/**
	 * @param rspData
	 *            the rspData to set
	 */
	public void setRspData(byte[] rspData) {
		this.rspData = rspData;
	}

	/**
	 * @param whichUrl
	 *            the whichUrl to set
	 */
	public void setWhichUrl(String whichUrl) {
		this.whichUrl = whichUrl;
	}

}
