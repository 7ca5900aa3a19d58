/*
 * Holds an address split into parts, with its coordinates kept as strings that default to "0.0".
 */
package com.telrirex.aii.model;

public class LocationModel {
    public String province;
    public String city;
    public String area;
    public String street;
    public String latitude = "0.0";
    public String longitude = "0.0";
    public String address;
}
