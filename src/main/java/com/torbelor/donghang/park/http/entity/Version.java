/*
 * Gson fills these fields by their exact names from the version check response.
 */
package com.torbelor.donghang.park.http.entity;

public class Version {
    public String Version;
    public String Remark;
    public String FileSize;
    public String FilePath;
    public boolean IsValid;
    public boolean IsMustUpdate;
}
