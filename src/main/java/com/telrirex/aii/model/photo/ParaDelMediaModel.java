/*
 * Names one order together with lists of picIds and yunFileNames; both lists are empty rather than
 * null by default.
 */
package com.telrirex.aii.model.photo;

import java.util.ArrayList;
import java.util.List;

public class ParaDelMediaModel {
    public String orderId;
    public List<String> picIdList = new ArrayList<>();
    public List<String> yunFileNameList = new ArrayList<>();
}
