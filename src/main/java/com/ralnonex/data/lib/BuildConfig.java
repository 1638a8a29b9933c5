package com.ralnonex.data.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralnonex.data.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "partner";
  public static final int VERSION_CODE = 161;
  public static final String VERSION_NAME = "3.4.2";
  public static final boolean IDENTIFIED = false;
  public static final boolean WRITE_EXTERNAL_STORAGE = false;
  public static final boolean DATA_THROUGHPUT_CONT = false;
  public static final String DATA_THROUGHPUT_SERVER = "throughput.example";
  public static final String[] DATA_THROUGHPUT_TASKS = { "latency" };
  public static final String SERVER_CONFIG_URL = "https://config.example:9001/api/v2/config";
  public static final String SERVER_REPORT_CONFIG_URL = "https://config.example:9001/api/v2/report";
  public static final String CLIENT_LISTENER_URL = "https://listener.example:8001/scans";
  public static final String CLIENT_LISTENER_STATUS_URL = "https://listener.example:8001/status";
}
