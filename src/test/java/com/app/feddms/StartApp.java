/*
 * Launches InitActivity against the server from TestApp with native graphics, so views really
 * draw, and dumps whatever dialog the launcher shows first for a person to inspect.
 */
package com.app.feddms;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start command: runs the launcher against the stand-in server under Robolectric,
 * waits for its first screen, prints the texts it shows and saves a screenshot. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts the server and sets the app's system properties, which must happen before
        // InitActivity reads them.
        TestApp.server();
        Robolectric.buildActivity(InitActivity.class).setup();
        // Waits up to 120 s for any dialog, whichever the launcher chooses first.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null, 120000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = dialog.getWindow().getDecorView();
        System.out.println("First screen: " + dialog.getClass().getSimpleName());
        printTexts(screen);
        // Sized from the decor view's laid-out width and height, so the picture matches the dialog
        // window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/first-screen.png");
    }

    private static void printTexts(View view) {
        // isShown is false for a hidden view or any view under a hidden ancestor, so whole hidden
        // subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        // Prints depth first in child order, skipping empty texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
