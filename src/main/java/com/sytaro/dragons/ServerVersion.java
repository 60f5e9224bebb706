/*
 * Lists the server generations that the plugin tells apart, with helpers that compare against the
 * version Dragons detected at enable.
 */
package com.sytaro.dragons;

/**
 * Represents supported server versions
 */
public enum ServerVersion {

	VERSION_18, PRE_13, VERSION_13, VERSION_14, VERSION_15, VERSION_16, VERSION_17;

	/**
	 * True for PRE_13 and VERSION_18, the servers before 1.13; both helpers return false until
	 * onEnable sets the version.
	 */
	public static boolean isLegacy() {
		return Dragons.getVersion() == PRE_13 || Dragons.getVersion() == VERSION_18;
	}

	public static boolean is17() {
		return Dragons.getVersion() == VERSION_17;
	}
}
