/*
 * Plain holder for an advertisement's link address and file path.
 */
package com.torbelor.donghang.park.model;

public class AdvertiseModel {
    public String LinkAddress;
    public String FilePath;
}
