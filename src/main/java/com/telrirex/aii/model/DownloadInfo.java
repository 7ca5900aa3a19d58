/*
 * Groups a download's id, status, progress, local Uri and type.
 */
package com.telrirex.aii.model;

import android.net.Uri;

public class DownloadInfo {
    public long id;
    public int status;
    public int progress;
    public Uri localUri;
    public String type;
}
