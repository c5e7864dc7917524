/*
 * Beacon summary that can travel through Android Parcels. writeToParcel writes seven values in a
 * fixed order, and the private Parcel constructor, reached through CREATOR, reads them back in
 * that same order. The coordinates and bcid are package-private and are reached through getters
 * and setters, while id, MAC address, ownership and nickname are public.
 */
package com.oblerel.data.beacon;

import android.os.Parcel;
import android.os.Parcelable;

public class BriefBeaconInfo implements Parcelable {
	int bcid;
	double longitude;
	double latitude;

	public String macAddress;
	public String id;
	public boolean isOwn;
	public String nickname;

	public BriefBeaconInfo(String id, boolean isOwn) {
		this.id = id;
		this.isOwn = isOwn;
	}

	public BriefBeaconInfo() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * isOwn is written as an int, 1 for true and 0 for false, and the order of writes here must
	 * match the reads below.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bcid);
		dest.writeString(macAddress);
		dest.writeString(id);
		dest.writeString(nickname);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeInt(isOwn ? 1 : 0);
	}

	public static final Parcelable.Creator<BriefBeaconInfo> CREATOR = new Parcelable.Creator<BriefBeaconInfo>() {
		public BriefBeaconInfo createFromParcel(Parcel in) {
			return new BriefBeaconInfo(in);
		}

		public BriefBeaconInfo[] newArray(int size) {
			return new BriefBeaconInfo[size];
		}
	};

	/**
	 * Reads must stay in exactly the order of writeToParcel; swapping two strings or two doubles
	 * would silently exchange their values.
	 */
	private BriefBeaconInfo(Parcel in) {
		bcid = in.readInt();
		macAddress = in.readString();
		id = in.readString();
		nickname = in.readString();
		longitude = in.readDouble();
		latitude = in.readDouble();
		// Any value other than 1 reads back as false.
		isOwn = in.readInt() == 1;
	}

	public boolean isOwn() {
		return isOwn;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public int getBcid() {
		return bcid;
	}
	
	public void setBcid(int bcid) {
		this.bcid = bcid;
	}
	
	public void setLatitude(double lat) {
		this.latitude = lat;
	}
	
	public void setLongitude(double lon) {
		this.longitude = lon;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getNickname() {
		return nickname;
	}

}
