/*
 * Robolectric tests of the dialogs reached from MainActivity: favorites, stream lines, the player
 * switch, the speed test, about/VIP pages, device info, app download, channel search with voice,
 * and the update offer. start launches the app and waits until ch101 plays; options sends
 * DPAD_RIGHT and waits for ChannelOptionDialog; click taps a row and waits for the dialog it
 * opens; open returns the newest showing dialog of a type. The fields controller, main and base
 * are set by start or startWithPlan and read by every helper, so one of these must run first.
 * Waits go through TestApp.waitFor with a 120000 ms limit unless another is given.
 */
package com.app.feddms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.feddms.database.FavoriteDatabase;
import com.app.feddms.dialog.*;
import com.app.feddms.util.AppUtils;
import com.box.remotecontrolservice.IRemoteControlManager;
import com.box.remotecontrolservice.IRemoteControlManagerCallBack;
import com.drarito.api.data.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Kept so tests can deliver new intents to the running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The test server's base URL; expected stream and page URLs are built from it.
     */
    private String base;

    /** The menu (DPAD_RIGHT, then long-press in lv_sub) toggles 101 as favorite; 最愛 lists it while it is one. */
    @Test
    public void optionsMenuTogglesFavorite() throws Exception {
        start();
        // Round 0 uses the options menu and round 1 a long-press. Each round reads the current
        // state first, so the test passes whether or not 101 starts as a favorite.
        for (int round = 0; round < 2; round++) {
            boolean was = favorite("ch101");
            Dialog menu = round == 0 ? options() : longPress("頻道", "新聞台");
            // The menu label follows the current state.
            assertEquals(was ? "取消最愛" : "加入最愛", text(menu, R.id.tv_option_favorite));
            Dialog ask = click(menu, R.id.ll_option_favorite, AddFavoriteDialog.class);
            assertEquals(was ? "將101 新聞台 移出最愛？" : "將101 新聞台 加入最愛？", text(ask, R.id.tv_favorite_msg));
            ask.findViewById(R.id.btn_confirm).performClick();
            // After confirm, the same dialog's message turns into the result.
            assertEquals(was ? "101 新聞台 已移出最愛" : "101 新聞台 已加入最愛", text(ask, R.id.tv_favorite_msg));
            assertEquals(!was, favorite("ch101"));
            // The dialog then closes on its own.
            waitFor(() -> !ask.isShowing());
            openCategory("最愛");
            assertEquals("我的最愛", ((TextView) main.findViewById(R.id.tv_sub_title)).getText().toString());
            // 最愛's list matches the database after each toggle.
            assertEquals(!was, names(main.findViewById(R.id.lv_sub)).contains("新聞台"));
        }
    }

    /** A favorite the plan no longer holds stays listed in gray, toasts no_this_channel, is removed by guid. */
    @Test
    public void favoriteOutsideThePlanToastsNoThisChannel() throws Exception {
        start();
        // 301 played by name; its adult password prompt is backed out of, the menu still serves it
        controller.newIntent(new Intent("com.switchchannel.number").putExtra("switchChannel", "成人一台"));
        open(AdultPasswordDialog.class).onBackPressed();
        // Added only if missing, so the assertion holds either way.
        if (!favorite("ch301")) {
            click(options(), R.id.ll_option_favorite, AddFavoriteDialog.class).findViewById(R.id.btn_confirm).performClick();
        }
        assertTrue(favorite("ch301"));
        // The finally block resets the server again even when an assertion fails.
        try {
            TestApp.server().reset();
            startWithPlan("plan-year"); // no adult package
            openCategory("最愛");
            ListView list = main.findViewById(R.id.lv_sub);
            int at = names(list).indexOf("成人一台");
            // An entry outside the plan is drawn in gray.
            assertEquals(Color.GRAY, ((TextView) list.getAdapter().getView(at, null, list).findViewById(R.id.tv_name)).getCurrentTextColor());
            list.performItemClick(null, at, at);
            assertEquals("此頻道已不存在", ShadowToast.getTextOfLatestToast());
            // Removal goes through the long-press menu in 最愛, since the channel is no longer in
            // the plan.
            Dialog menu = longPress("最愛", "成人一台");
            click(menu, R.id.ll_option_favorite, AddFavoriteDialog.class).findViewById(R.id.btn_confirm).performClick();
            assertFalse(favorite("ch301"));
        } finally {
            TestApp.server().reset(); // the next start activates the full plan again
        }
    }

    /** 101 lists its two lines and the second plays; 102 has one line only. */
    @Test
    public void streamChoicePlaysTheOtherLine() throws Exception {
        start();
        Dialog streams = click(options(), R.id.ll_option_stream, StreamTypeDialog.class);
        LinearLayout rows = streams.findViewById(R.id.ll_stream_all);
        assertEquals(3, rows.getChildCount()); // two lines and a separator
        // The child at index 2 is the second line, after the separator at index 1.
        assertEquals("線路 2", ((TextView) rows.getChildAt(2)).getText().toString());
        rows.getChildAt(2).performClick();
        // Picking a line closes the dialog and plays the ch101b stream.
        assertFalse(streams.isShowing());
        waitFor(() -> (base + "/hls/ch101b.m3u8").equals(videoUri()));

        // Down with the list closed switches to 102.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> (base + "/hls/ch102.m3u8").equals(videoUri()));
        Dialog menu = options();
        menu.findViewById(R.id.ll_option_stream).performClick();
        // With only one line, the row just toasts, and the menu stays open.
        assertEquals("此頻道沒有其他線路", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isShowing());
    }

    /** Player 2 replays the channel in the ijk view, player 1 back in the VideoView. */
    @Test
    public void playerSwitchMovesPlayback() throws Exception {
        start();
        // Gives the ch101 source a 60000 ms duration and no preparation delay, so the shadow
        // MediaPlayer can prepare and play it; every other source gets null.
        DataSource hls = DataSource.toDataSource(base + "/hls/ch101.m3u8");
        ShadowMediaPlayer.setMediaInfoProvider(s -> s.equals(hls) ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null);
        VideoView video = main.findViewById(R.id.vv_video);
        IjkVideoView ijk = main.findViewById(R.id.ijkPlayerView);

        click(options(), R.id.ll_option_player, PlayerSwitchDialog.class).findViewById(R.id.tv_player2).performClick();
        // Player 2 is stored as "1" and player 1 as "0".
        assertEquals("1", AppUtils.getPreference("SWITCH_PLAYER_NUMBER", null));
        waitFor(ijk::isPlaying);
        assertEquals(View.GONE, video.getVisibility());
        // Switching to player 2 hides the VideoView and stops it.
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());

        click(options(), R.id.ll_option_player, PlayerSwitchDialog.class).findViewById(R.id.tv_player1).performClick();
        assertEquals("0", AppUtils.getPreference("SWITCH_PLAYER_NUMBER", null));
        waitFor(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, ijk.getVisibility());
        assertFalse(ijk.isPlaying());
    }

    /** The settings' test file downloads in full; a local link is fast: Mbps and speed_result1. */
    @Test
    public void speedTestShowsTheResult() throws Exception {
        start();
        Dialog test = click(options(), R.id.ll_option_speedtest, SpeedTestDialog.class);
        Button startButton = test.findViewById(R.id.btn_start);
        // Start disables the button for the run and enables it again when the run ends, so the
        // wait polls that, up to 180000 ms.
        startButton.performClick();
        assertEquals("測速中…", text(test, R.id.tv_status));
        assertFalse(startButton.isEnabled());
        TestApp.waitFor(startButton::isEnabled, 180000);
        assertEquals("測速完成", text(test, R.id.tv_status));
        assertEquals("Mbps", text(test, R.id.tv_speed_unit));
        // The speed is an integer or carries one or two decimals.
        assertTrue(text(test, R.id.tv_speed).matches("\\d+(\\.\\d{1,2})?"));
        assertEquals(main.getString(R.string.speed_result1), text(test, R.id.tv_speed_result));
    }

    /**
     * The verdict follows the measured speed: 8 to 20 Mbit/s is medium, below is
     * slow, below 1 Mbit/s in Kbps; a failed run's 300 s timeout does not cancel a retry.
     */
    @Test
    public void speedTestVerdicts() throws Exception {
        start();
        Dialog medium = runSpeedTest("?size=3145728&rate=1835008"); // 3 MiB at 1.75 MiB/s: 14 Mbit/s
        assertEquals("Mbps", text(medium, R.id.tv_speed_unit));
        // 14 Mbit/s lies in the 8–20 band.
        assertEquals(main.getString(R.string.speed_result2), text(medium, R.id.tv_speed_result));
        medium.dismiss();
        Dialog slow = runSpeedTest("?size=131072&rate=65536"); // 128 KiB at 64 KiB/s: 0.5 Mbit/s
        // 0.5 Mbit/s is below 1 Mbit/s, so it is reported in Kbps.
        assertEquals("Kbps", text(slow, R.id.tv_speed_unit));
        assertEquals(main.getString(R.string.speed_result3), text(slow, R.id.tv_speed_result));
        slow.dismiss();

        // A missing file makes the run fail and shows speed_result_fail.
        AppUtils.putPreference("speedtest.url", base + "/missing.zip");
        Dialog retry = click(options(), R.id.ll_option_speedtest, SpeedTestDialog.class);
        Button startButton = retry.findViewById(R.id.btn_start);
        startButton.performClick();
        TestApp.waitFor(startButton::isEnabled, 60000);
        assertEquals(main.getString(R.string.speed_result_fail), text(retry, R.id.tv_status));
        AppUtils.putPreference("speedtest.url", base + "/test_040m.zip?size=1048576&rate=8192"); // over 2 minutes
        // 100 s of looper time pass after the failure, and 250 s more after the new start. That is
        // 350 s in all, past 300 s, while the slow real download is still running. "測速中…" shows
        // the old timeout did not cancel the new run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        startButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(250)); // past the failed run's 300 s
        assertEquals("測速中…", text(retry, R.id.tv_status));
        retry.dismiss();
    }

    /** Points the speed-test setting at a smaller, slower file of the server and runs the test. */
    private Dialog runSpeedTest(String query) throws Exception {
        // query sets the served file's size in bytes and its rate in bytes per second.
        AppUtils.putPreference("speedtest.url", base + "/test_040m.zip" + query);
        Dialog test = click(options(), R.id.ll_option_speedtest, SpeedTestDialog.class);
        Button startButton = test.findViewById(R.id.btn_start);
        startButton.performClick();
        // A 60000 ms limit suffices for these small files.
        TestApp.waitFor(startButton::isEnabled, 60000);
        return test;
    }

    /** The about-us and buy-VIP images open their pages. */
    @Test
    public void aboutUsAndBuyVipOpenTheirPages() throws Exception {
        start();
        Dialog menu = options();
        click(menu, R.id.ll_option_aboutus, AboutUsDialog.class).findViewById(R.id.img_about_us).performClick();
        // Each image starts an ACTION_VIEW intent for its page.
        assertViewed("https://www.portal.example/", shadowOf(main).getNextStartedActivity());
        click(menu, R.id.ll_option_buyvip, BuyVipDialog.class).findViewById(R.id.img_buy_vip).performClick();
        assertViewed("https://www.billing.example/member_join.php", shadowOf(main).getNextStartedActivity());
    }

    /** Device info shows the MACs, the model and the app version. */
    @Test
    public void deviceInfoShowsTheBox() throws Exception {
        start();
        Dialog info = click(options(), R.id.ll_option_deviceinfo, DeviceInfoDialog.class);
        // Expected values come from the same AppUtils calls and Build.DEVICE, so the test does not
        // depend on the host's MACs.
        assertEquals("有線網路 MAC：" + AppUtils.getEthMac(), text(info, R.id.tv_eth_mac));
        assertEquals("無線網路 MAC：" + AppUtils.getWifiMacFormatted(), text(info, R.id.tv_wifi_mac));
        assertEquals("裝置型號：" + Build.DEVICE, text(info, R.id.tv_model));
        assertEquals("軟體版本：1.0", text(info, R.id.tv_version));
    }

    /** The TV app downloads into public Downloads with progress, then installs through the FileProvider; a failure says so. */
    @Test
    public void appDownloadInstallsThroughFileProvider() throws Exception {
        // on a device the public dirs lie in the external storage dir; Robolectric 4.18.1 splits them
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Pointing external storage at Downloads' parent makes the app's download path the same
        // directory that the test reads below.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        start();
        click(options(), R.id.ll_option_download, AppDownloadDialog.class).findViewById(R.id.btn_download_tv).performClick();
        // The install intent is the signal that the download finished.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        // The install goes through the FileProvider's content URI rather than a file path.
        assertViewed("content://com.app.feddms.fileprovider/download/66569.apk", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Byte-for-byte equality with the served file shows the download was complete.
        byte[] served = new URL(base + "/download/com.launcher.tvpay/66569.apk").openStream().readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(new File(downloads, "66569.apk").toPath()));
        // get() throws if no ProgressDialog was ever shown; it must have been shown and then
        // closed.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertFalse(progress.isShowing());

        AppUtils.putPreference("download.tv.url", base + "/download/missing.apk");
        click(options(), R.id.ll_option_download, AppDownloadDialog.class).findViewById(R.id.btn_download_tv).performClick();
        waitFor(() -> "下載失敗".equals(ShadowToast.getTextOfLatestToast())); // after 5 retries, 2 s apart
    }

    /** The 搜尋 category opens the search; typed and spoken words filter, a pick plays. */
    @Test
    public void channelSearchByTypingAndVoice() throws Exception {
        start();
        // A one-element array lets the anonymous stub store the callback, because a captured local
        // cannot be reassigned.
        IRemoteControlManagerCallBack[] client = new IRemoteControlManagerCallBack[1];
        IRemoteControlManager.Stub box = new IRemoteControlManager.Stub() { // the box's voice service
            public void registerCallBack(IRemoteControlManagerCallBack c, String tag) { client[0] = c; }

            public void unregisterCallBack(IRemoteControlManagerCallBack c, String tag) { client[0] = null; }
        };
        // Maps the binding intent to the stub, so the app's bind to the voice service reaches this
        // stub.
        Intent bind = new Intent("com.box.remotecontrolservice.IRemoteControlManager").setPackage("com.box.remotecontrolservice");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.box.remotecontrolservice", "RemoteControlService"), box);

        openCategory("搜尋");
        SearchChannelDialog search = open(SearchChannelDialog.class);
        // Typing followed by Done filters the results.
        search(search, "新聞");
        assertEquals(Arrays.asList("101 新聞台"), results(search));
        // The voice icon binds and registers a callback; responseValue then delivers spoken words
        // as the service would.
        search.findViewById(R.id.img_voice).performClick();
        waitFor(() -> client[0] != null);
        client[0].responseValue("體育");
        waitFor(() -> results(search).equals(Arrays.asList("103 體育台")));
        assertEquals("體育", text(search, R.id.ed_search));
        ((RecyclerView) search.findViewById(R.id.rv_search)).getChildAt(0).findViewById(R.id.tv_name).performClick();
        assertFalse(search.isShowing());
        assertNull(client[0]); // unregistered as the dialog closed
        waitFor(() -> (base + "/hls/ch103.m3u8").equals(videoUri()));
        assertEquals("103", ((TextView) main.findViewById(R.id.tv_channel_number)).getText().toString());
    }

    /** An unknown switch name opens the search with it; child and adult channels never match. */
    @Test
    public void searchHidesChildAndAdultChannels() throws Exception {
        start();
        // "台" names no channel exactly, so the search opens prefilled with it.
        controller.newIntent(new Intent("com.switchchannel.number").putExtra("switchChannel", "台"));
        SearchChannelDialog search = open(SearchChannelDialog.class);
        assertEquals("台", text(search, R.id.ed_search));
        // 7 卡通台 (isChild) and 301/302 (isAdult) also hold 台
        assertEquals(Arrays.asList("101 新聞台", "102 綜合台", "103 體育台", "201 好物購物台", "202 生活購物台"), results(search));
        search(search, "購物");
        List<String> shopping = Arrays.asList("201 好物購物台", "202 生活購物台");
        assertEquals(shopping, results(search));
        for (String hidden : new String[]{"卡通", "成人"}) {
            // Each hidden word yields exactly one new toast, and the previous results stay.
            int toasts = ShadowToast.shownToastCount();
            search(search, hidden);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("查無頻道", ShadowToast.getTextOfLatestToast());
            assertEquals(shopping, results(search)); // the last list stays
        }
    }

    /** The server offers versionCode 2 over the app's 1; accepting opens its url. */
    @Test
    public void updateCheckOffersNewVersion() throws Exception {
        start();
        // The offer is shown by start's launch and mentions 2.0; accepting it views the 2.apk URL.
        AlertDialog offer = open(AlertDialog.class);
        assertTrue(shadowOf(offer).getMessage().toString().contains("2.0"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertViewed(base + "/download/com.app.feddms/2.apk", shadowOf(main).getNextStartedActivity());
    }

    /** Starts the app as a user would and waits for the restored channel 101 to play. */
    private void start() throws Exception {
        // base must be set before the wait below, whose lambda builds the URL from it.
        base = TestApp.server().base;
        controller = TestApp.startMain();
        main = controller.get();
        waitFor(() -> (base + "/hls/ch101.m3u8").equals(videoUri()));
    }

    /** A box with no plan activated with a card of the given plan, followed into MainActivity. */
    private void startWithPlan(String plan) throws Exception {
        // A box with no plan opens CardRechargeDialog at InitActivity. The card is redeemed,
        // InitActivity is rebuilt from the intent it started, and the intent that rebuilt activity
        // starts becomes MainActivity. This method does not wait for playback.
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Dialog activation = open(CardRechargeDialog.class);
        ((EditText) activation.findViewById(R.id.ed_input)).setText(TestApp.server().createCard(plan));
        activation.findViewById(R.id.tv_send).performClick();
        waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
        InitActivity again = Robolectric.buildActivity(InitActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(again).getNextStartedActivity()).setup();
        main = controller.get();
    }

    private String videoUri() {
        return shadowOf((VideoView) main.findViewById(R.id.vv_video)).getVideoURIString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestApp.waitFor(condition, 120000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Only the down event is sent, followed by 100 ms of looper time.
     */
    private void key(int code) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle();
    }

    /** DPAD_RIGHT with the channel list closed: the options menu of the playing channel. */
    private Dialog options() throws InterruptedException {
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        return open(ChannelOptionDialog.class);
    }

    /** Long-press on the named channel of the category's first sub-category: its options menu. */
    private Dialog longPress(String category, String channel) throws InterruptedException {
        openCategory(category);
        ListView list = main.findViewById(R.id.lv_sub);
        int at = names(list).indexOf(channel);
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
        return open(ChannelOptionDialog.class);
    }

    private static Dialog click(Dialog dialog, int row, Class<? extends Dialog> opens) throws InterruptedException {
        dialog.findViewById(row).performClick();
        return open(opens);
    }

    /** The newest open dialog of this type, waited for. */
    private static <T extends Dialog> T open(Class<T> type) throws InterruptedException {
        // found receives the match, because the lambda cannot assign a local; add returns true and
        // so ends the wait.
        List<Dialog> found = new ArrayList<>();
        TestApp.waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The scan runs newest first and skips closed dialogs, so an earlier dismissed
            // instance of the same class is never returned.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                    return found.add(shown.get(i));
                }
            }
            return false;
        }, 120000);
        return type.cast(found.get(0));
    }

    /** OK opens the channel list when closed, then the named category is clicked in lv_main. */
    private void openCategory(String name) {
        // OK only when the list is closed, because OK may act differently while it is shown.
        if (!main.findViewById(R.id.rl_channelview).isShown()) {
            key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        ListView categories = main.findViewById(R.id.lv_main);
        // A name that is not listed gives -1, and that index is clicked as is.
        int at = names(categories).indexOf(name);
        categories.performItemClick(null, at, at);
        idle();
    }

    /**
     * Reads every adapter item, not only the laid-out rows.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Content) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static boolean favorite(String guid) {
        // Matches guids ignoring case.
        return FavoriteDatabase.getInstance().getAllFavorites().stream().anyMatch(c -> c.getGuid().equalsIgnoreCase(guid));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertViewed(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** Types the words and presses the keyboard's Done. */
    private static void search(Dialog search, String words) {
        EditText field = search.findViewById(R.id.ed_search);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * The idle lets the RecyclerView lay out after an update. Only laid-out children are read, so
     * the list holds the rows on screen.
     */
    private static List<String> results(Dialog search) {
        RecyclerView list = search.findViewById(R.id.rv_search);
        idle();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return labels;
    }
}
