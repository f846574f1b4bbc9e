/*
 * Drives MainActivity end to end under Robolectric. Each test starts the app through TestApp and
 * waits until the video view shows the expected URL in the started state. It then injects keys,
 * broadcasts, touches, intents or history records and checks the channel number label, toasts,
 * dialogs and the next URL played. The helpers read the main and video fields that start sets, so
 * start must run before any other helper. Every input helper idles the main looper afterwards so
 * handlers the activity posted have run before an assertion. Playback is polled through
 * TestApp.waitFor because the engine item reaches the player asynchronously.
 */
package com.app.feddms;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.feddms.database.HistoryDatabase;
import com.app.feddms.dialog.SearchChannelDialog;
import com.drarito.api.data.Content;
import com.drarito.api.data.ContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Activity of the running test, set by start and read by every other helper.
     */
    private MainActivity main;
    /**
     * Shadow of vv_video, used to read the URI it was given and whether it is started, paused or
     * stopped.
     */
    private ShadowVideoView video;

    /** Starts the app and waits for the start channel 101 (engine item) to play. */
    private ActivityController<MainActivity> start() throws Exception {
        // startMain follows the launcher into MainActivity, redeeming a card first if the box has
        // no plan.
        ActivityController<MainActivity> controller = TestApp.startMain();
        main = controller.get();
        video = shadowOf((VideoView) main.findViewById(R.id.vv_video));
        // Every test therefore begins settled on 101's engine item, which is why later assertions
        // count from "101".
        waitPlaying("/hls/ch101.m3u8");
        return controller;
    }

    private void waitPlaying(String path) throws Exception {
        // The full URL is needed because the video view holds absolute URIs built from the server
        // base.
        String url = TestApp.server().base + path;
        // Both parts are required, since a view paused or stopped on the right URL would match by
        // URI alone; this fails with AssertionError after 60 s.
        TestApp.waitFor(() -> url.equals(video.getVideoURIString())
                && video.getCurrentVideoState() == ShadowVideoView.START, 60000);
    }

    private void key(int code) {
        // Sends a full press, down then up, as a remote would, so handlers that act on either edge
        // see it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Idling runs whatever the activity posted in response before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action) {
        // Robolectric delivers the broadcast through the main looper, so nothing is received until
        // it is idled.
        main.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String number() {
        // The label changes on selection, before the stream starts, so it shows the chosen channel
        // even while playback is still pending.
        return ((TextView) main.findViewById(R.id.tv_channel_number)).getText().toString();
    }

    /** Position of the named channel in lv_sub. */
    private int find(String name) {
        ListView list = main.findViewById(R.id.lv_sub);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are cast to Content, so this relies on lv_sub's adapter holding Content
            // objects; names are compared exactly.
            if (((Content) list.getItemAtPosition(i)).getName().equals(name)) {
                return i;
            }
        }
        // Throws rather than returning -1 so a missing channel fails the test with its name.
        throw new AssertionError("no channel " + name);
    }

    /** Opens the channel list and clicks the named channel in lv_sub. */
    private void clickChannel(String name) {
        // The center key opens the channel list, whose rows must exist before one can be clicked.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        ListView list = main.findViewById(R.id.lv_sub);
        int i = find(name);
        // getChildAt takes an index among the created row views, not an adapter position, so the
        // first visible position is subtracted; item 5 with first visible 3 is child 2.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A channel clicked in the list plays; http goes straight to the player, tvbus through the engine.
    @Test
    public void clickedChannelPlays() throws Exception {
        start();
        clickChannel("綜合台");
        // Clicking selects 102 at once and, next, hides the channel list.
        assertEquals("102", number());
        assertFalse(main.findViewById(R.id.rl_channelview).isShown());
        waitPlaying("/hls/ch102.m3u8");
        clickChannel("新聞台");
        // Returning to 101 goes back to its engine item, so the URL is ch101 again.
        assertEquals("101", number());
        waitPlaying("/hls/ch101.m3u8");
    }

    // A saved item index past the end is clamped, the saved play position is sought,
    // completion goes on to the next item with wrap-around and saves it.
    @Test
    public void historyResumeAndCompletion() throws Exception {
        start();
        clickChannel("綜合台"); // leave 101 first: leaving it saves its history
        waitPlaying("/hls/ch102.m3u8");
        // The Content comes from the list itself so the history records are keyed on what the
        // activity uses.
        Content ch101 = (Content) ((ListView) main.findViewById(R.id.lv_sub)).getItemAtPosition(find("新聞台"));
        // Second media item, the one a clamped index should land on in a two-item channel.
        ContentItem backup = ch101.getMediaItemList().get(1);
        HistoryDatabase history = HistoryDatabase.getInstance();
        // Item index 5 and a 4000 ms position for the backup item are written while 102 plays, so
        // the activity reads them when 101 is clicked.
        history.saveContentPosition(ch101, 5);
        history.updateContentPosition(ch101, 5);
        history.saveItemPlayPosition(ch101, backup, 4000);
        history.updateItemPlayPosition(ch101, backup, 4000);
        // HistoryDatabase is a process-wide instance, so finally puts 101 back on its first item
        // for the tests that follow.
        try {
            clickChannel("新聞台");
            waitPlaying("/hls/ch101b.m3u8"); // index 5 of 2 items: the last one, http
            // ShadowMediaPlayer only prepares data sources registered like this; this one lasts 60
            // s, so a 4000 ms seek fits.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backup.getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(backup.getUrl());
            mp.prepare();
            // The test prepares its own MediaPlayer and calls the activity's prepared listener
            // with it, since the shadow video view does not supply one.
            video.getOnPreparedListener().onPrepared(mp);
            shadowOf(Looper.getMainLooper()).idle();
            // 4000 shows the listener sought to the saved play position.
            assertEquals(4000, mp.getCurrentPosition());

            // Completing item 1 of 2 moves to (1 + 1) mod 2 = 0, and the history checks below show
            // that index being saved.
            video.getOnCompletionListener().onCompletion(mp);
            assertEquals(0, history.getContentPosition(ch101)); // wrapped to the first item
            assertEquals(0, history.getItemPlayPosition(ch101, backup));
            waitPlaying("/hls/ch101.m3u8"); // first item: tvbus through the engine
        } finally {
            history.updateContentPosition(ch101, 0); // later tests start on 101's engine item
        }
    }

    // With the list closed, up/down, channel keys, media keys, voice broadcasts and a fling
    // zap within the playing group (101, 102, 103), wrapping at its ends.
    @Test
    public void zapWrapsWithinGroup() throws Exception {
        start();
        // Up is previous here: from 101, the first of the group, it wraps to 103.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("103", number());
        // Down is next: from 103, the last, it wraps back to 101.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("101", number());
        // Channel down steps forward, 101 to 102, the opposite direction to the arrow keys.
        key(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals("102", number());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("103", number());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("102", number());
        // Channel up steps back, 102 to 101.
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("101", number());
        // The voice previous broadcast from 101 wraps to 103, and next from 103 wraps to 101.
        broadcast("action_voice_live_previous_channel");
        assertEquals("103", number());
        broadcast("action_voice_live_next_channel");
        assertEquals("101", number());
        // a finger moving down the screen goes to the next channel
        long t = SystemClock.uptimeMillis();
        // 300 px straight down at x 400 within 50 ms, a short quick drag the activity reads as a
        // fling.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 250, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 400, 400, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, 400, 0));
        assertEquals("102", number());
        // Only the last zap is waited for; the earlier ones are checked by the label alone.
        waitPlaying("/hls/ch102.m3u8");
    }

    // Digits build the number; the third commits at once, fewer after 3 s; "007" finds
    // channel 7; an unknown number toasts.
    @Test
    public void digitsChooseChannel() throws Exception {
        start();
        TextView input = main.findViewById(R.id.tv_input_number);
        // The first digit shows the input field at once and leaves the channel unchanged.
        key(KeyEvent.KEYCODE_7);
        assertEquals("7", input.getText().toString());
        assertEquals(View.VISIBLE, input.getVisibility());
        // At 2.9 s the 3 s commit has not fired, so 101 is still selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals("101", number());
        // After 3.1 s in all the single digit commits to channel 7 and the input hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("7", number());
        assertEquals(View.GONE, input.getVisibility());

        key(KeyEvent.KEYCODE_1);
        key(KeyEvent.KEYCODE_0);
        assertEquals("10", input.getText().toString());
        // The third digit commits immediately, with no wait.
        key(KeyEvent.KEYCODE_2);
        assertEquals("102", number());
        assertEquals(View.GONE, input.getVisibility());

        // Three digits commit at once and "007" selects the channel labelled "7", so leading zeros
        // are dropped when matching.
        key(KeyEvent.KEYCODE_0);
        key(KeyEvent.KEYCODE_0);
        key(KeyEvent.KEYCODE_7);
        assertEquals("7", number());

        // "99" commits after 3 s, matches nothing and toasts no_channel_number, leaving 7
        // selected.
        key(KeyEvent.KEYCODE_9);
        key(KeyEvent.KEYCODE_9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(main.getString(R.string.no_channel_number), ShadowToast.getTextOfLatestToast());
        assertEquals("7", number());
        // Waiting at the end confirms the last accepted number actually played.
        waitPlaying("/hls/ch007.m3u8");
    }

    // The switch intent plays a known channel by name; an unknown name opens the search
    // dialog prefilled with it.
    @Test
    public void switchIntentPlaysByName() throws Exception {
        ActivityController<MainActivity> controller = start();
        // newIntent hands the intent to the running activity; both the action and the
        // switchChannel extra key must match for it to act.
        controller.newIntent(new Intent("com.switchchannel.number").putExtra("switchChannel", "體育台"));
        assertEquals("103", number());
        waitPlaying("/hls/ch103.m3u8");
        // A name not in the channel list opens SearchChannelDialog instead of switching.
        controller.newIntent(new Intent("com.switchchannel.number").putExtra("switchChannel", "電影台"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SearchChannelDialog);
        // The search field holds the unknown name as typed.
        assertEquals("電影台", ((EditText) dialog.findViewById(R.id.ed_search)).getText().toString());
    }

    private Intent lastRemoteBroadcast() {
        // The application keeps every broadcast of the run, so the list grows across pauses and
        // resumes.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans newest first so the value sent by the latest resume or pause is returned.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.box.remotecontrolservice.livechannelpackagename".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no remote-control broadcast");
    }

    // The remote-control package broadcast on resume/pause; the launcher's pause broadcast
    // pauses the player and holds zapping, its resume restarts the engine item.
    @Test
    public void launcherPauseResume() throws Exception {
        ActivityController<MainActivity> controller = start();
        // On resume the activity announces its own package and class in the remote-control
        // broadcast.
        assertEquals("com.app.feddms", lastRemoteBroadcast().getStringExtra("packagename"));
        assertEquals(MainActivity.class.getName(), lastRemoteBroadcast().getStringExtra("classname"));
        controller.pause();
        // Pausing sends an empty package name and stops the player rather than pausing it.
        assertEquals("", lastRemoteBroadcast().getStringExtra("packagename"));
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        controller.resume();
        // Resuming announces again and restarts 101 through the engine.
        assertEquals("com.app.feddms", lastRemoteBroadcast().getStringExtra("packagename"));
        waitPlaying("/hls/ch101.m3u8");

        broadcast("tvpay.launcher.player.pause");
        // The launcher's pause broadcast pauses the player instead of stopping it.
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        // Zapping is held while paused, so next leaves the label on 101.
        assertEquals("101", number());
        broadcast("tvpay.launcher.player.resume");
        waitPlaying("/hls/ch101.m3u8"); // from paused to started again through the engine
    }

    // Once the engine's address stops answering, its reports (buffer 0, rate 0) bring the
    // slow-network toast once, 8 s after the start; the watchdog restarts a stopped player once
    // the 10 s after its last start have passed.
    @Test
    public void engineReportsSlowToastAndWatchdog() throws Exception {
        start();
        // Zapping away and back gives 101 a fresh start, and t0 is taken just before it so the 8 s
        // and 10 s checks measure from that start.
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitPlaying("/hls/ch102.m3u8");
        long t0 = System.currentTimeMillis();
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        waitPlaying("/hls/ch101.m3u8");
        // Baseline so exactly one new toast can be counted.
        int toasts = ShadowToast.shownToastCount();
        ProxySelector normal = ProxySelector.getDefault();
        // The default ProxySelector is JVM-wide, so only the engine item's path is rerouted, every
        // other URI goes through the saved selector, and finally restores it.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // the engine's address now leads nowhere
                return uri.getPath().equals("/hls/ch101.m3u8")
                        ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)))
                        : normal.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            // the player stalls (the shadow player never stops by itself)
            ((VideoView) main.findViewById(R.id.vv_video)).stopPlayback();
            // Waits up to 30 s for any new toast.
            TestApp.waitFor(() -> ShadowToast.shownToastCount() > toasts, 30000);
            assertTrue(System.currentTimeMillis() - t0 > 8000);
            // The slow-network toast is a custom view carrying an img view, unlike plain text
            // toasts.
            assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.img));
            // The watchdog restarts the stopped player; this passes only once the view is started
            // again.
            TestApp.waitFor(() -> video.getCurrentVideoState() == ShadowVideoView.START, 30000);
            assertTrue(System.currentTimeMillis() - t0 > 10000);
            // Still exactly one new toast: the engine kept reporting 0 but the warning was not
            // repeated.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        } finally {
            ProxySelector.setDefault(normal);
        }
    }
}
