/*
 * Request carrying a tracker serial number and password for reading its model.
 */
package com.oblerel.data.tracker;

public class ReadTrackerModel {

	public String serialNo;
	public String password;

}
