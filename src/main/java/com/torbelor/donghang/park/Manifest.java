package com.torbelor.donghang.park;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.torbelor.donghang.park.permission.JPUSH_MESSAGE";
  }
}
