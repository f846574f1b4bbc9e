/*
 * Robolectric tests that drive MainActivity with synthetic key presses, taps and dialog buttons,
 * then check the visible views, list contents, the VideoView's URI, toasts and stored preferences.
 * Every test calls start first, which launches the activity through TestApp and declines the
 * "Update available" offer. After that, key, press and idle advance the main looper so that posted
 * UI work and timers run. The main field is set only in start, and every view helper reads it.
 * Channel names, programme times and stream URLs are the ones served through TestApp.server().
 */
package com.app.feddms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.feddms.adapter.EpgAdapter;
import com.app.feddms.dialog.AdultPasswordDialog;
import com.app.feddms.dialog.ChannelOptionDialog;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the shadows (dialogs, toasts, looper, process, VideoView) that
 * the assertions read back.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Set by start; planExpiryIsLatestOfExpiryAndScheduledPlans calls start twice, and the second
     * activity then replaces the first here.
     */
    private MainActivity main;

    /** Starts the app and answers the update offer with cancel, as a user would. */
    private void start(Intent launch) throws Exception {
        // launch is null for a plain start, or it is the intent the previous activity started, so
        // that a relaunch receives the same extras.
        main = TestApp.startMain(launch).get();
        // The wait checks the title as well as the presence of a dialog, because the latest dialog
        // could be some other one.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && "Update available".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()), 60000);
        // Declining the offer leaves it closed, so later ShadowDialog.getLatestDialog calls see
        // the dialogs that the tests themselves open.
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
    }

    /**
     * Only works on an AlertDialog; any other dialog fails on the cast. The 100 ms idle lets the
     * click handler's posted work finish.
     */
    private static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        idle(100);
    }

    /**
     * Each code is sent as a full press, down then up, followed by 100 ms of looper time. So
     * key(DPAD_UP, DPAD_RIGHT, DPAD_DOWN) acts like three separate presses, with the UI settled
     * between them.
     */
    private void key(int... codes) {
        for (int code : codes) {
            main.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
            main.dispatchKeyEvent(new KeyEvent(ACTION_UP, code));
            idle(100);
        }
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due. This
     * lets 8 s or 3 s UI timers pass without any real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The generic return is an unchecked cast; a wrong target type fails at the caller's
     * assignment, not here.
     */
    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private String text(int id) {
        return text(view(id));
    }

    /**
     * Reads the adapter item, not a row view, so the position need not be on screen; items are
     * expected to be Content.
     */
    private String item(int list, int position) {
        return ((Content) ((ListView) view(list)).getItemAtPosition(position)).getName();
    }

    /**
     * The URI last handed to the VideoView shadow, or null before anything has played.
     */
    private String playing() {
        return shadowOf((VideoView) view(R.id.vv_video)).getVideoURIString();
    }

    /**
     * Null until an image has been set, which is why the waits poll it for images that load
     * asynchronously.
     */
    private static Drawable image(View v) {
        return ((ImageView) v).getDrawable();
    }

    /** OK opens the channel list, keys browse its three columns, 8 s idle closes it, a tap opens it. */
    @Test
    public void channelListBrowsesAndClosesWhenIdle() throws Exception {
        start(null);
        // OK opens the channel list with lv_main focused; the lists to the right already show the
        // first sub-category and its channels.
        key(KEYCODE_DPAD_CENTER);
        assertTrue(view(R.id.rl_channelview).isShown() && view(R.id.lv_main).isFocused());
        // The selected position is used rather than 0, so the check is on the focused category,
        // 頻道.
        assertEquals("頻道", item(R.id.lv_main, ((ListView) view(R.id.lv_main)).getSelectedItemPosition()));
        assertEquals("新聞綜合", item(R.id.lv_main2, 0));
        assertEquals("新聞台", item(R.id.lv_sub, 0));

        // A move in lv_main refreshes lv_main2's title and first row and lv_sub's channels
        // straight away, with no OK needed.
        key(KEYCODE_DPAD_DOWN);
        assertEquals("購物", text(R.id.tv_main2_title));
        assertEquals("購物台", item(R.id.lv_main2, 0));
        assertEquals("好物購物台", item(R.id.lv_sub, 0));

        // Back up to 頻道, right into lv_main2 (this hides ll_main), then down to its second
        // sub-category, 兒童.
        key(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN);
        assertFalse(view(R.id.ll_main).isShown());
        assertEquals("兒童", text(R.id.tv_sub_title));
        assertEquals("卡通台", item(R.id.lv_sub, 0));
        key(KEYCODE_DPAD_RIGHT);
        assertTrue(view(R.id.lv_sub).isFocused());

        // the EPG answer selects a row, which restarts the idle timer
        TestApp.waitFor(() -> ((ListView) view(R.id.lv_epg)).getCount() > 0, 30000);
        // 7800 + 400 = 8200 ms straddles the 8 s close: the list is still shown at 7800 ms and
        // gone by 8200 ms. The count starts after the wait, because the EPG row selection
        // restarted the timer.
        idle(7800);
        assertTrue(view(R.id.rl_channelview).isShown());
        idle(400);
        assertFalse(view(R.id.rl_channelview).isShown());
        // Closing the channel list brings the info bar back.
        assertTrue(view(R.id.ll_channel_info_view).isShown());

        // A down and an up at the same point, 50 ms apart on the shared uptime clock, make one tap
        // on the screen.
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, 300, 0));
        // 500 ms lets the tap's handler reopen the channel list.
        idle(500);
        assertTrue(view(R.id.rl_channelview).isShown());
    }

    /** The info bar shows number, name, current programme, plan expiry, static ad and the vip auth icon (3 s). */
    @Test
    public void infoBarShowsChannelProgrammeAndPlan() throws Exception {
        start(null);
        // The bar appears on its own once the restored channel starts.
        TestApp.waitFor(() -> view(R.id.ll_channel_info_view).isShown(), 30000);
        // closing the channel list shows the bar again with its timers started afresh
        key(KEYCODE_DPAD_CENTER, KEYCODE_BACK);
        // The auth icon shows again at once, because reopening the bar restarts its 3 s timer.
        assertTrue(view(R.id.ll_channel_info_view).isShown() && view(R.id.img_authorization_icon).isShown());
        // The programme text and both images arrive asynchronously, so the test waits for all
        // three before comparing.
        TestApp.waitFor(() -> text(R.id.tv_epg_name).length() > 0 && image(view(R.id.img_static_adv)) != null
                && image(view(R.id.img_authorization_icon)) != null, 30000);
        assertEquals("101", text(R.id.tv_channel_number));
        assertEquals("新聞台", text(R.id.tv_channel_name));
        // Truncates now to the top of the hour, which is the start of the current hour-long
        // programme.
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        String[] titles = {"晨間新聞", "財經新聞", "午間新聞", "氣象報告", "晚間新聞", "夜線新聞"};
        // The served schedule cycles six titles, one per hour. For example, at 14:xx, 14 % 6 = 2
        // gives 午間新聞.
        assertEquals(titles[hour.get(Calendar.HOUR_OF_DAY) % 6], text(R.id.tv_epg_name));
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // For example "14:00-15:00"; in the 23:00 hour the end formats as 00:00.
        assertEquals(hm.format(hour.getTime()) + "-" + hm.format(hour.getTimeInMillis() + 3600000L), text(R.id.tv_epg_time));
        ProgressBar progress = view(R.id.pb_progress);
        // The maximum is one programme hour in ms, and progress is the ms elapsed since the hour
        // began; the 120000 ms (2 minute) tolerance covers the time between the app's reading of
        // the clock and this one.
        assertEquals(3600000, progress.getMax());
        assertTrue(Math.abs(System.currentTimeMillis() - hour.getTimeInMillis() - progress.getProgress()) < 120000);
        // Expected form: 有效期至:yyyy/MM/dd(+N天).
        assertTrue(text(R.id.tv_plan_status).matches("有效期至:\\d{4}/\\d{2}/\\d{2}\\(\\+\\d+天\\)"));
        // 3100 ms is just past the icon's 3 s display time.
        idle(3100);
        assertFalse(view(R.id.img_authorization_icon).isShown());
    }

    /** The expiry is the latest of the expire times and the scheduled plans' start plus period. */
    @Test
    public void planExpiryIsLatestOfExpiryAndScheduledPlans() throws Exception {
        // Clears the server state, so the only expiry is the one-month plan that the first
        // assertion expects, counted from now.
        TestApp.server().reset();
        start(null);
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.MONTH, 1);
        assertExpiry(expiry);

        // a year card redeemed now is scheduled after the month
        view(R.id.tv_main_card).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.ed_input)).setText(TestApp.server().createCard("plan-year"));
        input.findViewById(R.id.tv_send).performClick();
        // A redeemed card makes the app start a new activity; its intent is fed into start, so the
        // app relaunches as it would after redemption.
        TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 60000);
        start(shadowOf(main).getNextStartedActivity());
        // The year is added after the month, for example now + 1 month + 1 year.
        expiry.add(Calendar.YEAR, 1);
        assertExpiry(expiry);
    }

    /**
     * The date part must match exactly. The day count may differ by one from whole days left,
     * truncated: with 31 days 10 h left, 30, 31 or 32 all pass.
     */
    private void assertExpiry(Calendar expiry) {
        String status = text(R.id.tv_plan_status);
        assertTrue(status, status.startsWith("有效期至:" + new SimpleDateFormat("yyyy/MM/dd").format(expiry.getTime()) + "(+"));
        // If the "(+N天)" tail is missing, replaceAll changes nothing and parseInt throws, which
        // fails the test.
        int days = Integer.parseInt(status.replaceAll(".*\\(\\+(\\d+)天\\)", "$1"));
        assertTrue(status, Math.abs((expiry.getTimeInMillis() - System.currentTimeMillis()) / 86400000L - days) <= 1);
    }

    /** The EPG panel lists the browsed channel's programmes; a channel without EPG shows the no-EPG image. */
    @Test
    public void epgPanelListsProgrammesOrNoEpg() throws Exception {
        start(null);
        // OK, then right into lv_main2; the EPG panel loads for the channel being browsed, 101.
        key(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT);
        ListView epg = view(R.id.lv_epg);
        TestApp.waitFor(() -> epg.getCount() > 0, 30000);
        assertTrue(view(R.id.ll_epg).isShown() && epg.getAdapter() instanceof EpgAdapter);
        // The row is built from the adapter directly, because the ListView's children may not be
        // laid out yet.
        View row = epg.getAdapter().getView(0, null, epg);
        assertEquals("00:00-01:00", text(row.findViewById(R.id.tv_time)));
        assertEquals("晨間新聞", text(row.findViewById(R.id.tv_name)));

        // Right into lv_sub, then down twice to the third channel, 體育台, which has no EPG.
        key(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        ImageView noEpg = view(R.id.img_no_epg);
        TestApp.waitFor(() -> noEpg.isShown() && noEpg.getDrawable() != null, 30000);
        assertEquals("體育台", item(R.id.lv_sub, ((ListView) view(R.id.lv_sub)).getSelectedItemPosition()));
        // The no-EPG case shows the image variant, not the text one, and leaves the list empty.
        assertFalse(view(R.id.tv_no_epg).isShown());
        assertEquals(0, epg.getCount());
    }

    /** Only today's programmes are kept (the one ending at midnight too); tomorrow's EPG leaves none; a malformed line gives the no-EPG view. */
    @Test
    public void epgParsingRules() throws Exception {
        start(null);
        // Down to 購物, then right: the EPG of its first channel.
        key(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        ListView epg = view(R.id.lv_epg);
        TestApp.waitFor(() -> epg.getCount() > 0, 30000);
        // 24 rows, one per hour of today; the last one ends at midnight, shows as 23:00-00:00, and
        // is still kept.
        assertEquals(24, epg.getCount());
        assertEquals("23:00-00:00", text(epg.getAdapter().getView(23, null, epg).findViewById(R.id.tv_time)));

        // Down to 生活購物台, whose programmes all fall tomorrow, so none are kept.
        key(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN);
        TestApp.waitFor(() -> view(R.id.img_no_epg).isShown(), 30000);
        assertEquals("生活購物台", item(R.id.lv_sub, ((ListView) view(R.id.lv_sub)).getSelectedItemPosition()));
        assertEquals(0, epg.getCount());

        // 102's EPG text is not "start,end-title" lines
        key(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT);
        TestApp.waitFor(() -> epg.getCount() > 0, 30000);
        key(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN);
        TestApp.waitFor(() -> view(R.id.img_no_epg).isShown(), 30000);
        assertEquals("綜合台", item(R.id.lv_sub, ((ListView) view(R.id.lv_sub)).getSelectedItemPosition()));
        assertEquals(0, epg.getCount());
    }

    /** The adult category asks for a password: created first, a wrong one refused, the right one unlocks. */
    @Test
    public void adultCategoryAsksForPassword() throws Exception {
        start(null);
        // Two downs from 頻道 reach the adult category, which opens the password dialog instead of
        // listing channels. The confirm field shows because no password is stored yet.
        key(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AdultPasswordDialog && d.findViewById(R.id.ed_input_password_confirm).isShown());
        password(d, "1234", "1234");
        // 1100 ms lets the success message time out, and the dialog switches to single-entry mode.
        idle(1100);
        assertFalse(d.findViewById(R.id.ed_input_password_confirm).isShown());

        password(d, "0000", null);
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // The wrong password leaves the sub-category title unchanged.
        assertFalse("成人專區".equals(text(R.id.tv_sub_title)));

        password(d, "1234", null);
        assertFalse(d.isShowing());
        assertEquals("成人專區", text(R.id.tv_sub_title));
        assertEquals("成人一台", item(R.id.lv_sub, 0));
    }

    /**
     * A null confirm leaves the confirm field untouched, as in entry mode; the 100 ms idle lets
     * the click's result show.
     */
    private static void password(Dialog d, String password, String confirm) {
        ((EditText) d.findViewById(R.id.ed_input_password)).setText(password);
        if (confirm != null) {
            ((EditText) d.findViewById(R.id.ed_input_password_confirm)).setText(confirm);
        }
        d.findViewById(R.id.tv_confirm).performClick();
        idle(100);
    }

    /** Create wants two equal entries, replace the old password, case is ignored; leaving from an adult channel stores no last channel. */
    @Test
    public void adultPasswordModes() throws Exception {
        start(null);
        key(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        Dialog d = ShadowDialog.getLatestDialog();
        // Unequal entries are refused with a toast and store nothing.
        password(d, "12", "34");
        assertEquals("兩次輸入的密碼不一致", ShadowToast.getTextOfLatestToast());
        assertNull(AppUtils.getPreference("ADULT_PASSWORD", null));
        password(d, "12", "12");
        // Success is reported inside the dialog, in tv_pwd_error, rather than as a toast.
        assertEquals("密碼設定成功", text(d.findViewById(R.id.tv_pwd_error)));
        idle(1100);

        // An empty entry only toasts, and the dialog stays in entry mode.
        password(d, "", null);
        assertEquals("請輸入成人頻道密碼", ShadowToast.getTextOfLatestToast());
        // Replace mode first asks for the old password; a wrong one shows an error that gives way
        // to the prompt again after 1100 ms.
        d.findViewById(R.id.tv_pwd_replace).performClick();
        password(d, "99", null);
        assertEquals("密碼錯誤，請重新輸入", text(d.findViewById(R.id.tv_pwd_error)));
        idle(1100);
        assertEquals("請輸入原密碼", text(d.findViewById(R.id.tv_input_password)));
        password(d, "12", null);
        assertEquals("請設定新的成人頻道密碼", text(d.findViewById(R.id.tv_input_password)));
        // The new password is stored exactly as typed, in lower case.
        password(d, "ab", "ab");
        assertEquals("ab", AppUtils.getPreference("ADULT_PASSWORD", null));
        idle(1100);
        // Typing it in upper case still unlocks, so the comparison ignores case.
        password(d, "AB", null);
        assertFalse(d.isShowing());

        String url = TestApp.server().base + "/hls/ch301.m3u8";
        ((ListView) view(R.id.lv_sub)).performItemClick(null, 0, 0);
        TestApp.waitFor(() -> url.equals(playing()), 30000);
        key(KEYCODE_BACK, KEYCODE_BACK);
        // The positive answer to the exit question ends the process.
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Leaving while an adult channel plays writes no last-channel preference.
        assertNull(AppUtils.getPreference("new_lastwatchchannelid", null));
    }

    /** Wide shopping rows; the channel fills the overlay; MENU opens the full-screen QR, or the options when no programme runs. */
    @Test
    public void shoppingChannelFillsOverlay() throws Exception {
        start(null);
        // OK, then down to the 購物 category.
        key(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN);
        ListView sub = view(R.id.lv_sub);
        // Shopping rows use the wide layout: rl_shopping_view visible and the normal channel
        // layout gone.
        View row = sub.getAdapter().getView(0, null, sub);
        assertTrue(row.findViewById(R.id.rl_shopping_view).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.ll_channel_view).getVisibility() == View.GONE);
        assertEquals("20:00", text(row.findViewById(R.id.tv_shopping_datetime)));

        // The stream, programme, banner and logo arrive separately, so the wait covers the last of
        // them before any check.
        sub.performItemClick(null, 0, 0);
        String base = TestApp.server().base;
        TestApp.waitFor(() -> (base + "/hls/ch201.m3u8").equals(playing()) && text(R.id.tv_epg_name).length() > 0
                && image(view(R.id.img_banner4)) != null && image(view(R.id.img_logo)) != null, 30000);
        // The remaining images must be loaded and on screen.
        for (int id : new int[]{R.id.img_banner1, R.id.img_banner2, R.id.img_banner3, R.id.img_goto, R.id.img_contact}) {
            assertTrue(image(view(id)) != null && view(id).isShown());
        }
        assertEquals("好物商城", text(R.id.tv_logo_name));
        assertEquals("商品編號：A2010001", text(R.id.tv_product_number));
        assertEquals("限時特價 全館免運", text(R.id.tv_product_marquee));
        assertTrue(text(R.id.tv_sec).startsWith("距離開賣還有 "));
        assertEquals("1234", text(R.id.tv_watch));
        // The shop and contact buttons carry their page URLs as view tags.
        assertEquals(base + "/shop/201", view(R.id.img_goto).getTag());
        assertEquals(base + "/contact/201", view(R.id.img_contact).getTag());
        // MENU with a programme running opens the full-screen QR code.
        key(KEYCODE_MENU);
        assertTrue(view(R.id.view_fullscreen_qrcode).isShown());

        // 202's programmes are all tomorrow
        key(KEYCODE_BACK, KEYCODE_DPAD_DOWN);
        TestApp.waitFor(() -> (base + "/hls/ch202.m3u8").equals(playing()) && view(R.id.img_goto_yet).isShown(), 30000);
        assertTrue(view(R.id.img_contact_yet).isShown());
        key(KEYCODE_MENU);
        assertFalse(view(R.id.view_fullscreen_qrcode).isShown());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChannelOptionDialog);
    }

    /** BACK closes the full-screen QR, the channel list and the info bar one at a time, then asks; "yes" stores the last channel. */
    @Test
    public void backClosesLayersThenConfirmsExit() throws Exception {
        start(null);
        // Digit keys choose channel 201 by number.
        key(KEYCODE_2, KEYCODE_0, KEYCODE_1);
        // The shop tag and programme name show that 201's shopping data has arrived, so MENU will
        // open the QR.
        TestApp.waitFor(() -> view(R.id.img_goto).getTag() != null && text(R.id.tv_epg_name).length() > 0, 30000);
        // MENU opens the QR, then OK opens the channel list as well; both are checked before BACK
        // peels them off.
        key(KEYCODE_MENU, KEYCODE_DPAD_CENTER);
        assertTrue(view(R.id.view_fullscreen_qrcode).isShown() && view(R.id.rl_channelview).isShown());
        key(KEYCODE_BACK);
        assertFalse(view(R.id.view_fullscreen_qrcode).isShown());
        assertTrue(view(R.id.rl_channelview).isShown());
        key(KEYCODE_BACK);
        assertFalse(view(R.id.rl_channelview).isShown());
        assertTrue(view(R.id.ll_channel_info_view).isShown());
        key(KEYCODE_BACK);
        assertFalse(view(R.id.ll_channel_info_view).isShown());

        key(KEYCODE_BACK);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("確定要離開嗎？", shadowOf(ask).getTitle());
        // "No" closes the question and keeps the activity running.
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing() || main.isFinishing());

        key(KEYCODE_BACK);
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // "Yes" finishes the activity and kills the process.
        assertTrue(main.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
        // The stored category, sub-category and guid are those of 201, the channel playing at
        // exit.
        assertEquals("cat-shopping", AppUtils.getPreference("lastwatch_main_category", null));
        assertEquals("sub-shop", AppUtils.getPreference("lastwatch_sub_category", null));
        assertEquals("ch201", AppUtils.getPreference("new_lastwatchchannelid", null));
    }
}
