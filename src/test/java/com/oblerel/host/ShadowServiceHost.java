package com.oblerel.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.os.ResultReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the system's part in startService, which Robolectric only records: the service gets a
 * parcelled copy of the intent as it is at the call (the app refills one static Intent and one
 * static request), and runs it at once, created on its first start as Android does.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceHost extends ShadowContextImpl {

	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	private static int startId;
	/** The application the running services belong to; each test has a new one. */
	private static Application application;

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		Parcel parcel = Parcel.obtain();
		service.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// A binder sent to its own process comes back as the same object; Robolectric's parcel
		// drops it, so the receivers are handed on as they are.
		if (service.getExtras() != null) {
			for (String key : service.getExtras().keySet()) {
				Object value = service.getExtras().get(key);
				if (value instanceof ResultReceiver) {
					copy.putExtra(key, (ResultReceiver) value);
				}
			}
		}
		ComponentName component = service.getComponent();
		if (application != RuntimeEnvironment.getApplication()) {
			running.clear();
			application = RuntimeEnvironment.getApplication();
		}
		try {
			Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
			copy.setExtrasClassLoader(cls.getClassLoader());
			ServiceController<? extends Service> controller = running.get(cls.getName());
			if (controller == null) {
				controller = Robolectric.buildService(cls, copy).create();
				running.put(cls.getName(), controller);
			}
			controller.withIntent(copy).startCommand(0, ++startId);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		return component;
	}
}
