/*
 * Response giving the number of cleared alerts along with the inherited result code.
 */
package com.oblerel.data.tracker;

public class RspClearedAlerts extends RspResult {
	public int noClearedAlerts;
}
