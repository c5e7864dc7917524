package com.oblerel.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the system's part in startService, which Robolectric only records: the service gets a
 * parcelled copy of the intent as it is at the call (the app refills one static Intent and one
 * static request), and runs it later on the main thread, created on its first start, as Android
 * does.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceHost extends ShadowContextImpl {

	private static final Map<String, Service> running = new HashMap<>();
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
		new Handler(Looper.getMainLooper()).post(() -> run(copy));
		return service.getComponent();
	}

	private static void run(Intent intent) {
		if (application != RuntimeEnvironment.getApplication()) {
			running.clear();
			application = RuntimeEnvironment.getApplication();
		}
		String name = intent.getComponent().getClassName();
		Service service = running.get(name);
		try {
			if (service == null) {
				Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
				service = Robolectric.buildService(cls, intent).get();
				service.onCreate();
				running.put(name, service);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		intent.setExtrasClassLoader(service.getClassLoader());
		service.onStartCommand(intent, 0, ++startId);
	}
}
