package com.ta.utdid2.device;

import android.content.Context;

import library.fi;

public class UTDevice {
    public static String getUtdid(Context context) {
        a device = b.b(context);
        // Fall back to a placeholder id when no device id is available
        if (device == null || fi.a(device.f())) {
            // Same 24-character placeholder as getUtdidForUpdate, so callers see one value for a
            // missing id.
            return "ffffffffffffffffffffffff";
        }
        return device.f();
    }

    public static String getUtdidForUpdate(Context context) {
        String utdid = c.a(context).h();
        // Null is checked first, so fi.a is never called with null.
        if (utdid == null || fi.a(utdid)) {
            return "ffffffffffffffffffffffff";
        }
        return utdid;
    }
}
