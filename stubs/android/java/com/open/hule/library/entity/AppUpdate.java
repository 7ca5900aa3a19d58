// Stand-in for the app-update library (com.open.hule.library), written for this project: only
// the members the app calls.
package com.open.hule.library.entity;

/** What to offer: built with {@link Builder}, shown by UpdateManager.startUpdate. */
public class AppUpdate {
    private final String newVersionUrl;
    private final String newVersionCode;
    private final int updateResourceId;
    private final int updateTitle;
    private final int updateContentTitle;
    private final String updateInfo;
    private final boolean silentMode;
    private final int forceUpdate;

    private AppUpdate(Builder b) {
        newVersionUrl = b.newVersionUrl;
        newVersionCode = b.newVersionCode;
        updateResourceId = b.updateResourceId;
        updateTitle = b.updateTitle;
        updateContentTitle = b.updateContentTitle;
        updateInfo = b.updateInfo;
        silentMode = b.silentMode;
        forceUpdate = b.forceUpdate;
    }

    /** Download address of the new APK. */
    public String getNewVersionUrl() {
        return newVersionUrl;
    }

    /** Version name shown to the user. */
    public String getNewVersionCode() {
        return newVersionCode;
    }

    /** Layout of the prompt (needs buttons btnUpdateLater and btnUpdateNow). */
    public int getUpdateResourceId() {
        return updateResourceId;
    }

    /** String resource of the title. */
    public int getUpdateTitle() {
        return updateTitle;
    }

    /** String resource of the heading above the update notes. */
    public int getUpdateContentTitle() {
        return updateContentTitle;
    }

    /** Update notes. */
    public String getUpdateInfo() {
        return updateInfo;
    }

    /** Download at once, without the prompt. */
    public boolean isSilentMode() {
        return silentMode;
    }

    /** Non-zero: the prompt cannot be dismissed or postponed. */
    public int getForceUpdate() {
        return forceUpdate;
    }

    public static class Builder {
        private String newVersionUrl;
        private String newVersionCode;
        private int updateResourceId;
        private int updateTitle;
        private int updateContentTitle;
        private String updateInfo;
        private boolean silentMode;
        private int forceUpdate;

        public Builder newVersionUrl(String url) {
            newVersionUrl = url;
            return this;
        }

        public Builder newVersionCode(String versionName) {
            newVersionCode = versionName;
            return this;
        }

        public Builder updateResourceId(int layoutRes) {
            updateResourceId = layoutRes;
            return this;
        }

        public Builder updateTitle(int stringRes) {
            updateTitle = stringRes;
            return this;
        }

        public Builder updateContentTitle(int stringRes) {
            updateContentTitle = stringRes;
            return this;
        }

        public Builder updateInfo(String info) {
            updateInfo = info;
            return this;
        }

        public Builder isSilentMode(boolean silent) {
            silentMode = silent;
            return this;
        }

        public Builder forceUpdate(int force) {
            forceUpdate = force;
            return this;
        }

        public AppUpdate build() {
            return new AppUpdate(this);
        }
    }
}
