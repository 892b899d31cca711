/*
 * Turns a JSON update descriptor into an immutable AppBuildInfo for an app-update prompt.
 * parseUpdateData requires the "v" version and "vu" install URL. It substitutes fixed English text
 * when the title, description or button-label keys are absent, and returns null instead of
 * throwing when any read fails.
 */
package com.belvitro.hdvideodownloader.config.entity;

import org.json.JSONObject;

public class AppBuildInfo {

    public final int mUpdateVersion;
    public final String mAppInstallUrl;
    public final String mTitle;
    public final String mDescription;
    public final boolean mIsCancellable;
    public final String mPositiveBtnLabel;

    private AppBuildInfo(String inAppInstallUrl, String inTitle, String inDescription, String inPositiveBtnLabel, int inUpdateVersion, boolean inIsCancellable) {
        mUpdateVersion = inUpdateVersion;
        mAppInstallUrl = inAppInstallUrl;
        mTitle = inTitle;
        mDescription = inDescription;
        mIsCancellable = inIsCancellable;
        mPositiveBtnLabel = inPositiveBtnLabel;
    }

    public static AppBuildInfo parseUpdateData(JSONObject inUpdateJsonObject) {
        try {
            int updateVersion = inUpdateJsonObject.getInt("v");
            String appInstallUrl = inUpdateJsonObject.getString("vu");
            String title = inUpdateJsonObject.has("vt") ? inUpdateJsonObject.getString("vt") : "Please update app.";
            String desc = inUpdateJsonObject.has("vd") ? inUpdateJsonObject.getString("vd") : "We recommend to update the app to properly download video.";
            // Only the key's presence counts, so {"ve": false} still yields true.
            boolean isCancellable = inUpdateJsonObject.has("ve");
            String positiveButtonLabel = inUpdateJsonObject.has("pbtnlabel") ? inUpdateJsonObject.getString("pbtnlabel") : "Install Update";
            return new AppBuildInfo(appInstallUrl, title, desc, positiveButtonLabel, updateVersion, isCancellable);
        } catch (Exception e) {

        }
        // Reached only from the catch, for example when "v" is missing or is not a number, so
        // callers must check for null.
        return null;
    }
}
