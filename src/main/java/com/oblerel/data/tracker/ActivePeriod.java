/*
 * An enabled flag with on and off integers; the no-argument constructor keeps the defaults true, 0
 * and 23.
 */
package com.oblerel.data.tracker;

/**
 * 此类为 DetailedTrackerInfo 的子实体。
 */
public class ActivePeriod {
	public boolean isEnabled = true;
	public int on = 0;
	public int off = 23;

	public ActivePeriod() {

	}

	public ActivePeriod(boolean isEnabled, int on, int off) {
		this.isEnabled = isEnabled;
		this.on = on;
		this.off = off;
	}
}
