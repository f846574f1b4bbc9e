/*
 * Checks the launcher's two start paths: a box with no plan gets the activation dialog and reaches
 * playback of 101 only after a card is redeemed, and a device with no network gets a dialog whose
 * close button ends the app without starting anything.
 */
package com.app.feddms;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.app.feddms.dialog.CardRechargeDialog;
import com.app.feddms.dialog.NoNetworkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A new box is sent to activation; after a redeemed card the last or first channel plays. */
    @Test
    public void newBoxActivatesThenPlaysFirstChannel() throws Exception {
        // The server is shared by every test in the run, so its boxes are cleared to force the
        // activation path regardless of earlier tests.
        TestApp.server().reset();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null, 120000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CardRechargeDialog);
        // The device id shown must end in 12 uppercase hexadecimal digits.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_device_id)).getText().toString().matches(".*[0-9A-F]{12}"));
        // Nothing is started while the activation dialog waits.
        assertEquals(null, shadowOf(init).peekNextStartedActivity());

        // startMain redeems a card through the activation dialog, and the launcher then goes on to
        // MainActivity.
        MainActivity main = TestApp.startMain().get();
        // Waits for any URI and then checks the exact one, so a wrong URL fails with both values
        // shown.
        TestApp.waitFor(() -> shadowOf((android.widget.VideoView) main.findViewById(R.id.vv_video)).getVideoURIString() != null, 60000);
        assertEquals(TestApp.server().base + "/hls/ch101.m3u8",
                shadowOf((android.widget.VideoView) main.findViewById(R.id.vv_video)).getVideoURIString());
        assertEquals("101", ((TextView) main.findViewById(R.id.tv_channel_number)).getText().toString());
    }

    /** With no network the launcher shows NoNetworkDialog, whose button closes the app. */
    @Test
    public void noNetworkShowsDialogAndCloses() throws Exception {
        // Still started so the system properties exist when InitActivity reads them.
        TestApp.server();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Read straight after setup with no waiting, so this expects the dialog to be shown during
        // setup itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoNetworkDialog && dialog.isShowing());
        dialog.findViewById(R.id.tv_close).performClick();
        assertTrue(init.isFinishing());
        assertEquals(null, shadowOf(init).peekNextStartedActivity());
    }
}
