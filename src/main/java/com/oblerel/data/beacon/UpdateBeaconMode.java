/*
 * Public tid with a list of BeaconSettingData entries, which is null until assigned.
 */
package com.oblerel.data.beacon;

import java.util.ArrayList;

public class UpdateBeaconMode {

	public int tid;
	public ArrayList<BeaconSettingData> data;
}
