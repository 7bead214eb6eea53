/*
 * A plain stand-in of the GCM client library's GCMRegistrar, not the real library: there are no
 * Google services here. register hands out a registration id at once, as the push service
 * would, and keeps it in the app's SharedPreferences "com.google.android.gcm", so that
 * getRegistrationId returns it on a later start; unregister forgets it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.security.SecureRandom;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private static final SecureRandom random = new SecureRandom();

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException when the device's Android is older than 2.2, which
	 * has no push service.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException when the app's manifest does not declare the permission
	 * package + ".permission.C2D_MESSAGE" that the push service needs.
	 */
	public static void checkManifest(Context context) {
		String permissionName = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permissionName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}
	}

	/**
	 * The kept registration id, or "" when the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		byte[] b = new byte[64];
		random.nextBytes(b);
		String regId = "APA91b" + Base64.encodeToString(b,
				Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static void unregister(Context context) {
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
	}

	/**
	 * The real client lets go of its retry receiver here; the stand-in holds nothing.
	 */
	public static void onDestroy(Context context) {
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

}
