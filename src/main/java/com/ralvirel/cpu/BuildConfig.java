package com.ralvirel.cpu;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
