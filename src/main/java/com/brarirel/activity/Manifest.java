/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.brarirel.activity;

@SuppressWarnings("all")
public final class Manifest
{
	/**
	 * Permissions
	 */
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.brarirel.activity.permission.C2D_MESSAGE";
	}
}
