/*
 * Pairs a tid with a commandId, and defines the constants 1 and 2 for it.
 */
package com.oblerel.data.tracker;

/**
 * 远程控制的请求参数
 */
public class CommandTracker {
	public static final int REMOTE_POWER_ON = 1;
	public static final int REMOTE_LOCATION_NOW = 2;
	public int tid;
	public int commandId;
}
