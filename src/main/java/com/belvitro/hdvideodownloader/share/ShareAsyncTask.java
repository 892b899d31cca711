package com.belvitro.hdvideodownloader.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belvitro.hdvideodownloader.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shares content uris with another app: execute(mimeType) builds a SEND_MULTIPLE intent that
 * grants read access to the uris, and opens the system chooser for it.
 */
public class ShareAsyncTask extends AsyncTask<String, Void, Intent> {

    private final WeakReference<Activity> mActivity;
    private final ArrayList<Uri> mUris;

    public ShareAsyncTask(Activity activity, ArrayList<Uri> uris) {
        mActivity = new WeakReference<>(activity);
        mUris = uris;
    }

    /**
     * The share intent, or null when there is nothing to share or no app takes it.
     */
    @Override
    protected Intent doInBackground(String... mimeTypes) {
        Activity activity = mActivity.get();
        if (activity == null || mUris == null || mUris.isEmpty()) {
            return null;
        }
        String mimeType = mimeTypes.length > 0 && mimeTypes[0] != null ? mimeTypes[0] : "*/*";

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mimeType);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUris);
        // the chooser passes the grant on to the chosen app through the clip data
        ClipData clipData = ClipData.newRawUri(null, mUris.get(0));
        for (int i = 1; i < mUris.size(); i++) {
            clipData.addItem(new ClipData.Item(mUris.get(i)));
        }
        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return null;
        }
        return intent;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (intent == null) {
            Toast.makeText(activity, R.string.sorry_no_external_app_found_to_share,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent chooser = Intent.createChooser(intent, activity.getString(R.string.share));
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(chooser);
    }
}
