// A small stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar, written from its
// callers in this project. There is no push server: register() makes a registration id itself,
// stores it and delivers it the way GCM does, as a com.google.android.c2dm.intent.REGISTRATION
// intent with extra "registration_id", started (startService) on the app's service
// <package name>.GCMIntentService. unregister() clears the id and delivers extra "unregistered"
// (the old id) the same way.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** The stand-in serves every device. */
    public static void checkDevice(Context context) {
    }

    /**
     * Throws IllegalStateException unless the manifest defines the permission
     * <package name>.permission.C2D_MESSAGE and declares the service <package name>.GCMIntentService.
     */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            pm.getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        String service = serviceClassName(context);
        try {
            pm.getServiceInfo(new ComponentName(context, service), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No service " + service + " in the manifest");
        }
    }

    /** The stored registration id, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String registrationId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
        setRegistrationId(context, registrationId);
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setClassName(context, serviceClassName(context));
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        context.startService(intent);
    }

    public static void unregister(Context context) {
        String oldId = getRegistrationId(context);
        setRegistrationId(context, "");
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setClassName(context, serviceClassName(context));
        intent.putExtra(EXTRA_UNREGISTERED, oldId);
        context.startService(intent);
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    private static String serviceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
