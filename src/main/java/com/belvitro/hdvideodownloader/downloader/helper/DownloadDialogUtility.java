/*
 * Builds and shows the new-download dialog, and carries the folder picker's result back into it.
 * showDownloadDialog inflates the form and pre-fills the folder and speed from
 * UserPreferedSettingsInfo. It derives a file name whenever the URL text changes. On the download
 * button it passes the folder, name, URL, referer and a 1-based speed step to the listener. The
 * folder button stores the folder field in the static weak reference and launches the picker with
 * request 101, whose result onFolderChosen then saves and writes back into that field if it still
 * exists.
 */
package com.belvitro.hdvideodownloader.downloader.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.config.UserPreferedSettingsInfo;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadDialogEventListener;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;
import com.belvitro.hdvideodownloader.utils.Utility;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class DownloadDialogUtility {

    /** The folder field of the dialog whose folder button opened the picker. */
    private static WeakReference<EditText> sFolderField;

    /**
     * The folder picker's answer (request 101), handed on by the activity that opened the dialog:
     * the folder of the chosen tree uri fills that dialog's folder field and is kept as the
     * download location.
     */
    public static void onFolderChosen(int requestCode, int resultCode, Intent data) {
        // Any other request, a cancelled pick or a result without a uri leaves both the saved
        // location and the field unchanged.
        if (requestCode != 101 || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // "primary:Movies" is Movies on the shared storage; "1234-ABCD:Movies" is on that volume
        String[] doc = DocumentsContract.getTreeDocumentId(data.getData()).split(":", 2);
        // The split limit of 2 keeps any later colons inside the path part. An id with nothing
        // after the colon, such as "primary:", gives the volume root alone.
        String folder = ("primary".equalsIgnoreCase(doc[0]) ? Environment.getExternalStorageDirectory().getPath()
                : "/storage/" + doc[0]) + (doc.length > 1 && !doc[1].isEmpty() ? "/" + doc[1] : "");
        // The folder is saved before the field is touched, so it persists even when the dialog's
        // view is gone and the weak reference yields null.
        UserPreferedSettingsInfo.setDownloadLocation(folder);
        EditText field = sFolderField != null ? sFolderField.get() : null;
        if (field != null) {
            field.setText(folder);
        }
    }

    /**
     * url and fileName may be null to leave those fields empty, and webPageUrl reaches the
     * listener unchanged as the referer. The dialog is already shown when it is returned.
     */
    public static AlertDialog showDownloadDialog(final Activity inConext,
            final IDownloadDialogEventListener inDialogListner, String url, String fileName,
            final String webPageUrl, boolean inAddClipboardLinks) {
        // Create a view to attach to the dialog
        LayoutInflater factory = (LayoutInflater) inConext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = factory.inflate(
                R.layout.dialog_layout_new_download, null);

        final EditText inputUrl = (EditText) Utility.findViewById(textEntryView, R.id.url);
        final EditText inpuFileName = (EditText) Utility.findViewById(textEntryView, R.id.edit_text_file_name);
        final AppCompatSpinner speedSpinner = (AppCompatSpinner) Utility.findViewById(textEntryView, R.id.spinner_speed_selector);
        // Spinner position i stands for speed step i+1, which the setSelection and
        // getSelectedItemPosition arithmetic below relies on.
        String[] SPEED=inConext.getResources().getStringArray(R.array.download_speed_multiple);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(inConext,android.R.layout.simple_spinner_dropdown_item,SPEED);

        // Setting adapter
        speedSpinner.setAdapter(dataAdapter);

        Toolbar toolbar = (Toolbar) Utility.findViewById(textEntryView, R.id.toolbar);

        final EditText downloadLocationEdit = (EditText) Utility.findViewById(textEntryView, R.id.edit_text_download_location);
        final ImageButton downloadLocationButton = (ImageButton) Utility.findViewById(textEntryView, R.id.img_btn_edit_download_location);
        downloadLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 101 is the request code for the download location chooser
                sFolderField = new WeakReference<>(downloadLocationEdit);
                StartActivityUtility.handleFileChooser(inConext, 101, false);
            }
        });
        downloadLocationEdit.setText(UserPreferedSettingsInfo.getDownloadLocation());
        // A stored thread count of 3 selects position 2, the third entry.
        speedSpinner.setSelection(UserPreferedSettingsInfo.getThreadCount() -1);

        inputUrl.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Reads the whole field rather than the changed slice, so every edit re-derives
                // the name from the full trimmed text and replaces whatever name was typed.
                String txtInputUrl = inputUrl.getText().toString().trim();
                if (!txtInputUrl.equals("")) {
                    int lastPathSepIndex = txtInputUrl.lastIndexOf("/");
                    // Needs a slash after position 0; text with no slash, or only a leading one,
                    // leaves the name field as it is.
                    if (lastPathSepIndex > 0) {
                        int lastQueryIndex =txtInputUrl.lastIndexOf("?");
                        int length = lastQueryIndex < lastPathSepIndex? txtInputUrl.length(): lastQueryIndex;
                        String fileName =txtInputUrl.substring(lastPathSepIndex + 1,length);
                        try {
                            // Decoding turns "clip%20a.mp4" into "clip a.mp4" and '+' into a
                            // space. A malformed escape such as "%zz" throws, and the raw name is
                            // kept.
                            fileName = URLDecoder.decode(fileName, "UTF-8");
                        } catch (Exception e) {
                        }
                        inpuFileName.setText(fileName);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The URL is set first because that fires the watcher and fills a derived name; a non-null
        // fileName then overwrites that guess.
        if (url != null) {
            inputUrl.setText(url);
        }
        if (fileName != null) {
            inpuFileName.setText(fileName);
        }
        toolbar.setTitle(R.string.new_download);
        AlertDialog alertDialog = new AlertDialog.Builder(inConext)
                .setCancelable(true)
                .setView(textEntryView)
                .setPositiveButton(R.string.DOWNLOAD, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Taken from the field text, so a hand-edited path is used here even
                        // though it is not saved to preferences.
                        String downloadLocation = downloadLocationEdit.getText().toString();
                        String onlyFileName = inpuFileName.getText().toString();
                        String inputUrlText = inputUrl.getText().toString().trim();
                        int speedStep= speedSpinner.getSelectedItemPosition()+1;
                        // An empty URL only shows a toast; the dialog still closes, since
                        // AlertDialog buttons dismiss by default.
                        if (inputUrlText.isEmpty()) {
                            Toast.makeText(inConext, R.string.please_provide_a_valid_url,Toast.LENGTH_SHORT).show();
                        } else {
                            // The page URL is passed as the referer. The last argument is false,
                            // so the folder is not hidden from media scans.
                            inDialogListner.onDownloadInitialized(
                                    downloadLocation,
                                    onlyFileName,
                                    inputUrlText,
                                    webPageUrl, speedStep, false);
                                                   }
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                                /* User clicked cancel */
                            }
                        }).create();

        alertDialog.show();
        return alertDialog;
    }
}
