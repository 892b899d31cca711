/*
 * Starts the web server and download service, then launches the manifest's launcher activity by
 * class name. It answers any permission request as if the user allowed it, then prints and
 * screenshots the screen. After the optional tap it decides which of three things to show, in this
 * order: a showing dialog, a newly started activity, or the same activity redrawn.
 */
package com.belvitro.hdvideodownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.LocalWebServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app the way it runs here, with Robolectric as its host. It launches the
 * local web server of stubs/ as the config host and the sites, then the manifest's launcher
 * activity, prints the texts on screen and writes a screenshot to
 * target/screenshots/start.png. With -Dstart.tap=<view id name> it then taps that view and does the
 * same for the screen or dialog that shows. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before the launcher activity, so the config and the sites are
        // reachable from its first start.
        LocalWebServer server = AppHost.startServer();
        AppHost.createDownloadService();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is loaded by name from the launch intent, so whatever the manifest
        // marks as launcher is what runs.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        ShadowLooper.idleMainLooper();
        // Null means the activity asked for no permission at start, and the approval step is
        // skipped.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            // the user allows it on the system's permission dialog
            System.out.println("Asked for and allowed: " + String.join(", ", asked.requestedPermissions));
            // Removes the intent that the permission request left queued, so the check after a tap
            // sees only an activity the tap itself starts.
            shadowOf(activity).getNextStartedActivity();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as granted.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
            ShadowLooper.idleMainLooper();
        }
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView(), "start.png");
        // The tap is skipped when the property is missing or empty. A name that matches no id
        // resolves to 0, and findViewById returns null for it.
        String tap = System.getProperty("start.tap");
        if (tap != null && !tap.isEmpty()) {
            activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName()))
                    .performClick();
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Both the latest dialog and the next started intent are read after the tap; a showing
            // dialog takes precedence over a started activity.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (dialog != null && dialog.isShowing()) {
                show("dialog", dialog.getWindow().getDecorView(), "tap.png");
            } else if (next != null) {
                // The started activity is built from the captured intent the same way the launcher
                // was, so it receives the intent's extras.
                Activity started = Robolectric.buildActivity(Activity.class.getClassLoader()
                        .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                ShadowLooper.idleMainLooper();
                show(started.getClass().getSimpleName(), started.getWindow().getDecorView(), "tap.png");
            } else {
                // A tab changes the screen in place and fills its list in the background.
                Thread.sleep(500);
                ShadowLooper.idleMainLooper();
                show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView(), "tap.png");
            }
        }
    }

    /**
     * Prints the visible texts under root, draws root into a bitmap of its current size and saves
     * it as a PNG.
     */
    private static void show(String name, View root, String fileName) throws Exception {
        System.out.println("Screen: " + name);
        printTexts(root);
        // The bitmap takes root's laid-out width and height; Bitmap.createBitmap rejects a width
        // or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot.dir system property overrides the default folder target/screenshots.
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), fileName);
        // The parent folders are created first so that opening the output stream does not fail on
        // a missing directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text falls through to its content description, so image buttons
        // with a description are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
