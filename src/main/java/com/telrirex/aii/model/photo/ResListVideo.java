/*
 * Wraps a list of ResVideo entries, which is empty rather than null by default.
 */
package com.telrirex.aii.model.photo;

import java.util.ArrayList;
import java.util.List;

public class ResListVideo {
    public List<ResVideo> videoList = new ArrayList<>();
}
