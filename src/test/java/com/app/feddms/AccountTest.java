/*
 * Exercises the app end to end under Robolectric against a test server reached through TestApp. It
 * covers the player's card dialog and restart, AuthClient's sign-in rules, ContentAPI's calls and
 * parsers, and one formatting helper. Tests that need a known account call app.reset and redeem
 * cards created on the server. Several screens fill in asynchronously, so assertions on them poll
 * through TestApp.waitFor with a limit in milliseconds. The helpers at the bottom build the API
 * config, read the saved plan text and list rows, and reach data that has no public getter.
 */
package com.app.feddms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.feddms.dialog.InputCardNumberDialog;
import com.app.feddms.dialog.OrderListDialog;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.Content;
import com.drarito.api.data.Plan;
import com.drarito.api.data.StringBean;
import com.drarito.api.tools.APIClient;
import com.drarito.api.tools.ContentAPI;
import com.drarito.api.tools.NotFoundException;
import com.drarito.api.tools.PermissionDeniedException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import app.auth.AccessToken;
import app.auth.AuthClient;
import app.auth.ClientCredentialException;
import app.auth.UserAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Milliseconds in one day, 24 × 60 × 60 × 1000. Dividing a span by it truncates to whole days,
     * so 40.9 days gives 40.
     */
    private static final long DAY = 86400000L;

    /**
     * From the player a blank and a wrong card are refused; a card redeemed while a plan
     * runs is scheduled after it, the app restarts through the launcher, the info bar shows the
     * later expiry and the order list shows both cards.
     */
    @Test
    public void prepaidCardFromPlayerIsScheduledAndListed() throws Exception {
        TestApp app = TestApp.server();
        app.reset();
        MainActivity main = TestApp.startMain().get();
        // The first saved plan is the running one, and its expireTime anchors everything the new
        // card is checked against.
        JSONObject running = plans(main).getJSONObject(0);
        long end = running.getLong("expireTime");
        TextView status = main.findViewById(R.id.tv_plan_status);
        // The status line is filled after the plans load, so the check polls for up to 60000 ms.
        // day formats the date the same way the line shows it.
        TestApp.waitFor(() -> status.getText().toString().startsWith("有效期至:" + day(end)), 60000);

        main.findViewById(R.id.tv_main_card).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InputCardNumberDialog);
        EditText input = dialog.findViewById(R.id.ed_input);
        dialog.findViewById(R.id.tv_send).performClick();
        // Checked at once with no waiting, so a blank input is refused before any server call.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.card_number_input_blank)));
        input.setText("0000000000000000");
        dialog.findViewById(R.id.tv_send).performClick();
        // A card the server does not know fails only after a round trip, hence the wait.
        TestApp.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.paid_card_fail)), 60000);

        String card = app.createCard("plan-month");
        input.setText(card);
        dialog.findViewById(R.id.tv_send).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 60000);
        // Expects the countdown toast for 3, 2 and 1. showedToast only asks whether each one
        // appeared, not in which order.
        for (int s = 3; s > 0; s--) {
            assertTrue(ShadowToast.showedToast(String.format(main.getString(R.string.paid_card_success), s)));
        }
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Starts MainActivity again from the restart intent, so the saved plans are read anew.
        MainActivity again = TestApp.startMain(restart).get();
        JSONObject scheduled = plans(again).getJSONObject(1);
        assertEquals(card, scheduled.getString("prepaidCard"));
        assertTrue(scheduled.getBoolean("valid"));
        // The new plan starts exactly when the running one ends, rather than at redeem time.
        assertEquals(end, scheduled.getLong("scheduledApplyTime"));
        Calendar scheduledEnd = Calendar.getInstance();
        scheduledEnd.setTimeInMillis(end);
        // Calendar adds a calendar month: an end on 10 March gives 10 April, and an end on 31
        // January is clamped to the last day of February.
        scheduledEnd.add(Calendar.MONTH, 1);
        TextView status2 = again.findViewById(R.id.tv_plan_status);
        TestApp.waitFor(() -> status2.getText().toString().startsWith("有效期至:" + day(scheduledEnd.getTimeInMillis())), 60000);

        // order list: one row for the product group, one row per card, the newer (scheduled) first
        again.findViewById(R.id.tv_main_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_order_list).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof OrderListDialog);
        RecyclerView groups = list.findViewById(R.id.rv_main);
        RecyclerView cards = list.findViewById(R.id.rv_sub);
        // Waits for both card rows, since the list fills asynchronously; up to 10000 ms.
        TestApp.waitFor(() -> cards.getChildCount() == 2, 10000);
        assertEquals(1, groups.getChildCount());
        // Days left are counted from now to the scheduled end and truncated: 40.7 days show as 40.
        assertEquals("001 全頻道-剩餘" + (scheduledEnd.getTimeInMillis() - System.currentTimeMillis()) / DAY + "天", row(groups, 0));
        // The scheduled card has no activation date yet, and its stored days span its own month; a
        // 31-day month gives 31.
        assertEquals("001   " + card + " 啟用:-儲值天數 " + (scheduledEnd.getTimeInMillis() - end) / DAY + "天", row(cards, 0));
        // The running card's row comes second, shows its appliedTime as dd/MM/yyyy, and ends with
        // the activated marker.
        assertTrue(row(cards, 1).startsWith("002   " + running.getString("prepaidCard") + " 啟用:" + new SimpleDateFormat("dd/MM/yyyy").format(new Date(running.getLong("appliedTime")))));
        assertTrue(row(cards, 1).endsWith("天(已啟用)"));
    }

    /**
     * Rules of the sign-in (AuthClient): the device's username and rotated password sit in the
     * credential file; a token is reused until it expires, then renewed with the same password;
     * a password the server no longer holds gets invalid_grant, is rotated and the request
     * retried; a wrong client secret is refused.
     */
    @Test
    public void signInRenewsRotatesAndRefusesWrongSecret() throws Exception {
        TestApp app = TestApp.server();
        Context context = RuntimeEnvironment.getApplication();
        // The credential file AuthClient is expected to write in the api.filepath folder, named
        // here after the client id.
        File file = new File(System.getProperty("api.filepath"), ".feddms-tv");
        AuthClient client = new AuthClient(context, app.base, "feddms-tv", "feddms-secret", file.getParent());
        AccessToken token = client.getAccessToken();
        Properties stored = load(file);
        assertEquals("tv-" + client.getDeviceMac().toLowerCase(), stored.getProperty("username"));
        // The password is exactly eight letters or digits, and the absence of newPassword shows
        // that no rotation is pending.
        assertTrue(stored.getProperty("password").matches("[0-9A-Za-z]{8}"));
        assertNull(stored.getProperty("newPassword"));
        // While the token has not expired, the same object comes back, not just an equal one.
        assertSame(token, client.getAccessToken());

        // An expiry of now already counts as expired, because AccessToken.isExpired uses the
        // strict after.
        token.setExpiration(new Date());
        AccessToken renewed = client.getAccessToken();
        assertNotEquals(token.getToken(), renewed.getToken());
        // A plain renewal keeps the stored password.
        assertEquals(stored.getProperty("password"), load(file).getProperty("password"));

        // the device registers again, as a wiped install would: the server forgets its password
        post(app.base + "/user/username", "key=" + URLEncoder.encode(client.getKey(), "utf-8"));
        renewed.setExpiration(new Date());
        AccessToken retried = client.getAccessToken();
        assertNotEquals(renewed.getToken(), retried.getToken());
        // The changed password on disk shows that invalid_grant led to a rotation before the
        // retry.
        assertNotEquals(stored.getProperty("password"), load(file).getProperty("password"));
        // Proves that the rotated credentials work for a normal API call.
        assertTrue(new ContentAPI(context, config(app)).fetchPlans(null, true).isSuccess());

        // the header names the app each time it is built; a client without a context finds the same MAC
        UserAgent agent = new UserAgent("App/1.0", "Android 15", "pkg/2.0", "en", "Maker dev");
        assertEquals("App/1.0 (Android 15; pkg/2.0; en) Maker dev", agent.toUserAgentString());
        // A second call gives the same text, so building the header leaves the agent unchanged.
        assertEquals("App/1.0 (Android 15; pkg/2.0; en) Maker dev", agent.toUserAgentString());
        File bare = Files.createTempDirectory("bare").toFile();
        // A null context and a fresh, empty folder still produce the same MAC as the client built
        // with a context.
        assertEquals(client.getDeviceMac(), new AuthClient(null, app.base, "feddms-bare", "x", bare.getPath()).getDeviceMac());

        // another address of the same server is a fresh client cache
        String other = app.base.replace("127.0.0.1", "localhost");
        try {
            new AuthClient(context, other, "feddms-tv", "wrong-secret", file.getParent()).getAccessToken();
            // Reached only if the wrong secret was accepted.
            fail();
        } catch (ClientCredentialException expected) {
        }
    }

    /**
     * Rules of ContentAPI with a box holding only the basic plan: card redeeming, plans and the
     * saved package map, content parsing, 403 and 404, search filters and total.
     */
    @Test
    public void contentApiWithBasicPlan() throws Exception {
        TestApp app = TestApp.server();
        Context context = RuntimeEnvironment.getApplication();
        ContentAPI api = new ContentAPI(context, config(app));
        app.reset();
        String card = app.createCard("plan-year");
        assertTrue(api.redeemPrepaidCard(card).isSuccess());
        // Redeeming the same card a second time must fail.
        assertFalse(api.redeemPrepaidCard(card).isSuccess());

        ContentAPI.APIContentResult plans = api.fetchPlans(null, true);
        assertTrue(plans.isSuccess());
        // Map.of compares by content, mapping package id to the domain searched later.
        Map<String, String> packages = Map.of("pkg-base", "feddms", "pkg-shop", "feddms");
        assertEquals(packages, plans.getData());
        APIClient apiClient = new APIClient(context);
        // fetchPlans with true as its second argument leaves the map readable through a new
        // APIClient.
        assertEquals(packages, apiClient.getUserContentPackageMap());
        assertEquals(2400, apiClient.getPlanPrice("pkg-shop"));
        List<Plan> saved = ContentAPI.parsePlans(apiClient.getUserPlanText());
        assertEquals(1, saved.size());
        assertEquals(card, saved.get(0).getPrepaidCard());
        // Years:months:days, so a yearly plan is "1:0:0".
        assertEquals("1:0:0", saved.get(0).getPlanSpec().getDuration());
        assertEquals("基本頻道", saved.get(0).getProductGroup().getName());
        // only valid plans, and only plans naming their company
        String text = "{\"data\":[{\"id\":\"a\",\"valid\":true,\"company\":{\"id\":\"c\"}},"
                + "{\"id\":\"b\",\"valid\":false,\"company\":{\"id\":\"c\"}},{\"id\":\"d\",\"valid\":true}]}";
        assertEquals(1, ContentAPI.parsePlans(text).size());
        assertEquals(2, ContentAPI.parsePlanList(text, false).size());

        ContentAPI.APIContentResult detail = api.getContentDetail("ch101");
        assertTrue(detail.isSuccess());
        Content channel = (Content) detail.getData();
        assertEquals("新聞台", channel.getName());
        assertEquals(app.base + "/img/ch101.png", channel.getImageURL());
        assertEquals("101", channel.getPropertyMap().get("channel_number").getPropertyItemList().get(0).getValue());
        assertEquals("tvbus://" + app.base.substring(7) + "/hls/ch101.m3u8", channel.getContentItemList().get(0).getUrl());
        assertEquals("http", channel.getMediaItemList().get(1).getType());
        ContentAPI.APIContentResult denied = api.getContentDetail("ch301");
        assertFalse(denied.isSuccess());
        // A 403 answer is stored on the result as PermissionDeniedException, and below a 404 as
        // NotFoundException.
        assertTrue(error(denied) instanceof PermissionDeniedException);
        assertTrue(error(api.getContentDetail("ch999")) instanceof NotFoundException);

        List<String> every = List.of("pkg-base", "pkg-shop", "pkg-adult");
        // -1, -1 means no paging: all six channels of the three packages are counted.
        ContentAPI.APIContentResult all = api.searchContent("feddms", null, "channel", every, -1, -1, null);
        assertEquals(6, all.getTotal());
        // Offset 0 with size 1 returns one channel, yet the total still counts both matches in
        // pkg-shop.
        ContentAPI.APIContentResult page = api.searchContent("feddms", null, "channel", "pkg-shop", 0, 1, null);
        assertEquals(2, page.getTotal());
        assertEquals("好物購物台", ((List<Content>) page.getData()).get(0).getName());
        IdentityHashMap<String, String> extra = new IdentityHashMap<>();
        // New String keys keep both filters in the IdentityHashMap, which compares keys by
        // reference.
        extra.put(new String("style"), "channel_epg");
        extra.put(new String("channel_number"), "7");
        List<Content> epg = (List<Content>) api.searchContent("feddms", null, "article", every, -1, -1, extra).getData();
        assertEquals(1, epg.size());
        // The EPG article's description holds 24 lines separated by CRLF.
        assertEquals(24, epg.get(0).getDescription().split("\r\n").length);

        // back to the usual box: one running monthly plan
        app.reset();
        assertTrue(api.redeemPrepaidCard(app.createCard("plan-month")).isSuccess());
    }

    /** Rule: formatDuration rounds leftover seconds up to a whole minute, carried into hours and days. */
    @Test
    public void formatDurationRoundsSecondsUp() {
        // 3720000 ms is exactly 62 minutes, so 01 hour 02 minutes.
        assertEquals("0天01小時02分", AppUtils.formatDuration(3720000));
        // 62 minutes 5 seconds rounds up to 63 minutes.
        assertEquals("0天01小時03分", AppUtils.formatDuration(3725000));
        // 59 minutes 59 seconds rounds up to 60 minutes, carried into one hour.
        assertEquals("0天01小時00分", AppUtils.formatDuration(3599000));
        // Half a second short of a day rounds up to the next minute, which carries into one full
        // day.
        assertEquals("1天00小時00分", AppUtils.formatDuration(DAY - 500));
    }

    /**
     * Carries the same four values as AuthClient's constructor: base URL, client id, secret and
     * the credential folder.
     */
    private static StringBean config(TestApp app) {
        StringBean bean = new StringBean();
        bean.setFirst(app.base);
        bean.setSecond("feddms-tv");
        bean.setThird("feddms-secret");
        bean.setFourth(System.getProperty("api.filepath"));
        return bean;
    }

    private static JSONArray plans(Context context) throws Exception {
        // Reads the plan text saved on the device and returns its data array, with the running
        // plan first.
        return new JSONObject(new APIClient(context).getUserPlanText()).getJSONArray("data");
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(time));
    }

    private static String row(RecyclerView list, int position) {
        // Reads the tv_name text of a laid-out child, so position counts only rows currently
        // attached.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_name)).getText().toString();
    }

    private static Properties load(File file) throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    /** The exception a failed call keeps on its result (the result has no getter for it). */
    private static Exception error(ContentAPI.APIContentResult result) throws Exception {
        // Reflection on the private exception field, the only way to tell a 403 from a 404.
        Field field = ContentAPI.APIContentResult.class.getDeclaredField("exception");
        field.setAccessible(true);
        return (Exception) field.get(result);
    }

    private static void post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Sends the client id and secret as HTTP Basic credentials, the same pair the tests sign
        // in with.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("feddms-tv:feddms-secret".getBytes()));
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes());
        }
        // Anything other than 200 fails the calling test at this point.
        assertEquals(200, c.getResponseCode());
    }
}
