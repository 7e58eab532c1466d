package com.soldarix.cityislandairport2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest
{
	public final static class permission
	{
		/**
		 * The permission name is the app package followed by ".permission.C2D_MESSAGE".
		 */
		public static final String C2D_MESSAGE = "com.soldarix.cityislandairport2.permission.C2D_MESSAGE";
	}
}
