package com.ixlatix.sincap;

import ch.qos.logback.classic.Level;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixlatix.sincap";
  public static final String BUILD_TYPE = "qarelease";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "26.01.27.1152";
  public static final String baseServerUrl = "https://ws.sincap.example/wssincap/";
  public static final String LogFilePath = "/sdcard/Android/data/com.ixlatix.sincap/files/log";
  public static final int maxLocationsPerGroup = 60;
  public static final int IntervalSecs = 30;
  public static final int MinUpdateIntervalSecs = 30;
  public static final int MaxUpdateDelaySecs = 0;
  public static final long InitialDelayInMinutes = 1;
  public static final long RepeatIntervalInMinutes = 15;
  public static final long HttpConnectTimeoutInSeconds = 15;
  public static final long HttpReadTimeoutInSeconds = 15;
  public static final long HttpWriteTimeoutInSeconds = 15;
  public static final String ElasticSearchUrl = "";
  public static final Boolean EnableElasticSeachLogs = false;
  public static final Boolean EnableElasticSearchMetrics = BuildConfig.EnableElasticSeachLogs;
  public static final Boolean EnableFirebaseCrashlytics = BuildConfig.EnableElasticSearchMetrics;
  public static final Boolean EnableFirebaseLogs = BuildConfig.EnableFirebaseCrashlytics;
  public static final Boolean EnableFirebaseMetrics = BuildConfig.EnableFirebaseLogs;
  public static final Boolean EnableFirebaseScreenVisit = BuildConfig.EnableFirebaseMetrics;
  public static final Boolean IsEnabled = true;
  public static final Boolean LimitLogMessage = BuildConfig.EnableFirebaseScreenVisit;
  public static final Level LogLevel = Level.DEBUG;
  public static final Boolean StoreInExternal = BuildConfig.IsEnabled;
  public static final Boolean UseZxingBarcode = BuildConfig.LimitLogMessage;
  public static final Boolean redactHttpData = BuildConfig.StoreInExternal;
}
