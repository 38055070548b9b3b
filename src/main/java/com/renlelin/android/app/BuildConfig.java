package com.renlelin.android.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
