/*
 * Holds the picId and access link parsed from the data object of a successful upload reply.
 */
package com.telrirex.aii.model.photo;

public class ResData {
    public String picId;
    public String accessUrl;
}
