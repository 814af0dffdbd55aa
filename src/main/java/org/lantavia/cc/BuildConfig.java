package org.lantavia.cc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.lantavia.cc";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "10.17";
  public static final String cdnUrl = "sdljflasjdfldabc123bestgame_client";
  public static final String devUrl = "http://192.168.110.120";
  public static final String gonglueUrl = "/gonglue/index.html";
  public static final String tbbApkUrl = "https://downloads.example/apk/";
  public static final String tbbUrl = "https://storage.example";
  public static final String apkPrefix = "zqsg";
  public static final String clientId = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
  public static final String versionKey = "YOUR_VERSION_KEY";
}
