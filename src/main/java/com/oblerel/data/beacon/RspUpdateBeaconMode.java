/*
 * Adds no fields or methods to RspResult.
 */
package com.oblerel.data.beacon;

import com.oblerel.data.tracker.RspResult;

public class RspUpdateBeaconMode extends RspResult{
}
