/*
 * Compile-time flags and a log file name; as static final constants they are inlined into readers,
 * so changing one needs recompiling those classes.
 */
package com.selnonia.generic.myaccountlibrary;

public class DebugConfig
{
	public static final boolean DEBUG_LOGGER = false;
    	public static final boolean CHECK_PLAY_SERVICES = true;
    	public static final String LOG_FILE = "MyAccount.txt";
	public static final boolean CRASHLYTICS =true;
    	public static final boolean TEALEAF_LOGGER =false;
	public static final boolean DEBUG_ROBOSPICE = false;
    
	public static final boolean DEBUG = false;
}
