/*
 * Starts the app in a fixed order. onCreate first stores the screen size and scale in AppUtils,
 * opens both databases and copies the settings into preferences, and only then starts any network
 * work, because the API config is built from those preferences. The network part runs in
 * initCallback on the thread pool, and its return value alone decides what onResult does. The
 * channel data is left in static AppUtils fields, which MainActivity reads after this activity has
 * finished, so those fields are the hand-off between the two screens.
 */
package com.app.feddms;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.app.feddms.async.CallbackAsyncTask;
import com.app.feddms.async.NoOpTaskCallback;
import com.app.feddms.database.FavoriteDatabase;
import com.app.feddms.database.HistoryDatabase;
import com.app.feddms.dialog.CardRechargeDialog;
import com.app.feddms.dialog.NoNetworkDialog;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.Content;
import com.drarito.api.tools.ContentAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Launcher. Loads the settings, signs in, loads the valid plans and the channel data into AppUtils
 * and opens MainActivity with FromInit=true. Without a network, or when the server cannot be
 * reached, it shows NoNetworkDialog; without a valid plan it shows the activation dialog, whose
 * redeemed card restarts this activity.
 */
public class InitActivity extends BaseActivity {

    /**
     * Kept in a field so the dialog's own click listener can dismiss it; each call to
     * showNoNetworkDialog replaces it.
     */
    private NoNetworkDialog noNetworkDialog;

