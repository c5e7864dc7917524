/*
 * Callback HttpRspReceiver invokes with each result code and bundle.
 */
package com.oblerel.utils;

import android.os.Bundle;

public interface IHttpResultReceiver {
	void onHttpResultReceive(int reqCode, Bundle resultData);
}
