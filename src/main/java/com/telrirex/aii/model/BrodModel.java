/*
 * Carries a single show flag, which stays false unless set.
 */
package com.telrirex.aii.model;

public class BrodModel {
    public boolean show;
}
