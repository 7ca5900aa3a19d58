/*
 * Carries a version check reply, with the force flag stored as an int and the version code as a
 * long.
 */
package com.telrirex.aii.model;

/**
 * 版本更新数据
 */
public class UpdateVersionModel {
    public int appForceUpdate;
    public String downloadUrl;
    public long versionCode;
    public String versionDesc;
    public String versionName;
}
