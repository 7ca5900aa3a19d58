/*
 * Holds one dictionary entry as a string key and its value.
 */
package com.telrirex.aii.model;

public class TimeModel {
    public String dicKey;
    public String dicValue;
}
