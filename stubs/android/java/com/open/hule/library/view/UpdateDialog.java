// Stand-in for the app-update library (com.open.hule.library), written for this project: only
// the members the app calls.
package com.open.hule.library.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.open.hule.library.entity.AppUpdate;

/**
 * The update prompt. Its layout is AppUpdate's updateResourceId (else the app's
 * app_updater_prompt_view); ids are looked up by name since the app's R is not visible here:
 * btnUpdateLater, btnUpdateNow (required), and if present tvTitle (title), tvVersion (version
 * name), tvContentTips (notes heading), tvContent (notes), tvForceUpdate (shown when forced).
 */
public class UpdateDialog extends Dialog {
    private final AppUpdate appUpdate;
    private final UpdateManager manager;
    private final boolean forced;

    public UpdateDialog(Activity activity, AppUpdate appUpdate, UpdateManager manager) {
        super(activity);
        this.appUpdate = appUpdate;
        this.manager = manager;
        this.forced = appUpdate.getForceUpdate() != 0;
    }

    private int id(String name, String type) {
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }

    private View view(String idName) {
        int id = id(idName, "id");
        return id == 0 ? null : findViewById(id);
    }

    private void setText(String idName, CharSequence text) {
        View v = view(idName);
        if (v instanceof TextView && text != null) {
            ((TextView) v).setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layout = appUpdate.getUpdateResourceId();
        setContentView(layout != 0 ? layout : id("app_updater_prompt_view", "layout"));
        setCancelable(!forced);
        setCanceledOnTouchOutside(!forced);

        if (appUpdate.getUpdateTitle() != 0) {
            setText("tvTitle", getContext().getString(appUpdate.getUpdateTitle()));
        }
        if (appUpdate.getUpdateContentTitle() != 0) {
            setText("tvContentTips", getContext().getString(appUpdate.getUpdateContentTitle()));
        }
        setText("tvVersion", appUpdate.getNewVersionCode());
        setText("tvContent", appUpdate.getUpdateInfo());
        View forceNote = view("tvForceUpdate");
        if (forceNote != null) {
            forceNote.setVisibility(forced ? View.VISIBLE : View.GONE);
        }

        View later = view("btnUpdateLater");
        View now = view("btnUpdateNow");
        if (later != null) {
            later.setVisibility(forced ? View.GONE : View.VISIBLE);
            later.setOnClickListener(v -> dismiss());
        }
        if (now != null) {
            now.setOnClickListener(v -> {
                if (forced) {
                    // A forced prompt stays up until the download ends; a failure allows a retry.
                    v.setEnabled(false);
                    manager.download(getContext(), appUpdate, () -> v.setEnabled(true));
                } else {
                    dismiss();
                    manager.download(getContext(), appUpdate, null);
                }
            });
        }
    }
}
