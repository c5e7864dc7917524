package com.oblerel.volley.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class VolleyHttpReq implements Parcelable {

	String httpMethod, reqContentType, reqUrl;
	byte[] httpReqData;

	Bundle opts;
	boolean isCachable;

	public VolleyHttpReq(String httpMethod, String reqUrl, byte[] httpReqData,
                        String reqContentType, boolean isCachable) {

		this.httpMethod = httpMethod;
		this.reqUrl = reqUrl;
		this.httpReqData = httpReqData;
		this.reqContentType = reqContentType;
		this.isCachable = isCachable;
	}

    public VolleyHttpReq(String httpMethod, String reqUrl, byte[] httpReqData,
                  String reqContentType, Bundle opts, boolean isCachable) {

        this.httpMethod = httpMethod;
        this.reqUrl = reqUrl;
        this.httpReqData = httpReqData;
        this.reqContentType = reqContentType;
        this.opts = opts;
        this.isCachable = isCachable;
    }

	public VolleyHttpReq() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(httpMethod);
		dest.writeString(reqUrl);
		dest.writeByteArray(httpReqData);
		dest.writeString(reqContentType);
		dest.writeBundle(opts);
		dest.writeInt(isCachable ? 1 : 0);
	}

	public static final Parcelable.Creator<VolleyHttpReq> CREATOR = new Parcelable.Creator<VolleyHttpReq>() {
		public VolleyHttpReq createFromParcel(Parcel in) {
			return new VolleyHttpReq(in);
		}

		public VolleyHttpReq[] newArray(int size) {
			return new VolleyHttpReq[size];
		}
	};

	/**
	 * Restores the fields in the order written by writeToParcel.
	 * 
	 * @param in
	 */
	public VolleyHttpReq(Parcel in) {

		this.httpMethod = in.readString();
		this.reqUrl = in.readString();
		this.httpReqData = in.createByteArray();
		this.reqContentType = in.readString();
		this.opts = in.readBundle();
		this.isCachable = in.readInt() != 0;

	}

	/**
	 * @return the httpMethod
	 */
	public String getHttpMethod() {
		return httpMethod;
	}

	/**
	 * @return the httpReqData
	 */
	public byte[] getHttpReqData() {
		return httpReqData;
	}

	/**
	 * @return the reqUrl
	 */
	public String getReqUrl() {
		return reqUrl;
	}

	/**
	 * @return the reqContentType
	 */
	public String getReqContentType() {
		return reqContentType;
	}

	/**
	 * @return the opts
	 */
	public Bundle getOpts() {
		return opts;
	}

	/**
	 * @return the isCachable
	 */
	public boolean isCachable() {
		return isCachable;
	}

	/**
	 * @param httpMethod
	 *            the httpMethod to set
	 */
	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	/**
	 * @param httpReqData
	 *            the httpReqData to set
	 */
	public void setHttpReqData(byte[] httpReqData) {
		this.httpReqData = httpReqData;
	}

	/**
	 * @param reqContentType
	 *            the reqContentType to set
	 */
	public void setReqContentType(String reqContentType) {
		this.reqContentType = reqContentType;
	}

	/**
	 * @param reqUrl
	 *            the reqUrl to set
	 */
	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}

	/**
	 * @param opts
	 *            the opts to set
	 */
	public void setOpts(Bundle opts) {
		this.opts = opts;
	}

	/**
	 * @param isCachable
	 *            the isCachable to set
	 */
	public void setCachable(boolean isCachable) {
		this.isCachable = isCachable;
	}

}
