/*
 * Response that adds a settings-out-of-sync flag to the result code.
 */
package com.oblerel.data.tracker;

public class RspUpdatedTracker extends RspResult {
	boolean isSettingOutOfSync;
}