    /**
     * Returns null when the server cannot be reached, an empty map when no plan is valid, and the
     * content package to company map once the channel data is loaded.
     */
    private NoOpTaskCallback initCallback = new NoOpTaskCallback() {
        @Override
        public Object runInBackground(Object... params) {
            ContentAPI contentAPI = new ContentAPI(InitActivity.this, AppUtils.buildApiConfig());
            ContentAPI.APIContentResult plans = contentAPI.fetchPlans(null, false);
            if (!plans.isSuccess()) {
                // null is the one failure signal; onResult answers it with the no-network dialog.
                return null;
            }
            @SuppressWarnings("unchecked")
            Map<String, String> packageMap = (Map<String, String>) plans.getData();
            if (packageMap.isEmpty()) {
                // The empty map is handed back as it is and no search runs; onResult turns it into
                // the card dialog.
                return packageMap;
            }
            // as in MainActivity's EPG search: all packages are searched, the last package's
            // domain is used
            List<String> packages = new ArrayList<>();
            String domain = null;
            for (Map.Entry<String, String> entry : packageMap.entrySet()) {
                domain = entry.getValue();
                packages.add(entry.getKey());
            }
            // The six searches run one after another over the same packages and domain. Each
            // yields null on failure rather than throwing.
            List<Content> categories = search(contentAPI, domain, packages, "category", null);
            List<Content> subCategories = search(contentAPI, domain, packages, "subcategory", null);
            List<Content> channels = search(contentAPI, domain, packages, "channel", null);
            List<Content> ads = search(contentAPI, domain, packages, "article", "static_adv");
            List<Content> authIcons = search(contentAPI, domain, packages, "article", "auth_icon");
            List<Content> noEpg = search(contentAPI, domain, packages, "article", "no_epg");
            // One failed search fails the whole start and leaves AppUtils as it was, so
            // MainActivity never sees new lists mixed with old ones.
            if (categories == null || subCategories == null || channels == null || ads == null
                    || authIcons == null || noEpg == null) {
                return null;
            }
            // each category's matchCode names the list of its sub categories
            HashMap<String, List<Content>> categoryChannelMap = new HashMap<>();
            for (Content sub : subCategories) {
                // Expects every sub category to carry a matchCode property with at least one item;
                // the first item's value is the grouping key.
                String matchCode = sub.getPropertyMap().get("matchCode").getPropertyItemList().get(0).getValue();
                // Example: sub categories s1, s2 and s3 with matchCodes A, B and A give {A=[s1,
                // s3], B=[s2]}, and each list keeps the search order.
                if (!categoryChannelMap.containsKey(matchCode)) {
                    categoryChannelMap.put(matchCode, new ArrayList<Content>());
                }
                categoryChannelMap.get(matchCode).add(sub);
            }
            // Written only after every search has succeeded, on the background thread, before the
            // result reaches onResult.
            AppUtils.categories = categories;
            AppUtils.categoryChannelMap = categoryChannelMap;
            AppUtils.channels = channels;
            AppUtils.staticAdContents = ads;
            AppUtils.authIconContents = authIcons;
            // Only the first no_epg article is kept; when there is none, noEpgContent is null.
            AppUtils.noEpgContent = noEpg.isEmpty() ? null : noEpg.get(0);
            return packageMap;
        }

        @Override
        public void onResult(Object result) {
            super.onResult(result);
            // The activity may have been closed while the task ran; in that case no dialog is
            // shown and no activity is started.
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                showNoNetworkDialog();
                return;
            }
            // With no valid plan nothing can play: the account must be activated with a card.
            AppUtils.initialized = ((Map) result).isEmpty();
            if (AppUtils.initialized) {
                new CardRechargeDialog(InitActivity.this).show();
                return;
            }
            Intent intent = new Intent(InitActivity.this, MainActivity.class);
            intent.putExtra("FromInit", true);
            // Passes the launching intent's switchChannel extra on unchanged; it is null when this
            // activity was started without one.
            intent.putExtra("switchChannel", getIntent().getStringExtra("switchChannel"));
            startActivity(intent);
            // Finishing takes the launcher off the back stack, so leaving MainActivity does not
            // return here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtils.setContext(getApplicationContext());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppUtils.screenWidth = metrics.widthPixels;
        AppUtils.screenHeight = metrics.heightPixels;
        // the screens are designed at 1920x1080
        AppUtils.scaleX = metrics.widthPixels / 1920f;
        AppUtils.scaleY = metrics.heightPixels / 1080f;
        FavoriteDatabase.init(getApplicationContext());
        HistoryDatabase.init(getApplicationContext());
        // Runs before the network check so that buildApiConfig, called inside the background task,
        // already sees the settings.
        loadSettings();

        if (AppUtils.isNetworkConnected(this)) {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting behind them on the serial default executor.
            new CallbackAsyncTask(initCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Copies the shipped settings into the preferences that AppUtils.buildApiConfig and the
     * dialogs read. A system property of the same name replaces a shipped value.
     */
    private void loadSettings() {
        Properties settings = new Properties();
        try {
            InputStream in = getClass().getResourceAsStream("/feddms.properties");
            settings.load(in);
            in.close();
        } catch (IOException e) {
            // A read failure is only logged. The loop below then copies whatever the Properties
            // object holds, which may be nothing.
            e.printStackTrace();
        }
        for (String key : settings.stringPropertyNames()) {
            // Only keys present in the shipped file are copied. A system property with the same
            // key wins, and a system property with no shipped key is ignored.
            AppUtils.putPreference(key, System.getProperty(key, settings.getProperty(key)));
        }
        // AuthClient keeps the device's credentials in this folder
        new File(AppUtils.getPreference("api.filepath", "")).mkdirs();
    }

    /**
     * One search of the given type, and style when not null; null when it fails.
     */
    @SuppressWarnings("unchecked")
    private static List<Content> search(ContentAPI contentAPI, String domain, List<String> packages,
                                        String type, String style) {
        // With no style, the query stays null and only type and packages filter the search.
        IdentityHashMap<String, String> query = null;
        if (style != null) {
            query = new IdentityHashMap<>();
            // IdentityHashMap compares keys by reference, so a new String keeps this entry apart
            // from any other key with the same text. AccountTest puts two such keys into one
            // query.
            query.put(new String("style"), style);
        }
        // The -1, -1 pair matches AccountTest's unpaged call, whose total counted all six channels
        // of three packages.
        ContentAPI.APIContentResult result = contentAPI.searchContent(domain, null, type, packages, -1, -1, query);
        // A failed call and a successful call without data both become null, and the caller treats
        // either as a failed start.
        if (!result.isSuccess() || result.getData() == null) {
            return null;
        }
        return (List<Content>) result.getData();
    }

    private void showNoNetworkDialog() {
        noNetworkDialog = new NoNetworkDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkDialog.dismiss();
                finish();
            }
        });
        noNetworkDialog.show();
    }
}
