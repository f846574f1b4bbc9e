/*
 * Runs a full-screen live TV player in which the viewer browses channels in four columns:
 * categories, sub categories, channels and a program guide. Picking a channel, zapping with keys,
 * swipes or broadcasts, or typing a channel number leads to loadChannel. loadChannel fetches the
 * channel's details in the background and then calls playItem. Items typed "http" or "rtmp" go
 * straight to an Android VideoView or an IjkVideoView. Items typed "tvbus" are started in TVCore,
 * and the player only begins once TVCore reports a prepared http or hls URL. One Handler with
 * integer message codes drives the timed hides, deferred guide loads and number entry, and
 * HistoryDatabase keeps each channel's item index and playback position between switches.
 */
package com.app.feddms;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.feddms.adapter.BaseChannelAdapter;
import com.app.feddms.adapter.ChannelCategoryAdapter2;
import com.app.feddms.adapter.ChannelListAdapter;
import com.app.feddms.adapter.EpgAdapter;
import com.app.feddms.async.CallbackAsyncTask;
import com.app.feddms.async.NoOpTaskCallback;
import com.app.feddms.database.FavoriteDatabase;
import com.app.feddms.database.HistoryDatabase;
import com.app.feddms.dialog.AboutUsDialog;
import com.app.feddms.dialog.AddFavoriteDialog;
import com.app.feddms.dialog.AdultPasswordDialog;
import com.app.feddms.dialog.AppDownloadDialog;
import com.app.feddms.dialog.BuyVipDialog;
import com.app.feddms.dialog.ChannelOptionDialog;
import com.app.feddms.dialog.DeviceInfoDialog;
import com.app.feddms.dialog.InputCardNumberDialog;
import com.app.feddms.dialog.PlayerSwitchDialog;
import com.app.feddms.dialog.SearchChannelDialog;
import com.app.feddms.dialog.SpeedTestDialog;
import com.app.feddms.dialog.StreamTypeDialog;
import com.app.feddms.epg.EpgEntry;
import com.app.feddms.ui.CustomVideoView;
import com.app.feddms.ui.MarqueeTextView;
import com.app.feddms.ui.MarqueeTextView2;
import com.app.feddms.util.AppUtils;
import com.google.zxing.BarcodeFormat;
import com.drarito.api.data.Content;
import com.drarito.api.data.ContentItem;
import com.drarito.api.data.Plan;
import com.drarito.api.data.StringBean;
import com.drarito.api.tools.APIClient;
import com.drarito.api.tools.ContentAPI;
import com.squareup.picasso.Picasso;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVListener;
import com.tvbus.engine.TVService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import krc.app.update.SoftwareUpdater;
import app.auth.AuthClient;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The shared state is kept in two pairs. selectedCategory and selectedSubCategory follow what the
 * viewer is browsing, while lastCategory and lastSubCategory follow the channel that is playing.
 * Zapping and channel highlighting read the playing pair, so browsing never changes which group
 * the up and down keys step through.
 */
public class MainActivity extends BaseActivity {
    /**
     * Static and shared by every instance. initTVCore sets it on the thread started in onCreate,
     * and playItem, onPause and the pause broadcast stop it.
     */
    private static TVCore tvCore = null;
    /**
     * Time from playStartMs to TVCore's onStart callback, written by handleTvEvent.
     */
    private static long startMs = 0L;
    private static long peerCount = 0L;
    private static String mkCache = "";
    /**
     * Chooses between the two URLs TVCore may report in onPrepared. With its value false,
     * handleTvEvent takes the "hls" URL and ignores "http".
     */
    private static boolean useHttp = false;
    /**
     * Wall-clock start of the current tvbus playback. startMs, httpPrepareMs, hlsPrepareMs,
     * firstInfoMs and the elapsed time in showSlowToast are all measured from it.
     */
    private static long playStartMs;
    /**
     * Counts restartPlayer runs since the last tvbus playItem reset it to zero. It is only read
     * for logging.
     */
    private static long prepareCount;
    private static long httpPrepareMs;
    private static long hlsPrepareMs;
    private static long firstInfoMs;
    /**
     * Value of "tvcore" from TVCore's onInited JSON. It defaults to 1 when the key is absent, and
     * 1 makes handleTvEvent return false.
     */
    private static int tvCoreState;
    /**
     * Value of "errno" from TVCore's onStop JSON. It defaults to 1 when the key is absent.
     */
    private static int stopErrno;
    /**
     * URL that TVCore reported in onPrepared. restartPlayer passes it to startPlayer, so a tvbus
     * item only plays after this has been set.
     */
    private static String playUrl;
    private ImageView imgBanner1;
    private LinearLayout llBanner2;
    private ImageView imgBanner2;
    private ImageView imgBanner3;
    private ImageView imgBanner4;
    private ImageView imgLogo;
    private TextView tvLogoName;
    private TextView tvSec;
    private LinearLayout llWatch;
    private TextView tvWatch;
    private ImageView imgGotoYet;
    private ImageView imgContactYet;
    private LinearLayout llChannelInfoView;
    private LinearLayout llStaticAdv;
    private ImageView imgStaticAdv;
    private RelativeLayout rlChannelInfo;
    private TextView tvChannelNumber;
    private TextView tvChannelName;
    private MarqueeTextView marqueeEpgName;
    private TextView tvEpgTime;
    private ProgressBar pbProgress;
    private TextView tvPlanStatus;
    private View viewFullscreenQrcode;
    private LinearLayout llFullscreenGoto;
    private ImageView imgFullscreenGoto;
    private LinearLayout llFullscreenContact;
    /**
     * Index into playingChannel's media item list. It is persisted per channel with
     * HistoryDatabase content positions, and detailCallback reads it back to choose the item to
     * play.
     */
    private int itemIndex;
    /**
     * Milliseconds to seek to once the player is prepared. It is loaded from HistoryDatabase per
     * item, and the tvbus and rtmp branches of playItem reset it to zero.
     */
    private int seekPos;
    /**
     * Today's programs for the playing channel, filled by the channel EPG task. updateChannelInfo
     * uses it for the progress bar and the title in the info bar, and loadChannel clears it when
     * the channel changes.
     */
    private List<EpgEntry> epgList;
    private CallbackAsyncTask channelEpgTask;
    private ChannelOptionDialog optionsDialog;
    private AddFavoriteDialog favoriteDialog;
    private StreamTypeDialog streamDialog;
    /**
     * True while the channel column shows the favorites list. A click on a channel then has to
     * confirm that the favorite still exists in the full channel list.
     */
    private boolean favoriteMode;
    private ImageView imgEpgMore;
    private LinearLayout llNoEpg;
    private ImageView imgNoEpg;
    private TextView tvNoEpg;
    /**
     * bufferSize, hlsConnCount, downloadRate and uploadRate are copied from each TVCore onInfo
     * event. showSlowToast and checkPlayerStatus read them.
     */
    private int bufferSize;
    private int hlsConnCount;
    private int downloadRate;
    private int uploadRate;
    private ImageView imgFullscreenContact;
    private TextView channelInputView;
    private CustomVideoView videoView;
    private IjkVideoView ijkVideoView;
    private CallbackAsyncTask detailTask;
    private CallbackAsyncTask epgTask;
    /**
     * Sub categories of the browsed category, taken from categoryChannelMap by the category's
     * matchCode value.
     */
    private List<Content> categoryChannels;
    /**
     * Channels of the browsed sub category, taken from channelsByKey by the sub category's
     * subMatchCode value.
     */
    private List<Content> subChannels;
    private ChannelCategoryAdapter2 categoryAdapter;
    private ChannelListAdapter subCategoryAdapter;
    private BaseChannelAdapter channelAdapter;
    private EpgAdapter epgAdapter;
    private List<Content> categories;
    /**
     * Maps a category's matchCode value to its list of sub categories. It is shared with
     * AppUtils.categoryChannelMap, not copied.
     */
    private HashMap<String, List<Content>> categoryChannelMap;
    private List<Content> allChannels;
    /**
     * Maps a sub category code to its channels. Each channel's own matchCode value is the key, so
     * the key matches a sub category's subMatchCode. It also holds the whole sorted list under
     * "all" and the rebuilt favorites under "favorite".
     */
    private HashMap<String, List<Content>> channelsByKey;
    /**
     * Category of the channel that is playing. It is committed on a channel click or by
     * playChannel, and confirmExit saves its guid.
     */
    private Content lastCategory;
    private Content selectedCategory;
    private int categoryIndex;
    /**
     * Sub category of the playing channel. previousChannel, nextChannel and loadChannel use its
     * subMatchCode to find the zapping group, so it must be set before any zap.
     */
    private Content lastSubCategory;
    private Content selectedSubCategory;
    private int subIndex;
    /**
     * currentChannel and playingChannel both point at the channel being played. detailCallback
     * later replaces playingChannel with the detailed object returned by the server, while
     * currentChannel keeps the list entry.
     */
    private Content currentChannel;
    private Content playingChannel;
    /**
     * Position of the playing channel within its group. showChannelList and hideChannelList
     * restore the list selection from it.
     */
    private int channelIndex;
    /**
     * Media item handed to the player most recently. saveCurrentData and the resume broadcast read
     * it, and a null value makes saveCurrentData do nothing.
     */
    private ContentItem currentItem;
    private MainActivity activity;
    private int downloadTotal;
    private int uploadTotal;
    private GestureDetector gestureDetector;
    /**
     * Taken from the playing sub category's isShoppingMode property in loadChannel. updateEpgInfo
     * uses it to decide whether the shopping prompt may appear.
     */
    private boolean shoppingMode;
    /**
     * Channel-column list that held focus when the channel view was last hidden. showChannelList
     * gives focus back to it.
     */
    private View lastFocused;
    /**
     * Set in onPause and cleared in onResume after the channel is reloaded. While it is set, the
     * resume broadcast does not restart playback and leaves that to onResume.
     */
    private boolean resumeRequired;
    /**
     * Becomes true after a correct adult password. Nothing in this class sets it back, so one
     * unlock lasts for the life of the activity.
     */
    private boolean adultUnlocked;
    /**
     * True while the shopping overlay images are shown and the QR code clicks are removed. The
     * menu key then opens the options dialog instead of the full-screen QR codes.
     */
    private boolean shoppingPromptShown;
    /**
     * Set by the pause broadcast. While it is true, loadChannel returns at once and the prepared
     * listeners pause the player instead of starting it.
     */
    private boolean playerPaused;
    /**
     * Limits the slow-network toast to one showing. Message 1008 clears it 300,000 ms after the
     * toast appears.
     */
    private boolean slowToastShown;
    /**
     * Player chosen by the last startPlayer call. saveCurrentData and isPlayerPlaying switch on
     * it.
     */
    private PlayerType playerType;
    private AdultPasswordDialog adultDialog;
    private ImageView imgPlayerMask;
    private ImageView imgAuthIcon;
    private RelativeLayout channelViewLayout;
    private LinearLayout mainLayout;
    private TextView tvMainCard;
    private ListView mainListView;
    private LinearLayout main2Layout;
    private ImageView imgArrow;
    private TextView tvMain2Title;
    private ListView main2ListView;
    private LinearLayout subLayout;
    private TextView tvSubTitle;
    private ListView subListView;
    private LinearLayout epgLayout;
    private TextView tvEpgDate;
    private ListView epgListView;
    private LinearLayout llGoto;
    private ImageView imgGoto;
    private LinearLayout llContact;
    private ImageView imgContact;
    private LinearLayout llBottom;
    private TextView tvProductNumber;
    private MarqueeTextView2 marqueeProduct;
    private LinearLayout llBanner1;
    /**
     * System.nanoTime threshold for checkPlayerStatus, which only restarts a stalled player once
     * the current time has passed it. A tvbus playItem sets it to Long.MAX_VALUE, restartPlayer
     * moves it 10 seconds ahead, and the player listeners set it to the current time.
     */
    private long lastCheckNanos;
    private boolean autoFocus;
    private boolean autoSelect;
    private boolean autoEpg;
    /**
     * Digits typed on the remote. Message 1006 looks them up as a channel number and then empties
     * the buffer.
     */
    private StringBuilder channelInput;
    private View.OnClickListener channelClickListener;
    private AdapterView.OnItemClickListener listItemClickListener;
    private AdapterView.OnItemLongClickListener listItemLongClickListener;
    private AdapterView.OnItemSelectedListener listItemSelectedListener;
    private View.OnKeyListener keyListener;
    private Handler messageHandler;
    private MediaPlayer.OnErrorListener videoErrorListener;
    private MediaPlayer.OnInfoListener videoInfoListener;
    private MediaPlayer.OnCompletionListener videoCompletionListener;
    private MediaPlayer.OnPreparedListener videoPreparedListener;
    private IMediaPlayer.OnErrorListener ijkErrorListener;
    private IMediaPlayer.OnInfoListener ijkInfoListener;
    private IMediaPlayer.OnCompletionListener ijkCompletionListener;
    private IMediaPlayer.OnPreparedListener ijkPreparedListener;
    private NoOpTaskCallback detailCallback;
    private NoOpTaskCallback epgCallback;
    private NoOpTaskCallback channelEpgCallback;
    private View.OnClickListener optionsClickListener;
    private View.OnClickListener streamClickListener;
    private View.OnClickListener favoriteClickListener;
    private BroadcastReceiver playerReceiver;

    /**
     * Every listener and the Handler are created here, before onCreate runs. They read fields such
     * as activity and the views, so they may only fire after onCreate has assigned those fields.
     */
    public MainActivity() {
        lastCheckNanos = 0L;
        autoFocus = true;
        autoSelect = true;
        autoEpg = true;
        channelInput = new StringBuilder();
        channelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag of the goto and contact QR images holds the URL that updateAdBanners
                // encoded into the code. A click opens that URL with ACTION_VIEW, and an
                // exception, for instance when no app can handle the URL, is only printed.
                switch (v.getId()) {
                    case R.id.img_goto:
                    case R.id.img_contact:
                        if (v.getTag() != null) {
                            String url = (String) v.getTag();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // The "more" arrow next to the guide closes the category column, marks the
                    // current channel as selected in the channel list, and posts message 1005 so
                    // that its guide loads through the Handler.
                    case R.id.img_epg_more:
                        if (mainLayout.isShown()) {
                            mainLayout.setVisibility(View.GONE);
                            imgArrow.setImageResource(R.drawable.btn_arrow_left_selector);
                        }
                        channelAdapter.setSelectedContent(currentChannel);
                        channelAdapter.notifyDataSetChanged();
                        Message me = new Message();
                        me.what = 1005;
                        me.obj = currentChannel;
                        messageHandler.sendMessage(me);
                        break;
                    default:
                        break;
                }
            }
        };
        // One item click listener serves three lists, told apart by the parent's view id. Clicks
        // on the category column, the sub category column and the channel column each lead deeper,
        // ending in playback.
        listItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (parent.getId()) {
                    // A category click selects the category, closes the category column and moves
                    // focus to the sub category column. It then selects the sub category at
                    // subIndex, which selectCategory has just reset to 0, and loads the guide of
                    // that sub category's first channel.
                    case R.id.lv_main:
                        selectCategory(true, (Content) parent.getItemAtPosition(position), position);
                        if (mainLayout.isShown()) {
                            mainLayout.setVisibility(View.GONE);
                            imgArrow.setImageResource(R.drawable.btn_arrow_left_selector);
                        }
                        // The selection listeners are put back here because showChannelList and
                        // the left key on the sub category column remove them. Without them,
                        // moving through these lists would no longer update the channel column or
                        // the guide.
                        main2ListView.setOnItemSelectedListener(listItemSelectedListener);
                        subListView.setOnItemSelectedListener(listItemSelectedListener);
                        main2ListView.requestFocus();
                        selectSubChannel(false,
                                (Content) main2ListView.getItemAtPosition(subIndex),
                                subIndex);
                        if (subChannels != null && subChannels.size() > 0) {
                            loadChannelEpg(subChannels.get(0));
                        }
                        break;
                    case R.id.lv_main2:
                        selectSubChannel(true, (Content) parent.getItemAtPosition(position),
                                position);
                        break;
                    // A channel click plays the channel and commits the browsed category and sub
                    // category as the playing ones.
                    case R.id.lv_sub:
                        Content cc = (Content) parent.getItemAtPosition(position);
                        // Favorites may hold objects kept only in FavoriteDatabase, as
                        // rebuildFavorites shows. The guid is looked up in the "all" list, and a
                        // favorite that is no longer there shows a toast and is not played.
                        if (favoriteMode) {
                            Content scc = null;
                            List<Content> channels = channelsByKey.get("all");
                            for (Content c : channels) {
                                if (cc.getGuid().equalsIgnoreCase(c.getGuid())) {
                                    scc = c;
                                    break;
                                }
                            }
                            if (scc == null) {
                                Toast.makeText(activity, getString(R.string.no_this_channel),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The commit of the browsed category and sub category has to come before
                        // loadChannel. loadChannel and the zapping methods read lastSubCategory to
                        // find the group and the channel's index in it.
                        channelIndex = position;
                        lastCategory = selectedCategory;
                        lastSubCategory = selectedSubCategory;
                        currentChannel = cc;
                        if (categoryAdapter != null) {
                            categoryAdapter.setSelectedContent(lastCategory);
                            categoryAdapter.notifyDataSetChanged();
                        }
                        if (subCategoryAdapter != null) {
                            subCategoryAdapter.setSelectedContent(lastSubCategory);
                            subCategoryAdapter.notifyDataSetChanged();
                        }
                        if (channelAdapter != null) {
                            channelAdapter.setFocusedContent(currentChannel);
                            channelAdapter.notifyDataSetChanged();
                        }
                        // Saves the outgoing item's index and position against the old
                        // playingChannel. This has to run before loadChannel replaces
                        // playingChannel with the new channel.
                        saveCurrentData();
                        loadChannel(cc);
                        // Removing and then sending message 1000 hides the channel list at once
                        // and drops any pending 8-second hide.
                        messageHandler.removeMessages(1000);
                        messageHandler.sendEmptyMessage(1000);
                        break;
                    default:
                }
            }
        };
        // A long press opens the options dialog for the pressed channel. Returning true consumes
        // the event, so no click follows the long press.
        listItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                Content item = (Content) parent.getItemAtPosition(position);
                showOptionsDialog(item);
                return true;
            }
        };
        // Reacts to selection changes, which on a remote come from moving the focus highlight
        // rather than from clicks. Each change previews the content, and every case restarts the
        // 8,000 ms idle timer at the end.
        listItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            private int oldPosition = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int pid = parent.getId();
                switch (pid) {
                    // Moving over a channel highlights it and posts message 1005, so the guide
                    // panel follows the highlight without the channel being played.
                    case R.id.lv_sub:
                        if (channelAdapter != null) {
                            channelAdapter.setFocusedPosition(position);
                            channelAdapter.notifyDataSetChanged();
                        }
                        Message m = new Message();
                        m.what = 1005;
                        m.obj = parent.getItemAtPosition(position);
                        messageHandler.sendMessage(m);
                        break;
                    // Moving over a category fills the sub category and channel columns through
                    // selectCategory with clicked set to false. The search dialog and the closing
                    // of the column stay reserved for real clicks.
                    case R.id.lv_main:
                        Log.e("dana", "Main onItemSelected:" + position);
                        selectCategory(false, (Content) parent.getItemAtPosition(position),
                                position);
                        break;
                    case R.id.lv_main2:
                        Log.e("dana", "onItemSelected lv_main2:" + position);
                        selectSubChannel(false, (Content) parent.getItemAtPosition(position),
                                position);
                        break;
                    // In the guide list, the selected row is passed to the adapter so it can show
                    // that row as the scroll position.
                    case R.id.lv_epg:
                        if (epgAdapter != null) {
                            epgAdapter.setScrollPosition(position);
                            epgAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                messageHandler.removeMessages(1000);
                messageHandler.sendEmptyMessageDelayed(1000, 8000L);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // Key handling for the four lists. Every key restarts the idle timer.
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.e("MainActivity", "event.toString() :" + event.toString());
                messageHandler.removeMessages(1000);
                messageHandler.sendEmptyMessageDelayed(1000, 8000L);
                // Returning true consumes the key, so the list's own focus movement does not run.
                // Returning false lets the ListView handle it normally.
                switch (v.getId()) {
                    case R.id.lv_main:
                        Log.e("MainActivity", "lv_main");
                        // Right on the category column does what a click does, except that it
                        // keeps the sub category the column already has selected instead of going
                        // back to subIndex.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            if (mainLayout.isShown()) {
                                mainLayout.setVisibility(View.GONE);
                                imgArrow.setImageResource(R.drawable.btn_arrow_left_selector);
                            }
                            main2ListView.setOnItemSelectedListener(listItemSelectedListener);
                            subListView.setOnItemSelectedListener(listItemSelectedListener);
                            main2ListView.requestFocus();
                            selectSubChannel(false,
                                    (Content) main2ListView.getItemAtPosition(main2ListView.getSelectedItemPosition()),
                                    main2ListView.getSelectedItemPosition());
                            if (subChannels != null && subChannels.size() > 0) {
                                loadChannelEpg(subChannels.get(0));
                            }
                            return true;
                        } else if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            return true;
                        }
                        break;
                    case R.id.lv_main2:
                        Log.e("MainActivity", "lv_main2");
                        // Left on the sub category column closes the guide and reopens the
                        // category column. The two selection listeners are removed first, so
                        // moving the focus back does not reload the sub category or channel
                        // columns.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (epgLayout.isShown()) {
                                hideEpgPanel();
                            }
                            if (!mainLayout.isShown()) {
                                mainLayout.setVisibility(View.VISIBLE);
                                main2ListView.setOnItemSelectedListener(null);
                                subListView.setOnItemSelectedListener(null);
                                imgArrow.setImageResource(R.drawable.btn_arrow_right_selector);
                            }
                            mainListView.requestFocus();
                            mainListView.setSelection(categoryIndex);
                            return true;
                        }
                        // Right on the sub category column moves focus into the channel column and
                        // loads the guide of the channel it has selected.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            if (mainLayout.isShown()) {
                                mainLayout.setVisibility(View.GONE);
                                imgArrow.setImageResource(R.drawable.btn_arrow_left_selector);
                            }
                            if (!subLayout.isShown()) {
                                subLayout.setVisibility(View.VISIBLE);
                            }
                            subListView.requestFocus();
                            loadChannelEpg((Content) channelAdapter.getItem(subListView.getSelectedItemPosition()));
                            return true;
                        }
                        break;
                    case R.id.lv_sub:
                        Log.e("MainActivity", "lv_sub");
                        messageHandler.removeMessages(1000);
                        messageHandler.sendEmptyMessageDelayed(1000, 8000L);
                        // While the channel view is hidden, the first key only reveals it and is
                        // consumed. Further keys then navigate.
                        if (!channelViewLayout.isShown()) {
                            channelViewLayout.setVisibility(View.VISIBLE);
                            return true;
                        }
                        int selectedPosition = subListView.getSelectedItemPosition();
                        // Right with the guide visible moves focus into the guide at the program
                        // airing now. The loop keeps the last entry whose start is at or before
                        // now and whose end is after now, and the first entry is used when none
                        // matches. For example, with entries 08:00–09:00 and 09:00–10:00 at 09:30,
                        // p becomes 1.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            if (epgListView.isShown()) {
                                long now = System.currentTimeMillis();
                                List<EpgEntry> epgs = epgAdapter.getPrograms();
                                if (epgs != null && epgs.size() > 0) {
                                    int p = 0;
                                    for (int i = 0; i < epgs.size(); ++i) {
                                        EpgEntry current = epgs.get(i);
                                        if (now >= current.getStartTime() && now < current.getEndTime()) {
                                            p = i;
                                        }
                                    }
                                    epgListView.requestFocus();
                                    epgListView.setSelection(p);
                                }
                            } else {
                                Content newCC = (Content) channelAdapter.getItem(selectedPosition);
                                channelAdapter.setSelectedContent(newCC);
                                channelAdapter.notifyDataSetChanged();
                                loadChannelEpg(newCC);
                            }
                            return true;
                        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            main2ListView.requestFocus();
                            main2ListView.setSelection(subIndex);
                            channelAdapter.notifyDataSetChanged();
                        }
                        return false;
                    case R.id.lv_epg:
                        messageHandler.removeMessages(1000);
                        messageHandler.sendEmptyMessageDelayed(1000, 8000L);
                        // Left in the guide returns focus to the channel list. It clears the
                        // selected mark and puts the focus mark back on the current channel.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            subListView.requestFocus();
                            channelAdapter.setSelectedContent(null);
                            channelAdapter.setFocusedContent(currentChannel);
                            channelAdapter.notifyDataSetChanged();
                            return true;
                        }
                        break;
                }
                return false;
            }
        };
        // The Handler runs delayed and repeated UI work by message code. 1000 hides the channel
        // list, 1001 hides the info bar, 1002 ticks the shopping countdown, 1003 shows the info
        // bar, 1004 hides the authorization icon, 1005 loads a guide, 1006 commits a typed number,
        // 1007 opens the player switch dialog and 1008 allows the slow toast again. It binds to
        // the looper of the thread that builds the activity.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1007:
                        // Most cases first remove other pending messages with the same code, so
                        // several queued requests collapse into one action.
                        removeMessages(1007);
                        // AppUtils.refreshing is true between onStop and onResume. While it is
                        // set, the player switch dialog is not opened.
                        if (AppUtils.refreshing) {
                            break;
                        }
                        new PlayerSwitchDialog(MainActivity.this.activity,
                                MainActivity.this.optionsClickListener).show();
                        break;
                    case 1004:
                        if (imgAuthIcon.isShown()) {
                            imgAuthIcon.setVisibility(View.GONE);
                        }
                        break;
                    case 1008:
                        removeMessages(1008);
                        slowToastShown = false;
                        break;
                    case 1005:
                        loadChannelEpg((Content) msg.obj);
                        break;
                    case 1003:
                        removeMessages(1003);
                        showChannelInfo();
                        break;
                    case 1006:
                        // Looks up the digits typed so far among all channels. When nothing
                        // matches, playChannel receives null and shows its toast. The finally
                        // block clears the digits and hides the input view whether or not a
                        // channel was found.
                        try {
                            Content content = findChannelByNumber(channelInput.toString(),
                                    allChannels);
                            playChannel(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            channelInput.delete(0, channelInput.length());
                            channelInputView.setVisibility(View.GONE);
                        }
                        break;
                    case 1001:
                        removeMessages(1001);
                        hideChannelInfo();
                        break;
                    case 1002:
                        removeMessages(1002);
                        try {
                            // Counts down to the playing channel's "shopping_countdown" value,
                            // read as yyyy/MM/dd HH:mm. While the target is in the future, the
                            // text updates and the message reposts itself every 1,000 ms. For
                            // example, 90,000 ms left passes 90,000 to AppUtils.formatDuration. A
                            // missing property or an unparsable value throws and clears the text.
                            Content.Property.PropertyItem item = playingChannel.getPropertyMap().get("shopping_countdown").getPropertyItemList().get(0);
                            String countdownTime = item.getValue();
                            if (countdownTime != null && countdownTime.length() > 0) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                Date date = sdf.parse(countdownTime);
                                if (date.getTime() - System.currentTimeMillis() > 0L) {
                                    tvSec.setText(String.format(getString(R.string.countdown),
                                            AppUtils.formatDuration(date.getTime() - System.currentTimeMillis())));
                                    sendEmptyMessageDelayed(1002, 1000L);
                                } else {
                                    tvSec.setText("");
                                }
                            } else {
                                tvSec.setText("");
                            }
                        } catch (Exception e) {
                            tvSec.setText("");
                        }
                        break;
                    case 1000:
                        removeMessages(1000);
                        hideChannelList();
                        break;
                    default:
                }
            }
        };
        // Resets the player after an error. Returning true tells MediaPlayer the error was
        // handled, so OnCompletion is not called. Setting lastCheckNanos to now lets the next
        // checkPlayerStatus call, made on TVCore's onInfo, restart a tvbus stream that has stopped
        // playing.
        videoErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("MainActivity", "MediaPlayer encounter errors, restart " + what + " " + extra);
                mp.reset();
                lastCheckNanos = System.nanoTime();
                return true;
            }
        };
        // Records when the player's first info event arrived, measured from playStartMs, and moves
        // the stall check threshold to now.
        videoInfoListener = new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.e("dana", "mInfoListener:" + what + ",extra:" + extra);
                lastCheckNanos = System.nanoTime();
                firstInfoMs = System.currentTimeMillis() - MainActivity.playStartMs;
                return true;
            }
        };
        // When an item finishes, its saved position is set to zero, so playing it again starts
        // from the beginning.
        videoCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                lastCheckNanos = System.nanoTime();
                Log.e("dana", "onCompletion");
                if (HistoryDatabase.getInstance().hasItemPlayPosition(playingChannel,
                        currentItem)) {
                    HistoryDatabase.getInstance().updateItemPlayPosition(playingChannel,
                            currentItem, 0);
                } else {
                    HistoryDatabase.getInstance().saveItemPlayPosition(playingChannel,
                            currentItem, 0);
                }
                // The next item index wraps around. With 3 items, index 2 goes back to 0 and index
                // 1 goes to 2.
                int mediaItemSize = playingChannel.getMediaItemList().size();
                if (itemIndex >= mediaItemSize - 1) {
                    itemIndex = 0;
                } else {
                    ++itemIndex;
                }
                // The new index is stored before loadChannel, because detailCallback reads it back
                // from HistoryDatabase to choose the item. Without this step the same item would
                // play again.
                if (HistoryDatabase.getInstance().hasContentPosition(playingChannel)) {
                    HistoryDatabase.getInstance().updateContentPosition(playingChannel, itemIndex);
                } else {
                    HistoryDatabase.getInstance().saveContentPosition(playingChannel, itemIndex);
                }
                loadChannel(playingChannel);
            }
        };
        // Runs when the VideoView has its stream ready. While the pause broadcast is in effect,
        // the stream is paused instead of started.
        videoPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e("dana", "mPreparedListener");
                if (playerPaused) {
                    mp.pause();
                    return;
                }
                // The channel's mask image covers the video until the stream is ready. It is
                // hidden here, and the saved position is applied before starting.
                if (imgPlayerMask.isShown()) {
                    imgPlayerMask.setVisibility(View.GONE);
                }
                if (seekPos > 0) {
                    mp.seekTo(seekPos);
                }
                // A pending message 1007, which would open the player switch dialog, is dropped
                // once playback starts.
                messageHandler.removeMessages(1007);
                mp.start();
            }
        };
        // The four IjkVideoView listeners below do what the MediaPlayer listeners above do, so a
        // change in one player's behavior usually has to be made in both sets.
        ijkErrorListener = new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.i("MainActivity", "mIJKErrorListener encounter errors, restart " + what + " " + extra);
                mp.reset();
                lastCheckNanos = System.nanoTime();
                return true;
            }
        };
        ijkInfoListener = new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                Log.e("dana", "mIJKInfoListener:" + what + ",extra:" + extra);
                lastCheckNanos = System.nanoTime();
                firstInfoMs = System.currentTimeMillis() - MainActivity.playStartMs;
                return true;
            }
        };
        // Like the VideoView completion listener: it zeroes the finished item's position, wraps
        // the item index, stores it and reloads the channel.
        ijkCompletionListener = new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                lastCheckNanos = System.nanoTime();
                Log.e("dana", "mIJKCompletionListener");
                if (HistoryDatabase.getInstance().hasItemPlayPosition(playingChannel,
                        currentItem)) {
                    HistoryDatabase.getInstance().updateItemPlayPosition(playingChannel,
                            currentItem, 0);
                } else {
                    HistoryDatabase.getInstance().saveItemPlayPosition(playingChannel,
                            currentItem, 0);
                }
                int mediaItemSize = playingChannel.getMediaItemList().size();
                if (itemIndex >= mediaItemSize - 1) {
                    itemIndex = 0;
                } else {
                    ++itemIndex;
                }
                if (HistoryDatabase.getInstance().hasContentPosition(playingChannel)) {
                    HistoryDatabase.getInstance().updateContentPosition(playingChannel, itemIndex);
                } else {
                    HistoryDatabase.getInstance().saveContentPosition(playingChannel, itemIndex);
                }
                loadChannel(playingChannel);
            }
        };
        // Like the VideoView prepared listener: it pauses while the pause broadcast is in effect,
        // and otherwise hides the mask, seeks to the saved position and starts.
        ijkPreparedListener = new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Log.e("dana", "mIJKPreparedListener");
                if (playerPaused) {
                    mp.pause();
                    return;
                }
                if (imgPlayerMask.isShown()) {
                    imgPlayerMask.setVisibility(View.GONE);
                }
                if (seekPos > 0) {
                    mp.seekTo(seekPos);
                }
                messageHandler.removeMessages(1007);
                mp.start();
            }
        };
        // Callback run by the detail task that loadChannel starts. runInBackground fetches the
        // channel's full details by guid, and onResult picks the item and position to play.
        detailCallback = new NoOpTaskCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public Object runInBackground(Object... params) {
                Content c = (Content) params[0];
                ContentAPI contentAPI = new ContentAPI(activity, AppUtils.buildApiConfig());
                return contentAPI.getContentDetail(c.getGuid());
            }

            @Override
            public void onResult(Object result) {
                super.onResult(result);
                // A null result or a failed response leaves the player as it is. When the response
                // succeeds, the detailed content replaces playingChannel, and the ad banners are
                // rebuilt from its properties.
                if (result != null) {
                    ContentAPI.APIContentResult response = (ContentAPI.APIContentResult) result;
                    if (response.isSuccess()) {
                        Content c = (Content) response.getData();
                        playingChannel = c;
                        updateAdBanners();
                        List<ContentItem> itemList = c.getMediaItemList();
                        if (itemList != null && itemList.size() > 0) {
                            // The stored item index is clamped to the list. A stored 5 with 3
                            // items becomes 2, and a stored -1 or no stored value falls back to 0.
                            if (HistoryDatabase.getInstance().hasContentPosition(c)) {
                                int position = HistoryDatabase.getInstance().getContentPosition(c);
                                if (position != -1) {
                                    if (position > itemList.size() - 1) {
                                        position = itemList.size() - 1;
                                    }
                                    itemIndex = position;
                                } else {
                                    itemIndex = 0;
                                }
                            } else {
                                itemIndex = 0;
                            }
                            ContentItem item = itemList.get(itemIndex);
                            // Resumes the item at its stored position, or at 0 when none is
                            // stored. The prepared listener then seeks to seekPos.
                            if (HistoryDatabase.getInstance().hasItemPlayPosition(c, item)) {
                                seekPos = HistoryDatabase.getInstance().getItemPlayPosition(c, item);
                            } else {
                                seekPos = 0;
                            }
                            playItem(item);
                        }
                    }
                }
            }
        };
        // Callback for the guide panel. It takes the channel and its number, and searches the
        // user's content packages for a "channel_epg" article with that number. When there are no
        // packages, runInBackground returns null and onResult does nothing.
        epgCallback = new NoOpTaskCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public Object runInBackground(Object... params) {
                Content c = (Content) params[0];
                String channelNumber = (String) params[1];
                ContentAPI contentAPI = new ContentAPI(activity, AppUtils.buildApiConfig());
                HashMap<String, String> cpm =
                        new APIClient(activity).getUserContentPackageMap();
                List<String> plist = new ArrayList<>();
                String domain = null;
                Object response = null;
                if (cpm != null && cpm.size() > 0) {
                    // all packages are searched, the last package's domain is used
                    for (Map.Entry<String, String> entry : cpm.entrySet()) {
                        domain = entry.getValue();
                        plist.add(entry.getKey());
                    }
                    // IdentityHashMap compares keys with ==, so each key is made as a new String
                    // object. Two entries with the same text could then sit in the map side by
                    // side.
                    IdentityHashMap<String, String> query = new IdentityHashMap<>();
                    query.put(new String("style"), "channel_epg");
                    query.put(new String("channel_number"), channelNumber);
                    ContentAPI.APIContentResult searchResult = contentAPI.searchContent(domain, null, "article",
                            plist, 0, 1, query);
                    response = searchResult;
                    // An empty but successful search is replaced by the channel itself.
                    // onResult then takes the Content branch and shows the no-EPG view
                    // instead of doing nothing.
                    if (searchResult.isSuccess() && searchResult.getData() != null) {
                        List results = (List) searchResult.getData();
                        if (results == null || results.size() <= 0) {
                            searchResult.setData(c);
                        }
                    }
                }
                return response;
            }

            // Fills the guide panel from the first search result. Its description holds one
            // program per CRLF-separated line, written as "start,end-title" with both times in
            // yyyy/MM/dd HH:mm.
            @Override
            public void onResult(Object result) {
                super.onResult(result);
                if (result != null) {
                    ContentAPI.APIContentResult response = (ContentAPI.APIContentResult) result;
                    if (response.isSuccess()) {
                        if (response.getData() instanceof ArrayList) {
                            List results = (List) response.getData();
                            if (results != null && results.size() > 0) {
                                Content epgC = (Content) results.get(0);
                                try {
                                    List<EpgEntry> programs = new ArrayList<>();
                                    String[] progList = epgC.getDescription().split("\r\n");
                                    for (String prog : progList) {
                                        // The line is split on "-", so the title is the text
                                        // between the first and the second dash. For
                                        // "start,end-News", progInfo[1] is "News", and a title
                                        // with a dash in it is cut at that dash.
                                        String[] progInfo = prog.split("-");
                                        String[] timeList = progInfo[0].split(",");
                                        String name = progInfo[1];
                                        // A program is kept only if it starts at or after today's
                                        // midnight and ends at or before tomorrow's midnight, in
                                        // the device's time zone. A program that runs across
                                        // midnight is dropped.
                                        Calendar todayStart = Calendar.getInstance();
                                        todayStart.set(Calendar.HOUR_OF_DAY, 0);
                                        todayStart.set(Calendar.MINUTE, 0);
                                        todayStart.set(Calendar.SECOND, 0);
                                        todayStart.set(Calendar.MILLISECOND, 0);
                                        long todayStartMillis =
                                                todayStart.getTimeInMillis();
                                        todayStart.add(Calendar.DAY_OF_MONTH, 1);
                                        long tomorrowStartMillis =
                                                todayStart.getTimeInMillis();
                                        SimpleDateFormat dateFormat =
                                                new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                        if (todayStartMillis <= dateFormat.parse(timeList[0]).getTime() &&
                                                tomorrowStartMillis >= dateFormat.parse(timeList[1]).getTime()) {
                                            EpgEntry ep = new EpgEntry();
                                            ep.setStartTime(dateFormat.parse(timeList[0]).getTime());
                                            ep.setEndTime(dateFormat.parse(timeList[1]).getTime());
                                            ep.setTitle(name);
                                            programs.add(ep);
                                        }
                                    }
                                    showEpgList(programs, epgC);
                                } catch (Exception e) {
                                    showEpgList(null, epgC);
                                }
                            }
                        } else if (response.getData() instanceof Content) {
                            showEpgList(null, (Content) response.getData());
                        }
                    }
                }
            }
        };
        // Callback for the playing channel's info bar. It runs the same search as epgCallback, but
        // only with the channel number. It makes no substitution, so an empty result reaches
        // updateEpgInfo with a null program list and a null content.
        channelEpgCallback = new NoOpTaskCallback() {
            @Override
            public Object runInBackground(Object... params) {
                String channelNumber = (String) params[0];
                ContentAPI contentAPI = new ContentAPI(activity, AppUtils.buildApiConfig());
                HashMap<String, String> cpm =
                        new APIClient(activity).getUserContentPackageMap();
                List<String> plist = new ArrayList<>();
                String domain = null;
                Object response = null;
                if (cpm != null && cpm.size() > 0) {
                    // all packages are searched, the last package's domain is used
                    for (Map.Entry<String, String> entry : cpm.entrySet()) {
                        domain = entry.getValue();
                        plist.add(entry.getKey());
                    }
                    IdentityHashMap<String, String> query = new IdentityHashMap<>();
                    query.put(new String("style"), "channel_epg");
                    query.put(new String("channel_number"), channelNumber);
                    response = contentAPI.searchContent(domain, null, "article",
                            plist, 0, 1, query);
                }
                return response;
            }

            @Override
            public void onResult(Object result) {
                super.onResult(result);
                if (result != null) {
                    ContentAPI.APIContentResult response = (ContentAPI.APIContentResult) result;
                    if (response.isSuccess()) {
                        List results = (List) response.getData();
                        List<EpgEntry> programs = null;
                        Content epgC;
                        if (results != null && results.size() > 0) {
                            epgC = (Content) results.get(0);
                            programs = new ArrayList<>();
                            // The parsing below matches epgCallback's, with the same line format
                            // and the same rule of keeping only today's programs.
                            try {
                                String[] progList = epgC.getDescription().split("\r\n");
                                for (String prog : progList) {
                                    String[] progInfo = prog.split("-");
                                    String[] timeList = progInfo[0].split(",");
                                    String name = progInfo[1];
                                    Calendar todayStart = Calendar.getInstance();
                                    todayStart.set(Calendar.HOUR_OF_DAY, 0);
                                    todayStart.set(Calendar.MINUTE, 0);
                                    todayStart.set(Calendar.SECOND, 0);
                                    todayStart.set(Calendar.MILLISECOND, 0);
                                    long todayStartMillis =
                                            todayStart.getTimeInMillis();
                                    todayStart.add(Calendar.DAY_OF_MONTH, 1);
                                    long tomorrowStartMillis =
                                            todayStart.getTimeInMillis();
                                    SimpleDateFormat dateFormat =
                                            new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                    if (todayStartMillis <= dateFormat.parse(timeList[0]).getTime() && tomorrowStartMillis >= dateFormat.parse(timeList[1]).getTime()) {
                                        EpgEntry ep = new EpgEntry();
                                        ep.setStartTime(dateFormat.parse(timeList[0]).getTime());
                                        ep.setEndTime(dateFormat.parse(timeList[1]).getTime());
                                        ep.setTitle(name);
                                        programs.add(ep);
                                    }
                                }
                                // epgList is set here only when every line parsed. After a parse
                                // failure, the entries parsed so far still reach updateEpgInfo,
                                // which sets epgList to them.
                                epgList = programs;
                            } catch (Exception ignored) {
                            }
                        } else {
                            epgC = null;
                        }
                        updateEpgInfo(programs, epgC);
                    }
                }
            }
        };
        // Handles the rows of the options dialog. Each row's tag holds the channel the dialog was
        // opened for. Several rows act only while the options dialog is still showing, and they
        // dismiss it before opening their own dialog.
        optionsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Content c = (Content) v.getTag();
                switch (v.getId()) {
                    case R.id.ll_option_favorite:
                        if (optionsDialog != null && optionsDialog.isShowing()) {
                            optionsDialog.dismiss();
                            favoriteDialog = new AddFavoriteDialog(activity, c, favoriteClickListener);
                            favoriteDialog.show();
                        }
                        break;
                    // A channel with at most one content item shows a toast, because there is no
                    // other stream to switch to.
                    case R.id.ll_option_stream:
                        if (c.getContentItemList() == null || c.getContentItemList().size() <= 1) {
                            Toast.makeText(activity, getString(R.string.stream_no_other),
                                    Toast.LENGTH_SHORT).show();
                        } else if (optionsDialog != null && optionsDialog.isShowing()) {
                            optionsDialog.dismiss();
                            streamDialog = new StreamTypeDialog(activity, c.getMediaItemList(), streamClickListener);
                            streamDialog.show();
                        }
                        break;
                    case R.id.ll_option_speedtest:
                        if (optionsDialog != null && optionsDialog.isShowing()) {
                            optionsDialog.dismiss();
                            new SpeedTestDialog(activity).show();
                        }
                        break;
                    case R.id.ll_option_aboutus:
                        new AboutUsDialog(activity).show();
                        break;
                    case R.id.ll_option_deviceinfo:
                        new DeviceInfoDialog(activity).show();
                        break;
                    case R.id.ll_option_download:
                        new AppDownloadDialog(activity).show();
                        break;
                    // The player choice is stored as "0" for VideoView and "1" for IjkVideoView,
                    // which startPlayer reads. Reloading the current channel makes the choice take
                    // effect right away. The switch dialog passes itself as the tag of the clicked
                    // row, so it can be dismissed from here.
                    case R.id.ll_option_player:
                        if (optionsDialog != null && optionsDialog.isShowing()) {
                            optionsDialog.dismiss();
                            new PlayerSwitchDialog(activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.tv_player1) {
                                        AppUtils.putPreference("SWITCH_PLAYER_NUMBER", "0");
                                        ((PlayerSwitchDialog) v.getTag()).dismiss();
                                        loadChannel(currentChannel);
                                    } else if (v.getId() == R.id.tv_player2) {
                                        AppUtils.putPreference("SWITCH_PLAYER_NUMBER", "1");
                                        ((PlayerSwitchDialog) v.getTag()).dismiss();
                                        loadChannel(currentChannel);
                                    }
                                }
                            }).show();
                        }
                        break;
                    case R.id.ll_option_buyvip:
                        new BuyVipDialog(activity).show();
                        break;
                }
            }
        };
        // Plays the media item in the clicked row's tag directly. itemIndex is not changed, so the
        // item played after a completion still follows the index that was stored.
        streamClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("dana", "mStreamClickListener");
                if (streamDialog != null && streamDialog.isShowing()) {
                    streamDialog.dismiss();
                }
                ContentItem item = (ContentItem) v.getTag();
                playItem(item);
            }
        };
        favoriteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Content c = (Content) v.getTag();
                switch (v.getId()) {
                    case R.id.btn_cancel:
                        if (favoriteDialog != null && favoriteDialog.isShowing()) {
                            favoriteDialog.dismiss();
                        }
                        break;
                    // Confirming toggles the channel's favorite state and rebuilds the "favorite"
                    // group from FavoriteDatabase.
                    case R.id.btn_confirm:
                        if (favoriteDialog != null && favoriteDialog.isShowing()) {
                            favoriteDialog.showResultMessage();
                            if (FavoriteDatabase.getInstance().isFavorite(c)) {
                                FavoriteDatabase.getInstance().removeFavorite(c);
                            } else {
                                FavoriteDatabase.getInstance().addFavorite(c);
                            }
                            rebuildFavorites();
                            // While the favorites list is on screen, it is swapped for the rebuilt
                            // one. The current channel keeps its focus mark only if the playing
                            // channel is still among the favorites.
                            if (favoriteMode) {
                                subChannels = channelsByKey.get("favorite");
                                int indexF = indexOfChannel(playingChannel, subChannels);
                                if (indexF != -1) {
                                    subListView.setSelection(indexF);
                                    channelAdapter.setFocusedContent(currentChannel);
                                } else {
                                    channelAdapter.setFocusedContent(null);
                                }
                                channelAdapter.setChannelData(BaseChannelAdapter.CHANNEL_TYPE.FAVORITE, subChannels);
                            }
                            channelAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Reacts to the four broadcast actions registered in onCreate.
        playerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Pause stops TVCore and both video views, and sets playerPaused, which blocks
                // loadChannel until a resume.
                if (intent.getAction().equals("tvpay.launcher.player.pause")) {
                    Log.e("dana", "FedDMS INTENT_TVPAY_LAUNCHER_PLAYER_PAUSE");
                    playerPaused = true;
                    tvCore.stop();
                    if (videoView != null) {
                        videoView.pause();
                    }
                    if (ijkVideoView != null) {
                        ijkVideoView.pause();
                    }
                } else if (intent.getAction().equals("tvpay.launcher.player.resume")) {
                    Log.e("dana", "FedDMS INTENT_TVPAY_LAUNCHER_PLAYER_RESUME");
                    playerPaused = false;
                    // When onPause has already run, onResume will reload the channel, so the
                    // resume broadcast does nothing more here.
                    if (resumeRequired) {
                        return;
                    }
                    if (currentItem != null) {
                        // A tvbus item is started again through playItem, because pausing stopped
                        // TVCore. Other item types just resume the video views.
                        if ("tvbus".equalsIgnoreCase(currentItem.getType())) {
                            playItem(currentItem);
                        } else {
                            if (videoView != null) {
                                videoView.start();
                            }
                            if (ijkVideoView != null) {
                                ijkVideoView.start();
                            }
                        }
                    }
                } else if (intent.getAction().equals("action_voice_live_next_channel")) {
                    // Voice commands to change channel are ignored between onStop and onResume.
                    if (!AppUtils.refreshing) {
                        nextChannel();
                    }
                } else if (intent.getAction().equals("action_voice_live_previous_channel")) {
                    if (!AppUtils.refreshing) {
                        previousChannel();
                    }
                }
            }
        };
    }

    /**
     * Handles a switch-channel request while the activity is already running. A known channel name
     * plays directly, and an unknown name opens the search dialog with the name filled in.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("dana", "onNewIntent :" + intent.getAction());
        String action = intent.getAction();
        if (action != null && action.equals("com.switchchannel.number")) {
            String channel = intent.getStringExtra("switchChannel");
            Log.e("dana", "Global.mLiveOnStop :" + AppUtils.refreshing);
            if (!AppUtils.refreshing) {
                if (channel != null && channel.length() > 0) {
                    Content cc = findChannelByName(channel, allChannels);
                    if (cc == null) {
                        Log.e("dana", "content == null");
                        new SearchChannelDialog(activity, channel, allChannels, new SearchChannelDialog.OnChannelSelectedListener() {
                            @Override
                            public void onChannelSelected(Content c) {
                                if (c != null) {
                                    playerPaused = false;
                                    currentItem = null;
                                    playChannel(c);
                                }
                            }
                        }).show();
                    } else {
                        Log.e("dana", "content :" + cc.getName());
                        playChannel(cc);
                    }
                } else {
                    Intent intentS = new Intent();
                    intentS.setClass(activity, InitActivity.class);
                    intentS.putExtra("switchChannel", channel);
                    this.startActivity(intentS);
                    this.finish();
                }
            } else {
                Intent intentS = new Intent();
                intentS.setClass(activity, InitActivity.class);
                intentS.putExtra("switchChannel", channel);
                this.startActivity(intentS);
                this.finish();
            }
        }
    }

    /**
     * The receiver is registered before any early return, so onDestroy's unregister always has a
     * registration to undo.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        getWindow().getDecorView().setSystemUiVisibility(4615);
        Log.e("dana", "onCreate");
        activity = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("tvpay.launcher.player.pause");
        filter.addAction("tvpay.launcher.player.resume");
        filter.addAction("action_voice_live_next_channel");
        filter.addAction("action_voice_live_previous_channel");
        registerReceiver(playerReceiver, filter);
        boolean fromInit;
        // Without the FromInit extra, a switch-channel launch is forwarded to InitActivity and
        // this activity finishes. All of the view and data setup below runs only when FromInit is
        // true.
        if (getIntent() != null) {
            fromInit = getIntent().getBooleanExtra("FromInit", false);
            Log.e("dana", "fromInit:" + fromInit);
            if (!fromInit) {
                String action = getIntent().getAction();
                if (action != null && action.equals("com.switchchannel.number")) {
                    String channel = getIntent().getStringExtra("switchChannel");
                    Log.e("dana", "channel:" + channel);
                    if (channel != null) {
                        Intent intentS = new Intent();
                        intentS.setClass(this, InitActivity.class);
                        intentS.putExtra("switchChannel", channel);
                        startActivity(intentS);
                        finish();
                    }
                }
            }
        } else {
            fromInit = false;
        }
        if (fromInit) {
            gestureDetector = new GestureDetector(activity, new ChannelGestureListener(), new Handler());
            new SoftwareUpdater(activity, AppUtils.getPreference("update.url", "https://update.example/software/api/check")).checkUpdate();
            // The card number dialog opens at start when AppUtils.initialized is true. The same
            // flag hides the plan status in updateChannelInfo.
            if (AppUtils.initialized) {
                showInputDialog();
            }
            videoView = (CustomVideoView) findViewById(R.id.vv_video);
            ijkVideoView = (IjkVideoView) findViewById(R.id.ijkPlayerView);
            imgPlayerMask = (ImageView) findViewById(R.id.img_player_mask);
            imgAuthIcon = (ImageView) findViewById(R.id.img_authorization_icon);
            View shoppingInfo = findViewById(R.id.view_shopping_info);
            llGoto = (LinearLayout) shoppingInfo.findViewById(R.id.ll_goto);
            TextView tvGoto = (TextView) shoppingInfo.findViewById(R.id.tv_goto);
            imgGoto = (ImageView) shoppingInfo.findViewById(R.id.img_goto);
            llContact = (LinearLayout) shoppingInfo.findViewById(R.id.ll_contact);
            TextView tvContact = (TextView) shoppingInfo.findViewById(R.id.tv_contact);
            imgContact = (ImageView) shoppingInfo.findViewById(R.id.img_contact);
            llBottom = (LinearLayout) shoppingInfo.findViewById(R.id.ll_bottom);
            tvProductNumber = (TextView) shoppingInfo.findViewById(R.id.tv_product_number);
            marqueeProduct = (MarqueeTextView2) shoppingInfo.findViewById(R.id.tv_product_marquee);
            llBanner1 = (LinearLayout) shoppingInfo.findViewById(R.id.ll_banner1);
            imgBanner1 = (ImageView) shoppingInfo.findViewById(R.id.img_banner1);
            llBanner2 = (LinearLayout) shoppingInfo.findViewById(R.id.ll_banner2);
            imgBanner2 = (ImageView) shoppingInfo.findViewById(R.id.img_banner2);
            imgBanner3 = (ImageView) shoppingInfo.findViewById(R.id.img_banner3);
            imgBanner4 = (ImageView) shoppingInfo.findViewById(R.id.img_banner4);
            imgLogo = (ImageView) shoppingInfo.findViewById(R.id.img_logo);
            tvLogoName = (TextView) shoppingInfo.findViewById(R.id.tv_logo_name);
            LinearLayout llSecWatch = (LinearLayout) shoppingInfo.findViewById(R.id.ll_sec_watch);
            tvSec = (TextView) shoppingInfo.findViewById(R.id.tv_sec);
            llWatch = (LinearLayout) shoppingInfo.findViewById(R.id.ll_watch);
            ImageView imgWatch = (ImageView) shoppingInfo.findViewById(R.id.img_watch);
            tvWatch = (TextView) shoppingInfo.findViewById(R.id.tv_watch);
            imgGotoYet = (ImageView) shoppingInfo.findViewById(R.id.img_goto_yet);
            imgContactYet = (ImageView) shoppingInfo.findViewById(R.id.img_contact_yet);
            channelViewLayout = (RelativeLayout) findViewById(R.id.rl_channelview);
            mainLayout = (LinearLayout) findViewById(R.id.ll_main);
            LinearLayout llMenu = (LinearLayout) findViewById(R.id.ll_menu);
            TextView tvMenu = (TextView) findViewById(R.id.tv_menu);
            tvMainCard = (TextView) findViewById(R.id.tv_main_card);
            mainListView = (ListView) findViewById(R.id.lv_main);
            main2Layout = (LinearLayout) findViewById(R.id.ll_main2);
            imgArrow = (ImageView) findViewById(R.id.img_arrow);
            tvMain2Title = (TextView) findViewById(R.id.tv_main2_title);
            main2ListView = (ListView) findViewById(R.id.lv_main2);
            subLayout = (LinearLayout) findViewById(R.id.ll_sub);
            tvSubTitle = (TextView) findViewById(R.id.tv_sub_title);
            subListView = (ListView) findViewById(R.id.lv_sub);
            epgLayout = (LinearLayout) findViewById(R.id.ll_epg);
            imgEpgMore = (ImageView) findViewById(R.id.img_epg_more);
            tvEpgDate = (TextView) findViewById(R.id.tv_epg_date);
            epgListView = (ListView) findViewById(R.id.lv_epg);
            llNoEpg = (LinearLayout) findViewById(R.id.ll_no_epg);
            imgNoEpg = (ImageView) findViewById(R.id.img_no_epg);
            tvNoEpg = (TextView) findViewById(R.id.tv_no_epg);
            llChannelInfoView = (LinearLayout) findViewById(R.id.ll_channel_info_view);
            llStaticAdv = (LinearLayout) findViewById(R.id.ll_static_adv);
            imgStaticAdv = (ImageView) findViewById(R.id.img_static_adv);
            rlChannelInfo = (RelativeLayout) findViewById(R.id.rl_channel_info);
            tvChannelNumber = (TextView) findViewById(R.id.tv_channel_number);
            tvChannelName = (TextView) findViewById(R.id.tv_channel_name);
            marqueeEpgName = (MarqueeTextView) findViewById(R.id.tv_epg_name);
            tvEpgTime = (TextView) findViewById(R.id.tv_epg_time);
            pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
            tvPlanStatus = (TextView) findViewById(R.id.tv_plan_status);
            viewFullscreenQrcode = findViewById(R.id.view_fullscreen_qrcode);
            llFullscreenGoto = (LinearLayout) viewFullscreenQrcode.findViewById(R.id.ll_fullscreen_goto);
            imgFullscreenGoto = (ImageView) viewFullscreenQrcode.findViewById(R.id.img_fullscreen_goto);
            TextView tvFullscreenGoto = (TextView) viewFullscreenQrcode.findViewById(R.id.tv_fullscreen_goto);
            llFullscreenContact = (LinearLayout) viewFullscreenQrcode.findViewById(R.id.ll_fullscreen_contact);
            imgFullscreenContact = (ImageView) viewFullscreenQrcode.findViewById(R.id.img_fullscreen_contact);
            TextView tvFullscreenContact = (TextView) viewFullscreenQrcode.findViewById(R.id.tv_fullscreen_contact);
            channelInputView = (TextView) findViewById(R.id.tv_input_number);
            // The sizes, margins and text sizes below are given against the 1920 by 1080 size set
            // for the channel view and the two video views.
            AppUtils.setViewSize(channelInputView, 150, 100);
            AppUtils.setViewPadding(channelInputView, 0, 0, 20, 0);
            AppUtils.setTextSize(channelInputView, 70.0F);
            AppUtils.setViewSize(imgAuthIcon, 316, 194);
            AppUtils.setViewMargins(imgAuthIcon, 36, 36, 0, 0);
            AppUtils.setViewSize(channelViewLayout, 1920, 1080);
            AppUtils.setViewSize(mainLayout, 240, 1080);
            AppUtils.setViewSize(llMenu, 240, 98);
            AppUtils.setViewSize(tvMenu, 48, 34);
            AppUtils.setViewSize(tvMainCard, 240, 98);
            AppUtils.setViewMargins(tvMainCard, 0, 0, 0, 0);
            AppUtils.setViewSize(mainListView, 240, 884);
            AppUtils.setViewSize(main2Layout, 360, 1080);
            AppUtils.setViewSize(imgArrow, 60, 60);
            AppUtils.setViewSize(tvMain2Title, 360, 98);
            AppUtils.setViewSize(main2ListView, 360, 982);
            AppUtils.setViewSize(subLayout, 634, 1080);
            AppUtils.setViewSize(tvSubTitle, 634, 98);
            AppUtils.setViewSize(subListView, 634, 982);
            AppUtils.setViewSize(imgEpgMore, 44, 54);
            AppUtils.setViewSize(epgLayout, 634, 1080);
            AppUtils.setViewSize(tvEpgDate, 634, 98);
            AppUtils.setViewSize(epgListView, 634, 982);
            AppUtils.setViewSize(llNoEpg, 634, 982);
            AppUtils.setViewSize(imgNoEpg, 560, 390);
            AppUtils.setViewSize(tvNoEpg, 634, 982);
            AppUtils.setViewSize(llChannelInfoView, 440, 510);
            AppUtils.setViewSize(llStaticAdv, 440, 220);
            AppUtils.setViewSize(imgStaticAdv, 440, 220);
            AppUtils.setViewSize(rlChannelInfo, 440, 220);
            AppUtils.setViewSize(tvChannelNumber, 100, 60);
            AppUtils.setViewSize(tvChannelName, 340, 60);
            AppUtils.setViewSize(marqueeEpgName, 340, 60);
            AppUtils.setViewSize(tvEpgTime, 340, 60);
            AppUtils.setViewSize(pbProgress, 440, 10);
            AppUtils.setViewSize(tvPlanStatus, 440, 50);
            AppUtils.setViewSize(llGoto, 158, 203);
            AppUtils.setViewSize(tvGoto, 158, 45);
            AppUtils.setViewSize(imgGoto, 158, 158);
            AppUtils.setViewSize(llContact, 158, 203);
            AppUtils.setViewSize(tvContact, 158, 45);
            AppUtils.setViewSize(imgContact, 158, 158);
            AppUtils.setViewSize(llBanner1, 370, 224);
            AppUtils.setViewSize(imgBanner1, 370, 224);
            AppUtils.setViewSize(llBanner2, 370, 410);
            AppUtils.setViewSize(imgBanner2, 370, 410);
            AppUtils.setViewSize(imgBanner3, 1254, 80);
            AppUtils.setViewSize(imgBanner4, 1920, 100);
            AppUtils.setViewSize(imgLogo, 184, 132);
            AppUtils.setViewSize(tvLogoName, 184, 50);
            AppUtils.setViewSize(llSecWatch, 490, 140);
            AppUtils.setViewSize(tvSec, 490, 85);
            AppUtils.setViewSize(llWatch, 490, 55);
            AppUtils.setViewSize(imgWatch, 60, 37);
            AppUtils.setViewSize(tvWatch, 400, 55);
            AppUtils.setViewSize(imgGotoYet, 207, 207);
            AppUtils.setViewSize(imgContactYet, 536, 205);
            AppUtils.setViewSize(llBottom, 1920, 100);
            AppUtils.setViewSize(tvProductNumber, 480, 75);
            AppUtils.setViewSize(marqueeProduct, 1000, 75);
            AppUtils.setViewWidth(tvFullscreenGoto, 570);
            AppUtils.setViewSize(imgFullscreenGoto, 570, 570);
            AppUtils.setViewWidth(tvFullscreenContact, 570);
            AppUtils.setViewSize(imgFullscreenContact, 570, 570);
            // The full-screen contact code moves 285 units right while the goto code beside it is
            // shown. updateAdBanners sets this margin back to 0 when the channel has no goto URL.
            AppUtils.setViewMargins(llFullscreenContact, 285, 0, 0, 0);
            AppUtils.setTextSize(tvMainCard, 50.0F);
            AppUtils.setTextSize(tvMain2Title, 50.0F);
            AppUtils.setTextSize(tvSubTitle, 50.0F);
            AppUtils.setTextSize(tvEpgDate, 50.0F);
            AppUtils.setTextSize(tvNoEpg, 36.0F);
            AppUtils.setTextSize(tvChannelNumber, 48.0F);
            AppUtils.setTextSize(tvChannelName, 34.0F);
            AppUtils.setTextSize(marqueeEpgName, 34.0F);
            AppUtils.setTextSize(tvEpgTime, 34.0F);
            AppUtils.setTextSize(tvPlanStatus, 26.0F);
            AppUtils.setTextSize(tvGoto, 28.0F);
            AppUtils.setTextSize(tvContact, 28.0F);
            AppUtils.setTextSize(tvSec, 40.0F);
            AppUtils.setTextSize(tvWatch, 40.0F);
            AppUtils.setTextSize(tvLogoName, 36.0F);
            AppUtils.setTextSize(tvProductNumber, 40.0F);
            AppUtils.setTextSize(marqueeProduct, 50.0F);
            AppUtils.setTextSize(tvFullscreenGoto, 50.0F);
            AppUtils.setTextSize(tvFullscreenContact, 50.0F);
            AppUtils.setViewMargins(llChannelInfoView, 0, 0, 50, 50);
            tvChannelNumber.setIncludeFontPadding(false);
            AppUtils.setViewMargins(tvChannelNumber, 0, 15, 0, 0);
            AppUtils.setViewMargins(tvChannelName, 0, 15, 0, 0);
            AppUtils.setViewPadding(tvChannelName, 10, 0, 0, 0);
            AppUtils.setViewPadding(marqueeEpgName, 10, 0, 0, 0);
            AppUtils.setViewPadding(tvEpgTime, 10, 0, 0, 0);
            AppUtils.setViewPadding(tvPlanStatus, 10, 0, 10, 0);
            AppUtils.setViewMargins(llGoto, 22, 863, 0, 0);
            AppUtils.setViewMargins(llContact, 0, 863, 22, 0);
            AppUtils.setViewMargins(llBanner1, 28, 48, 0, 0);
            AppUtils.setViewMargins(imgBanner3, 426, 48, 0, 0);
            AppUtils.setViewMargins(imgBanner4, 0, 65, 0, 0);
            AppUtils.setViewMargins(imgLogo, 0, 29, 28, 0);
            AppUtils.setViewMargins(tvLogoName, 0, 0, 0, 0);
            AppUtils.setViewMargins(tvSec, 0, 0, 0, 0);
            AppUtils.setViewMargins(tvWatch, 20, 0, 0, 0);
            AppUtils.setViewMargins(imgGotoYet, 0, 859, 0, 0);
            AppUtils.setViewMargins(imgContactYet, 0, 859, 21, 0);
            AppUtils.setViewMargins(tvProductNumber, 220, 0, 0, 0);
            AppUtils.setViewMargins(tvPlanStatus, 0, 20, 0, 0);
            AppUtils.setViewMargins(imgArrow, 10, 0, 0, 0);
            // Focusing the card entry deselects every category by setting categoryIndex to -1.
            // showChannelList uses that value to return focus to the card. The channel column
            // shows a single placeholder with guid "main_card".
            tvMainCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        main2Layout.setVisibility(View.GONE);
                        TextView cardView = (TextView) view;
                        cardView.setTextColor(Color.parseColor("#fecf15"));
                        categoryIndex = -1;
                        selectedCategory = null;
                        tvSubTitle.setText(cardView.getText().toString());
                        messageHandler.removeMessages(1000);
                        messageHandler.sendEmptyMessageDelayed(1000, 8000L);
                        subListView.setFocusable(false);
                        List<Content> list = new ArrayList<>();
                        Content cardContent = new Content();
                        cardContent.setGuid("main_card");
                        cardContent.setName(getString(R.string.input_card_channel_msg));
                        list.add(cardContent);
                        channelAdapter.setChannelData(BaseChannelAdapter.CHANNEL_TYPE.INPUTCARD, list);
                        channelAdapter.notifyDataSetChanged();
                    } else {
                        ((TextView) view).setTextColor(Color.WHITE);
                    }
                }
            });
            // Down moves into the category list at position 0. It calls the selection listener
            // directly, because setSelection to an already selected position raises no selection
            // event. Right is consumed so focus cannot leave the card sideways.
            tvMainCard.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        mainListView.requestFocus();
                        mainListView.setSelection(0);
                        mainListView.getOnItemSelectedListener()
                                .onItemSelected(mainListView, mainListView.getSelectedView(), 0, -1L);
                        return true;
                    }
                    return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN;
                }
            });
            // A click on the card entry opens the card number input dialog.
            tvMainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInputDialog();
                }
            });
            // The menu label opens the options dialog for the channel that is playing, not the one
            // highlighted.
            tvMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionsDialog(playingChannel);
                }
            });
            // The arrow closes the guide and reopens the category column. The arrow image then
            // points right.
            imgArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (epgLayout.isShown()) {
                        epgLayout.setVisibility(View.GONE);
                    }
                    if (!mainLayout.isShown()) {
                        mainLayout.setVisibility(View.VISIBLE);
                        imgArrow.setImageResource(R.drawable.btn_arrow_right_selector);
                    }
                }
            });
            // The lists come from AppUtils, filled before this activity runs. sortChannels sorts
            // allChannels in place by channel number.
            categories = AppUtils.categories;
            categoryChannelMap = AppUtils.categoryChannelMap;
            allChannels = AppUtils.channels;
            sortChannels(allChannels);
            channelsByKey = new HashMap<>();
            channelsByKey.put("all", allChannels);
            // group the channels by their matchCode
            for (Content content : allChannels) {
                // Every channel must have a matchCode property, or this loop throws and onCreate
                // fails.
                String value = content.getPropertyMap()
                        .get("matchCode").getPropertyItemList().get(0).getValue();
                List<Content> list;
                if (channelsByKey.containsKey(value)) {
                    list = channelsByKey.get(value);
                    list.add(content);
                } else {
                    list = new ArrayList<>();
                    list.add(content);
                }
                channelsByKey.put(value, list);
            }
            // The favorites group is built after "all" and the per-code groups, because
            // rebuildFavorites reads allChannels.
            rebuildFavorites();
            categoryAdapter = new ChannelCategoryAdapter2(activity, categories);
            subCategoryAdapter = new ChannelListAdapter(activity, null);
            // The channel column starts with every channel. showSubChannels replaces the data when
            // a sub category is chosen.
            channelAdapter = new BaseChannelAdapter(activity, allChannels, BaseChannelAdapter.CHANNEL_TYPE.CHANNEL, null);
            epgAdapter = new EpgAdapter(activity, null);
            mainListView.setAdapter(categoryAdapter);
            main2ListView.setAdapter(subCategoryAdapter);
            subListView.setAdapter(channelAdapter);
            epgListView.setAdapter(epgAdapter);
            mainListView.setOnItemClickListener(listItemClickListener);
            main2ListView.setOnItemClickListener(listItemClickListener);
            subListView.setOnItemClickListener(listItemClickListener);
            mainListView.setOnKeyListener(keyListener);
            main2ListView.setOnKeyListener(keyListener);
            subListView.setOnKeyListener(keyListener);
            subListView.setOnItemLongClickListener(listItemLongClickListener);
            epgListView.setOnKeyListener(keyListener);
            mainListView.setOnItemSelectedListener(listItemSelectedListener);
            main2ListView.setOnItemSelectedListener(listItemSelectedListener);
            subListView.setOnItemSelectedListener(listItemSelectedListener);
            epgListView.setOnItemSelectedListener(listItemSelectedListener);
            // The channel adapter changes how rows look depending on whether its list has focus.
            subListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (channelAdapter != null) {
                        channelAdapter.setHasFocus(hasFocus);
                        channelAdapter.notifyDataSetChanged();
                    }
                }
            });
            epgListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (epgAdapter != null) {
                        epgAdapter.setScrolling(hasFocus);
                        epgAdapter.notifyDataSetChanged();
                    }
                }
            });
            // TVCore setup runs on its own thread. Until it finishes, the static tvCore field
            // stays null.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initTVCore();
                }
            }).start();
            // Failures while restoring the last channel are only printed. The lists stay on
            // screen, and nothing plays.
            try {
                restoreLastChannel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            initEmptyHook();
            imgContact.setOnClickListener(channelClickListener);
            imgGoto.setOnClickListener(channelClickListener);
            imgEpgMore.setOnClickListener(channelClickListener);
            AppUtils.setViewSize(videoView, 1920, 1080);
            AppUtils.setViewSize(ijkVideoView, 1920, 1080);
            videoView.setDisplaySize(1920, 1080);
        }
    }

    /**
     * Opens the dialog where the viewer enters a card number.
     */
    private void showInputDialog() {
        new InputCardNumberDialog(activity).show();
    }

    /**
     * Builds the "favorite" group from FavoriteDatabase. Each stored favorite is replaced by the
     * channel object from allChannels with the same guid, compared without case, and is kept as
     * stored when no such channel exists. An empty database gives an empty group.
     */
    private void rebuildFavorites() {
        List<Content> favorites = new ArrayList<>();
        List<Content> fs =
                FavoriteDatabase.getInstance().getAllFavorites();
        if (fs != null && fs.size() > 0) {
            for (Content c : fs) {
                Content c2 = null;
                for (Content cc : allChannels) {
                    if (c.getGuid().equalsIgnoreCase(cc.getGuid())) {
                        c2 = cc;
                        break;
                    }
                }
                // prefer the channel object from the full list when it is still available
                if (c2 == null) {
                    favorites.add(c);
                } else {
                    favorites.add(c2);
                }
            }
        }
        channelsByKey.put("favorite", favorites);
    }

    /**
     * clicked is true for a click and false for a selection change. The "search" category opens the
     * search dialog only on click and leaves the lists unchanged. Any other category shows its sub
     * categories and selects the first one, so it must have at least one.
     */
    private void selectCategory(boolean clicked, Content c, int index) {
        tvMainCard.setTextColor(Color.WHITE);
        categoryIndex = index;
        selectedCategory = c;
        messageHandler.removeMessages(1000);
        messageHandler.sendEmptyMessageDelayed(1000, 8000L);
        // The category column marks the category of the playing channel, lastCategory, not the one
        // being browsed.
        if (categoryAdapter != null) {
            categoryAdapter.setSelectedContent(lastCategory);
            categoryAdapter.notifyDataSetChanged();
        }

        // Every category must have a matchCode property, or this line throws.
        Content.Property.PropertyItem pi = c.getPropertyMap().get("matchCode").getPropertyItemList().get(0);
        String matchCode = pi.getValue();
        switch (matchCode) {
            case "search":
                if (clicked) {
                    new SearchChannelDialog(activity, null, allChannels, new SearchChannelDialog.OnChannelSelectedListener() {
                        @Override
                        public void onChannelSelected(Content c) {
                            if (c != null) {
                                playerPaused = false;
                                currentItem = null;
                                playChannel(c);
                            }
                        }
                    }).show();
                }
                return;
            // The favorite category shows its sub categories like any other and also turns on
            // favoriteMode. Both branches require at least one sub category, because they read
            // index 0.
            case "favorite":
                main2Layout.setVisibility(View.VISIBLE);
                tvMain2Title.setText(selectedCategory.getName());
                favoriteMode = true;
                rebuildFavorites();
                categoryChannels = categoryChannelMap.get(matchCode);
                subCategoryAdapter.setContents(categoryChannels);
                subListView.setFocusable(true);
                subIndex = 0;
                selectedSubCategory = categoryChannels.get(0);
                refreshChannelState();
                break;
            default:
                main2Layout.setVisibility(View.VISIBLE);
                tvMain2Title.setText(selectedCategory.getName());
                favoriteMode = false;
                categoryChannels = categoryChannelMap.get(matchCode);
                subCategoryAdapter.setContents(categoryChannels);
                subListView.setFocusable(true);
                subIndex = 0;
                selectedSubCategory = categoryChannels.get(0);
                refreshChannelState();
                break;
        }

        // On a real click, the category column closes, and the first channel's guide loads 500 ms
        // later through message 1005.
        if (clicked) {
            if (mainLayout.isShown()) {
                mainLayout.setVisibility(View.GONE);
                imgArrow.setImageResource(R.drawable.btn_arrow_left_selector);
            }

            if (subChannels != null && subChannels.size() > 0) {
                Message me = new Message();
                me.what = 1005;
                me.obj = subChannels.get(0);
                messageHandler.sendMessageDelayed(me, 500L);
            }
        }
    }

    /**
     * Opens the channel column for the given sub category and closes the category column. The
     * guide of the first channel in the list loads, and on a click focus moves into the channel
     * list only when that list is not empty.
     */
    private void selectSubChannel(boolean clicked, Content c, int index) {
        if (!subLayout.isShown()) {
            subLayout.setVisibility(View.VISIBLE);
        }

        if (mainLayout.isShown()) {
            mainLayout.setVisibility(View.GONE);
            imgArrow.setImageResource(R.drawable.btn_arrow_left_selector);
        }

        subListView.setFocusable(true);
        subIndex = index;
        selectedSubCategory = c;
        refreshChannelState();
        if (channelAdapter.getCount() > 0) {
            loadChannelEpg((Content) channelAdapter.getItem(0));
        }

        if (clicked && subChannels != null && subChannels.size() > 0) {
            subListView.requestFocus();
        }
    }

    /**
     * Refreshes the channel column without loading a channel after an adult unlock.
     */
    private void refreshChannelState() {
        showSubChannels(false);
    }

    /**
     * Fills the channel column from selectedSubCategory. The player flag is true when the caller
     * has also chosen a channel to play, and the adult unlock then reloads playingChannel.
     */
    private void showSubChannels(boolean player) {
        // An adult sub category, whose isAdult value is "true" ignoring case, asks for the
        // password first. A sub category without the property throws here, and the exception is
        // caught, so it is treated as not adult.
        if (!adultUnlocked) {
            try {
                String adult =
                        selectedSubCategory.getPropertyMap().get("isAdult").getPropertyItemList().get(0).getValue();
                if (adult != null && adult.equalsIgnoreCase("true")) {
                    // While a password dialog is already open, a second one is not created.
                    if (adultDialog != null && adultDialog.isShowing()) {
                        return;
                    }

                    adultDialog = new AdultPasswordDialog(activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.tv_confirm && adultDialog != null && adultDialog.isShowing()) {
                                String apwd = adultDialog.getPasswordInput().getText().toString();
                                if (apwd != null && !apwd.isEmpty()) {
                                    // The entry is compared, ignoring case, with the
                                    // ADULT_PASSWORD preference. A match unlocks for the life of
                                    // the activity and rebuilds the channel column. An empty entry
                                    // and a wrong entry each show their own toast.
                                    if (apwd.equalsIgnoreCase(AppUtils.getPreference("ADULT_PASSWORD", ""))) {
                                        adultDialog.dismiss();
                                        adultUnlocked = true;
                                        refreshChannelState();
                                        if (player) {
                                            loadChannel(playingChannel);
                                        }
                                    } else {
                                        Toast.makeText(activity, getString(R.string.input_password_error),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity,
                                            getString(R.string.input_adult_password), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    // The idle timer is stopped while the dialog is open, so the list does not
                    // hide under it. It restarts for 8,000 ms when the dialog closes.
                    adultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            messageHandler.removeMessages(1000);
                            messageHandler.sendEmptyMessageDelayed(1000, 8000L);
                        }
                    });
                    adultDialog.show();
                    messageHandler.removeMessages(1000);
                    return;
                }
            } catch (Exception ignored) {
            }
        }

        tvSubTitle.setText(selectedSubCategory.getName());
        messageHandler.removeMessages(1000);
        messageHandler.sendEmptyMessageDelayed(1000, 8000L);
        // The sub category column marks the playing sub category, lastSubCategory.
        if (subCategoryAdapter != null) {
            subCategoryAdapter.setSelectedContent(lastSubCategory);
            subCategoryAdapter.notifyDataSetChanged();
        }

        // Every sub category must have a subMatchCode property, or this line throws.
        Content.Property.PropertyItem pi = selectedSubCategory.getPropertyMap().get("subMatchCode").getPropertyItemList().get(0);
        String matchCode = pi.getValue();
        boolean isShoppingMode;

        // A missing isShoppingMode property counts as false.
        try {
            String shopping =
                    selectedSubCategory.getPropertyMap().get("isShoppingMode").getPropertyItemList().get(0).getValue();
            isShoppingMode = shopping != null && shopping.equalsIgnoreCase("true");
        } catch (Exception ignored) {
            isShoppingMode = false;
        }

        if (!matchCode.equals("favorite")) {
            favoriteMode = false;
            subChannels = channelsByKey.get(matchCode);
            // The channel list scrolls to the playing channel when it belongs to this group.
            // Otherwise no row gets the focus mark.
            int indexC = indexOfChannel(playingChannel, subChannels);
            if (indexC != -1) {
                subListView.setSelection(indexC);
                channelAdapter.setFocusedContent(currentChannel);
            } else {
                channelAdapter.setFocusedContent(null);
            }

            // Shopping sub categories use a wider channel column of 816 instead of 634 units, a
            // different row selector and the shopping row type.
            if (isShoppingMode) {
                subListView.setSelector(R.drawable.btn_channel_shopping_focus_selector);
                AppUtils.setViewSize(subLayout, 816, 1080);
                AppUtils.setViewSize(tvSubTitle, 816, 98);
                AppUtils.setViewSize(subListView, 816, 982);
                channelAdapter.setChannelData(BaseChannelAdapter.CHANNEL_TYPE.SHOPPING, subChannels);
            } else {
                subListView.setSelector(R.drawable.btn_channel_focus_selector);
                AppUtils.setViewSize(subLayout, 634, 1080);
                AppUtils.setViewSize(tvSubTitle, 634, 98);
                AppUtils.setViewSize(subListView, 634, 982);
                channelAdapter.setChannelData(BaseChannelAdapter.CHANNEL_TYPE.CHANNEL, subChannels);
            }
            channelAdapter.notifyDataSetChanged();
        } else {
            favoriteMode = true;
            rebuildFavorites();
            subChannels = channelsByKey.get(matchCode);
            int index = indexOfChannel(playingChannel, subChannels);
            if (index != -1) {
                subListView.setSelection(index);
                channelAdapter.setFocusedContent(currentChannel);
            } else {
                channelAdapter.setFocusedContent(null);
            }

            subListView.setSelector(R.drawable.btn_channel_focus_selector);
            AppUtils.setViewSize(subLayout, 634, 1080);
            AppUtils.setViewSize(tvSubTitle, 634, 98);
            AppUtils.setViewSize(subListView, 634, 982);
            channelAdapter.setChannelData(BaseChannelAdapter.CHANNEL_TYPE.FAVORITE, subChannels);
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the position of the first channel whose guid equals the given one, ignoring case, or
     * -1 when the channel or the list is null or empty, or when there is no match.
     */
    private int indexOfChannel(Content current, List<Content> channels) {
        if (current != null && channels != null && channels.size() > 0) {
            for (int i = 0; i < channels.size(); ++i) {
                if (channels.get(i).getGuid().equalsIgnoreCase(current.getGuid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Matches the name ignoring case. A channel with no isChild property, or whose isChild value
     * is "false", counts as a non-child channel.
     */
    private Content findChannelByName(String name, List<Content> channels) {
        Content found = null;
        if (channels != null && channels.size() > 0) {
            for (int i = 0; i < channels.size(); ++i) {
                Content c = channels.get(i);
                if (c.getName().equalsIgnoreCase(name)) {
                    String isChild = null;

                    try {
                        Content.Property.PropertyItem child = c.getPropertyMap().get("isChild").getPropertyItemList().get(0);
                        isChild = child.getValue();
                    } catch (Exception ignored) {
                    }

                    // a non-child channel wins, otherwise the last matching one is kept
                    if (isChild == null || isChild.equals("false")) {
                        return c;
                    }
                    found = c;
                }
            }
        }

        return found;
    }

    /**
     * A channel matches when its channel_number text equals the input, ignoring case, or when both
     * parse to the same integer. So "007" finds a channel numbered "7". Input that is not a number
     * can only match by text, and a null or empty list gives null.
     */
    private Content findChannelByNumber(String num, List<Content> channels) {
        if (channels != null && channels.size() > 0) {
            Integer in = null;

            try {
                in = Integer.valueOf(num);
            } catch (Exception ignored) {
            }

            for (int i = 0; i < channels.size(); ++i) {
                Content c = channels.get(i);
                String cNum = null;
                Integer iNum;
                try {
                    Content.Property.PropertyItem item = c.getPropertyMap().get("channel_number").getPropertyItemList().get(0);
                    cNum = item.getValue();
                    iNum = Integer.valueOf(cNum);
                } catch (Exception e) {
                    iNum = null;
                }

                if (num.equalsIgnoreCase(cNum) || in != null && iNum != null && in.equals(iNum)) {
                    return c;
                }
            }
        }

        return null;
    }

    /**
     * Makes the given channel the playing one and moves the browser to its category and sub
     * category. A null channel or one found in no sub category shows the no-channel toast, and so
     * does any exception along the way.
     */
    private void playChannel(Content c) {
        if (c != null) {
            try {
                Content.Property.PropertyItem codeItem = c.getPropertyMap().get("matchCode").getPropertyItemList().get(0);
                String subMatchCode = codeItem.getValue();
                Content foundCategory = null;
                Content foundSubCategory = null;
                int foundCategoryIndex = -1;
                int foundSubIndex = -1;

                // find the category and sub category holding the channel
                search:
                for (int i = 0; i < categories.size(); ++i) {
                    Content category = categories.get(i);
                    String categoryCode = category.getPropertyMap().get("matchCode").getPropertyItemList().get(0).getValue();
                    List<Content> channelCategories = categoryChannelMap.get(categoryCode);
                    if (channelCategories != null) {
                        for (int j = 0; j < channelCategories.size(); ++j) {
                            codeItem = channelCategories.get(j).getPropertyMap().get("subMatchCode").getPropertyItemList().get(0);
                            if (codeItem.getValue().equalsIgnoreCase(subMatchCode)) {
                                foundCategory = category;
                                foundCategoryIndex = i;
                                foundSubCategory = channelCategories.get(j);
                                foundSubIndex = j;
                                break search;
                            }
                        }
                    }
                }

                if (foundCategory != null && foundSubCategory != null && c != null && foundCategoryIndex != -1 && foundSubIndex != -1) {
                    selectedCategory = foundCategory;
                    lastCategory = foundCategory;
                    categoryIndex = foundCategoryIndex;
                    categoryChannels = categoryChannelMap.get(selectedCategory.getPropertyMap().get("matchCode").getPropertyItemList().get(0).getValue());
                    selectedSubCategory = foundSubCategory;
                    lastSubCategory = foundSubCategory;
                    subIndex = foundSubIndex;
                    tvMain2Title.setText(selectedCategory.getName());
                    subChannels = channelsByKey.get(selectedSubCategory.getPropertyMap().get("subMatchCode").getPropertyItemList().get(0).getValue());
                    playingChannel = c;
                    currentChannel = c;
                    categoryAdapter.setSelectedContent(selectedCategory);
                    categoryAdapter.notifyDataSetChanged();
                    subCategoryAdapter.setContents(categoryChannels);
                    subCategoryAdapter.notifyDataSetChanged();
                    // Passing true lets a successful adult unlock start playback. A channel in an
                    // adult sub category is not loaded by the block below.
                    showSubChannels(true);
                    try {
                        String adult =
                                selectedSubCategory.getPropertyMap().get("isAdult").getPropertyItemList().get(0).getValue();
                        if (adult == null || !adult.equalsIgnoreCase("true")) {
                            loadChannel(playingChannel);
                        }
                    } catch (Exception e) {
                        loadChannel(playingChannel);
                    }

                    // The info bar appears 500 ms later through message 1003.
                    messageHandler.removeMessages(1003);
                    messageHandler.sendEmptyMessageDelayed(1003, 500L);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_channel_number), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.no_channel_number), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_channel_number), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sorts by channel_number as an integer, ascending. A channel whose number is missing or not
     * numeric sorts last as Integer.MAX_VALUE, so "12", "3" and one without a number come out as
     * 3, 12, then the one without. Collections.sort is stable, so channels with equal numbers keep
     * their order. A null or empty list leaves allChannels as a new empty list.
     */
    private void sortChannels(List<Content> channels) {
        if (channels != null && channels.size() > 0) {
            Collections.sort(channels, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return this.compareChannels((Content) o1, (Content) o2);
                }

                public int compareChannels(Content a, Content b) {
                    int v1 = Integer.MAX_VALUE;
                    try {
                        v1 = Integer.valueOf(a.getPropertyMap().get("channel_number").getPropertyItemList().get(0).getValue());
                    } catch (Exception ignored) {
                    }

                    int v2 = Integer.MAX_VALUE;
                    try {
                        v2 = Integer.valueOf(b.getPropertyMap().get("channel_number").getPropertyItemList().get(0).getValue());
                    } catch (Exception ignored) {
                    }

                    if (v1 == v2) {
                        return 0;
                    }
                    return v1 <= v2 ? -1 : 1;
                }
            });
        } else {
            channels = new ArrayList<>();
        }

        allChannels = channels;
    }

    /**
     * Opens the channel browser and puts focus back where it makes sense. A categoryIndex of -1
     * returns to the card entry. Otherwise focus returns to the list focused when the browser was
     * last hidden, or to the category column at categoryIndex.
     */
    private void showChannelList() {
        channelViewLayout.setVisibility(View.VISIBLE);
        if (main2Layout.getVisibility() != View.VISIBLE) {
            main2Layout.setVisibility(View.VISIBLE);
        }

        Log.e("dana", "mCurrentCategoryPosition:" + categoryIndex);
        if (categoryIndex == -1) {
            tvMainCard.setFocusable(true);
            tvMainCard.requestFocus();
        } else {
            if (lastFocused != null) {
                Log.e("dana", "111");
                lastFocused.requestFocus();
            } else {
                Log.e("dana", "222");
                mainListView.requestFocus();
                // The sub category and channel listeners are removed while the category selection
                // is restored, so those columns are not reloaded. A right key or a click on the
                // category column puts them back.
                main2ListView.setOnItemSelectedListener(null);
                subListView.setOnItemSelectedListener(null);
                mainListView.setSelection(categoryIndex);
            }

            tvMainCard.setFocusable(true);
        }

        // The info bar and the browser are not shown at the same time.
        if (llChannelInfoView.isShown()) {
            hideChannelInfo();
        }

        subListView.setSelection(channelIndex);
        channelAdapter.setFocusedContent(currentChannel);
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Remembers which of the four lists had focus, then hides the browser and shows the info bar.
     * The list selection goes back to the playing channel.
     */
    private void hideChannelList() {
        if (mainListView.isFocused()) {
            lastFocused = mainListView;
        } else if (main2ListView.isFocused()) {
            lastFocused = main2ListView;
        } else if (subListView.isFocused()) {
            lastFocused = subListView;
        } else if (epgListView.isFocused()) {
            lastFocused = epgListView;
        }

        if (channelViewLayout.isShown()) {
            channelViewLayout.setVisibility(View.GONE);
            subListView.setSelection(channelIndex);
            channelAdapter.setSelectedContent(null);
            showChannelInfo();
            // The card entry stays focusable only while the browser is visible, so it cannot take
            // focus while the video is shown full screen.
            tvMainCard.setFocusable(false);
        }
    }

    /**
     * Picks a random entry of staticAdContents for the static ad: index = floor(random × size),
     * so 0.73 × 4 gives 2. The authorization icon shows the first pending content whose authType
     * matches the current channel's, and hides after 3,000 ms. The bar itself hides after 8,000
     * ms. A current channel without authType hides the icon.
     */
    private void showChannelInfo() {
        llChannelInfoView.setVisibility(View.VISIBLE);
        List<Content> contents = AppUtils.staticAdContents;
        if (contents != null && contents.size() > 0) {
            int index = (int) (Math.random() * contents.size());
            Content c = contents.get(index);
            if (c.getImageURL() != null && c.getImageURL().length() > 0) {
                Picasso.with(activity).load(AppUtils.encodeUrl(c.getImageURL())).into(imgStaticAdv);
            }
        }

        marqueeEpgName.start();
        messageHandler.removeMessages(1001);
        messageHandler.sendEmptyMessageDelayed(1001, 8000L);

        try {
            // The playing channel must have an authType value. Icon entries without an authType
            // throw inside the inner try and are skipped.
            Content.Property.PropertyItem item = currentChannel.getPropertyMap().get("authType").getPropertyItemList().get(0);
            String authType = item.getValue();
            if (AppUtils.authIconContents != null && AppUtils.authIconContents.size() > 0) {
                // The previous icon is cleared before the search. When no entry matches, the icon
                // stays empty and its visibility is left as it was.
                imgAuthIcon.setImageDrawable(null);
                for (Content c : AppUtils.authIconContents) {
                    try {
                        Content.Property.PropertyItem item1 = c.getPropertyMap().get("authType").getPropertyItemList().get(0);
                        if (authType.equalsIgnoreCase(item1.getValue())) {
                            if (!imgAuthIcon.isShown()) {
                                imgAuthIcon.setVisibility(View.VISIBLE);
                            }
                            Picasso.with(activity).load(AppUtils.encodeUrl(c.getImageURL())).into(imgAuthIcon);
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            imgAuthIcon.setImageDrawable(null);
            imgAuthIcon.setVisibility(View.GONE);
        }

        // Message 1004 hides the icon after 3,000 ms.
        messageHandler.removeMessages(1004);
        messageHandler.sendEmptyMessageDelayed(1004, 3000L);
    }

    /**
     * Refreshes the shopping overlay from the playing channel's properties. Each element is
     * handled in its own try, so a missing or empty property hides only that element. When
     * playingChannel is null, the block below clears everything, and every later try throws and
     * takes its own hiding branch.
     */
    private void updateAdBanners() {
        if (playingChannel == null) {
            llBanner1.setVisibility(View.INVISIBLE);
            llBanner2.setVisibility(View.INVISIBLE);
            imgBanner1.setImageDrawable(null);
            imgBanner2.setImageDrawable(null);
            imgBanner3.setImageDrawable(null);
            imgBanner4.setImageDrawable(null);
            imgLogo.setImageDrawable(null);
            tvLogoName.setText("");
            marqueeProduct.stop();
            tvProductNumber.setText("");
            tvSec.setText("");
            llWatch.setVisibility(View.INVISIBLE);
            tvWatch.setText("");
            messageHandler.removeMessages(1002);
        }

        // The first two banners become INVISIBLE when absent and keep their space in the layout.
        // The third and fourth become GONE and give their space away.
        try {
            String banner1 = playingChannel.getPropertyMap().get("shopping_banner1").getPropertyItemList().get(0).getValue();
            if (banner1 == null || banner1.length() <= 0) {
                throw new Exception();
            }
            llBanner1.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(AppUtils.encodeUrl(banner1)).into(imgBanner1);
        } catch (Exception e) {
            llBanner1.setVisibility(View.INVISIBLE);
            imgBanner1.setImageDrawable(null);
        }

        try {
            String banner2 = playingChannel.getPropertyMap().get("shopping_banner2").getPropertyItemList().get(0).getValue();
            if (banner2 == null || banner2.length() <= 0) {
                throw new Exception();
            }
            llBanner2.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(AppUtils.encodeUrl(banner2)).into(imgBanner2);
        } catch (Exception e) {
            llBanner2.setVisibility(View.INVISIBLE);
            imgBanner2.setImageDrawable(null);
        }

        try {
            String banner3 = playingChannel.getPropertyMap().get("shopping_banner3").getPropertyItemList().get(0).getValue();
            if (banner3 == null || banner3.length() <= 0) {
                throw new Exception();
            }
            imgBanner3.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(AppUtils.encodeUrl(banner3)).into(imgBanner3);
        } catch (Exception e) {
            imgBanner3.setVisibility(View.GONE);
            imgBanner3.setImageDrawable(null);
        }

        try {
            String banner4 = playingChannel.getPropertyMap().get("shopping_banner4").getPropertyItemList().get(0).getValue();
            if (banner4 == null || banner4.length() <= 0) {
                throw new Exception();
            }
            imgBanner4.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(AppUtils.encodeUrl(banner4)).into(imgBanner4);
        } catch (Exception e) {
            imgBanner4.setVisibility(View.GONE);
            imgBanner4.setImageDrawable(null);
        }

        // The logo property supplies the image URL as its value and the caption as its extra. Each
        // one is cleared separately when it is empty.
        try {
            Content.Property.PropertyItem item = playingChannel.getPropertyMap().get("shopping_logo").getPropertyItemList().get(0);
            String logo = item.getValue();
            String text = item.getExtra();
            if (logo != null && logo.length() > 0) {
                Picasso.with(activity).load(AppUtils.encodeUrl(logo)).into(imgLogo);
            } else {
                imgLogo.setImageDrawable(null);
            }

            if (text != null && text.length() > 0) {
                tvLogoName.setText(text);
            } else {
                tvLogoName.setText("");
            }
        } catch (Exception e) {
            imgLogo.setImageDrawable(null);
            tvLogoName.setText("");
        }

        try {
            String productNumber = playingChannel.getPropertyMap().get("shopping_product_number").getPropertyItemList().get(0).getValue();
            if (productNumber == null || productNumber.length() <= 0) {
                throw new Exception();
            }
            tvProductNumber.setText(String.format(getString(R.string.product_number), productNumber));
        } catch (Exception e) {
            tvProductNumber.setText("");
        }

        try {
            String marquee = playingChannel.getPropertyMap().get("shopping_marquee").getPropertyItemList().get(0).getValue();
            if (marquee == null || marquee.length() <= 0) {
                throw new Exception();
            }
            // The marquee is stopped before it receives new text, so the old scroll does not
            // continue with the new content.
            marqueeProduct.setText(marquee);
            marqueeProduct.stop();
            Content mc = new Content();
            mc.setDescription(marquee);
            marqueeProduct.setContent(MarqueeTextView2.MarqueeDirection.RIGHT, mc);
        } catch (Exception e) {
            marqueeProduct.stop();
        }

        try {
            String watch = playingChannel.getPropertyMap().get("watch_count").getPropertyItemList().get(0).getValue();
            if (watch == null || watch.length() <= 0) {
                throw new Exception();
            }
            llWatch.setVisibility(View.VISIBLE);
            tvWatch.setText(watch);
        } catch (Exception e) {
            llWatch.setVisibility(View.INVISIBLE);
            tvWatch.setText("");
        }

        // Starts the shopping countdown ticks of message 1002, which clear the text when there is
        // no countdown.
        messageHandler.sendEmptyMessage(1002);

        // A goto URL is drawn as a QR code twice: at 158 units for the overlay and at 570 units
        // for the full-screen view. The URL is also stored in the image tags, where
        // channelClickListener and the menu key read it.
        try {
            String gotoUrl = playingChannel.getPropertyMap().get("adv_goto").getPropertyItemList().get(0).getValue();
            if (gotoUrl == null || gotoUrl.length() <= 0) {
                throw new Exception();
            }
            llGoto.setVisibility(View.VISIBLE);
            imgGoto.setTag(gotoUrl);
            imgGoto.setImageBitmap(AppUtils.encodeBarcode(gotoUrl, BarcodeFormat.QR_CODE, 158, 158));
            imgFullscreenGoto.setTag(gotoUrl);
            imgFullscreenGoto.setImageBitmap(AppUtils.encodeBarcode(gotoUrl, BarcodeFormat.QR_CODE, 570, 570));
            llFullscreenGoto.setVisibility(View.VISIBLE);
            AppUtils.setViewMargins(llFullscreenContact, 285, 0, 0, 0);
        } catch (Exception e) {
            llGoto.setVisibility(View.INVISIBLE);
            imgGoto.setImageDrawable(null);
            imgGoto.setTag(null);
            imgFullscreenGoto.setTag(null);
            imgFullscreenGoto.setImageDrawable(null);
            llFullscreenGoto.setVisibility(View.GONE);
            AppUtils.setViewMargins(llFullscreenContact, 0, 0, 0, 0);
        }

        // The contact code works like the goto code. The menu key opens the full-screen codes only
        // while at least one of the two tags is set.
        try {
            String contact = playingChannel.getPropertyMap().get("adv_contact").getPropertyItemList().get(0).getValue();
            if (contact == null || contact.length() <= 0) {
                throw new Exception();
            }
            llContact.setVisibility(View.VISIBLE);
            imgContact.setImageBitmap(AppUtils.encodeBarcode(contact, BarcodeFormat.QR_CODE, 158, 158));
            imgContact.setTag(contact);
            imgFullscreenContact.setTag(contact);
            imgFullscreenContact.setImageBitmap(AppUtils.encodeBarcode(contact, BarcodeFormat.QR_CODE, 570, 570));
            llFullscreenContact.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            llContact.setVisibility(View.INVISIBLE);
            imgContact.setImageDrawable(null);
            imgFullscreenContact.setImageDrawable(null);
            imgContact.setTag(null);
            imgFullscreenContact.setTag(null);
            llFullscreenContact.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the info bar from playingChannel and epgList. A null channel clears every field and
     * skips the plan status.
     */
    private void updateChannelInfo() {
        if (playingChannel == null) {
            tvChannelNumber.setText("");
            tvChannelName.setText("");
            marqueeEpgName.setText("");
            tvEpgTime.setText("");
            pbProgress.setProgress(0);
            tvPlanStatus.setText("");
            return;
        }

        try {
            String num = playingChannel.getPropertyMap().get("channel_number").getPropertyItemList().get(0).getValue();
            tvChannelNumber.setText(num);
        } catch (Exception e) {
            tvChannelNumber.setText("");
        }

        tvChannelName.setText(playingChannel.getName());
        // The plan status is shown only when AppUtils.initialized is false. The expiry is the
        // latest of each plan's expire time and each scheduled plan's start moved forward by its
        // period, written as "years:months:days". For example, a period of "1:0:15" adds one year
        // and 15 days to the scheduled start.
        if (!AppUtils.initialized) {
            List<Plan> items = ContentAPI.parsePlans(new APIClient(activity).getUserPlanText());
            long expiredTime;
            if (items != null && items.size() > 0) {
                expiredTime = 0L;
                // latest of the expire times and the scheduled plans' end times
                for (Plan p : items) {
                    if (p.getExpireTime() > 0L && p.getExpireTime() > expiredTime) {
                        expiredTime = p.getExpireTime();
                    }

                    if (p.getScheduledApplyTime() > 0L) {
                        try {
                            String[] specs = p.getPlanSpec().getPeriod().split(":");
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(p.getScheduledApplyTime());
                            calendar.add(Calendar.YEAR, Integer.valueOf(specs[0]));
                            calendar.add(Calendar.MONTH, Integer.valueOf(specs[1]));
                            calendar.add(Calendar.DAY_OF_MONTH, Integer.valueOf(specs[2]));
                            if (calendar.getTimeInMillis() > expiredTime) {
                                expiredTime = calendar.getTimeInMillis();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                expiredTime = 0L;
            }

            if (expiredTime > 0L) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                Calendar nowCal = Calendar.getInstance();
                Calendar expiredCal = Calendar.getInstance();
                expiredCal.setTimeInMillis(expiredTime);
                // The remaining days are truncated by integer division, so 36 hours left shows 1
                // day, and a past expiry gives a negative count.
                int day = (int) ((expiredTime - nowCal.getTimeInMillis()) / 86400000L);
                tvPlanStatus.setText("有效期至:" + sdf.format(expiredCal.getTime()) + "(+" + day + "天)");
            } else {
                tvPlanStatus.setText("");
            }
        }

        // The progress bar spans the program airing now in milliseconds. A one-hour program sets a
        // max of 3,600,000, and 15 minutes in sets the progress to 900,000. When no program airs
        // now, the fields keep their previous text.
        if (epgList != null && epgList.size() > 0) {
            pbProgress.setProgress(0);
            long now = System.currentTimeMillis();
            for (EpgEntry ep : epgList) {
                if (now >= ep.getStartTime() && now < ep.getEndTime()) {
                    pbProgress.setMax((int) (ep.getEndTime() - ep.getStartTime()));
                    pbProgress.setProgress((int) (now - ep.getStartTime()));
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    tvEpgTime.setText(String.format("%1$s-%2$s", sdf.format(ep.getStartTime()), sdf.format(ep.getEndTime())));
                    marqueeEpgName.setText(ep.getTitle());
                    marqueeEpgName.start();
                    break;
                }
            }
        } else {
            marqueeEpgName.setText("");
            tvEpgTime.setText("");
            pbProgress.setProgress(0);
        }

        // Updating the channel info also closes the full-screen QR view.
        if (viewFullscreenQrcode.isShown()) {
            viewFullscreenQrcode.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the guide panel in place of the category column and clears what the no-guide view
     * showed before. The header shows the current date, weekday and time.
     */
    private void showEpgPanel() {
        if (mainLayout.isShown()) {
            mainLayout.setVisibility(View.GONE);
            imgArrow.setImageResource(R.drawable.btn_arrow_left_selector);
        }

        imgEpgMore.setVisibility(View.GONE);
        imgNoEpg.setVisibility(View.GONE);
        tvNoEpg.setText("");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd EEEE HH:mm");
        tvEpgDate.setText(sdf.format(System.currentTimeMillis()));
        epgLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The no-guide view uses AppUtils.noEpgContent: its image when there is one, and its
     * description text otherwise. When that content is null, a built-in drawable is shown.
     */
    private void showNoEpgInfo() {
        Content noEpgContent = AppUtils.noEpgContent;
        if (noEpgContent != null) {
            if (noEpgContent.getImageURL() != null && noEpgContent.getImageURL().length() > 0) {
                Log.e("MainActivity", "showNoEpgInfo content image");
                imgNoEpg.setVisibility(View.VISIBLE);
                tvNoEpg.setVisibility(View.GONE);
                Picasso.with(activity).load(AppUtils.encodeUrl(noEpgContent.getImageURL())).into(imgNoEpg);
            } else {
                Log.e("MainActivity", "showNoEpgInfo content text");
                imgNoEpg.setImageDrawable(null);
                imgNoEpg.setVisibility(View.GONE);
                tvNoEpg.setVisibility(View.VISIBLE);
                tvNoEpg.setText(noEpgContent.getDescription());
            }
        } else {
            Log.e("MainActivity", "showNoEpgInfo default");
            imgNoEpg.setVisibility(View.VISIBLE);
            imgNoEpg.setImageResource(R.drawable.a18);
            tvNoEpg.setVisibility(View.GONE);
        }
    }

    /**
     * Closing the guide brings back the "more" arrow that opens it.
     */
    private void hideEpgPanel() {
        epgLayout.setVisibility(View.GONE);
        imgEpgMore.setVisibility(View.VISIBLE);
    }

    private void hideChannelInfo() {
        llChannelInfoView.setVisibility(View.GONE);
        marqueeEpgName.stop();
    }

    /**
     * Chooses the first channel to play at start. A switchChannel extra is tried first, by name.
     * Then come the category, sub category and channel guids that confirmExit saved. Without saved
     * guids, the category whose name equals the literal below is used, or the first category.
     */
    private void restoreLastChannel() {
        String switchChannel = null;
        String lastMain =
                AppUtils.getPreference("lastwatch_main_category", null);
        String lastSub =
                AppUtils.getPreference("lastwatch_sub_category", null);
        String lastChannel =
                AppUtils.getPreference("new_lastwatchchannelid", null);
        if (this.getIntent() != null && this.getIntent().getStringExtra("switchChannel") != null) {
            switchChannel = this.getIntent().getStringExtra("switchChannel");
        }

        Content c;
        int i;
        if (switchChannel != null && switchChannel.length() > 0) {
            c = findChannelByName(switchChannel, allChannels);
            if (c != null) {
                Log.e("dana", "restoreLastChannel content :" + c.getName());
                playChannel(c);
                return;
            }

            // An unknown switch name shows a long toast and falls through to the saved or default
            // channel.
            Log.e("dana", "restoreLastChannel == null");
            Toast.makeText(activity, "無" + switchChannel + "頻道", Toast.LENGTH_LONG).show();
        }

        if (lastMain != null && lastSub != null && lastChannel != null) {
            for (i = 0; i < categories.size(); ++i) {
                c = categories.get(i);
                if (c.getGuid().equals(lastMain)) {
                    selectedCategory = c;
                    lastCategory = c;
                    categoryIndex = i;
                    break;
                }

                if (selectedCategory == null) {
                    selectedCategory = categories.get(0);
                    lastCategory = categories.get(0);
                    categoryIndex = 0;
                }
            }

            categoryChannels = categoryChannelMap.get(selectedCategory.getPropertyMap().get("matchCode").getPropertyItemList().get(0).getValue());
            if (categoryChannels != null && categoryChannels.size() > 0) {
                for (i = 0; i < categoryChannels.size(); ++i) {
                    c = categoryChannels.get(i);
                    if (c.getGuid().equals(lastSub)) {
                        selectedSubCategory = c;
                        lastSubCategory = c;
                        subIndex = i;
                        break;
                    }
                }

                if (selectedSubCategory == null) {
                    selectedSubCategory = categoryChannels.get(0);
                    lastSubCategory = categoryChannels.get(0);
                    subIndex = 0;
                }
            }

            // When a saved guid is not found, the first sub category or the first channel of the
            // group is used instead.
            tvMain2Title.setText(selectedCategory.getName());
            subChannels = channelsByKey.get(selectedSubCategory.getPropertyMap().get("subMatchCode").getPropertyItemList().get(0).getValue());
            if (subChannels != null && subChannels.size() > 0) {
                for (i = 0; i < subChannels.size(); ++i) {
                    c = subChannels.get(i);
                    if (c.getGuid().equals(lastChannel)) {
                        playingChannel = c;
                        currentChannel = c;
                        channelIndex = i;
                        break;
                    }
                }

                if (playingChannel == null) {
                    playingChannel = subChannels.get(0);
                    currentChannel = subChannels.get(0);
                    channelIndex = 0;
                }
            }
        } else {
            // The default path needs a non-empty sub category list and a non-empty channel group,
            // because it reads index 0 of both.
            for (i = 0; i < categories.size(); ++i) {
                c = categories.get(i);
                if (c.getName().equals("頻道")) {
                    selectedCategory = c;
                    lastCategory = c;
                    categoryIndex = i;
                    break;
                }
            }

            if (selectedCategory == null) {
                selectedCategory = categories.get(0);
                lastCategory = categories.get(0);
                categoryIndex = 0;
            }

            categoryChannels = categoryChannelMap.get(selectedCategory.getPropertyMap().get("matchCode").getPropertyItemList().get(0).getValue());
            selectedSubCategory = categoryChannels.get(0);
            lastSubCategory = categoryChannels.get(0);
            subIndex = 0;
            tvMain2Title.setText(selectedCategory.getName());
            subChannels = channelsByKey.get(selectedSubCategory.getPropertyMap().get("subMatchCode").getPropertyItemList().get(0).getValue());
            channelIndex = 0;
            playingChannel = subChannels.get(0);
            currentChannel = subChannels.get(0);
        }

        // The ending matches playChannel's: mark the category, fill the columns, load the channel
        // unless its sub category is adult, and show the info bar after 500 ms.
        categoryAdapter.setSelectedContent(selectedCategory);
        categoryAdapter.notifyDataSetChanged();
        subCategoryAdapter.setContents(categoryChannels);
        showSubChannels(true);
        try {
            String adult =
                    selectedSubCategory.getPropertyMap().get("isAdult").getPropertyItemList().get(0).getValue();
            if (adult == null || !adult.equalsIgnoreCase("true")) {
                loadChannel(playingChannel);
            }
        } catch (Exception e) {
            loadChannel(playingChannel);
        }

        messageHandler.removeMessages(1003);
        messageHandler.sendEmptyMessageDelayed(1003, 500L);
    }

    /**
     * Stops whatever is playing, including TVCore, before starting the item. An item whose type is
     * none of "tvbus", "http" or "rtmp" leaves nothing playing.
     */
    private void playItem(ContentItem item) {
        currentItem = item;
        releasePlayer();
        tvCore.stop();
        // A tvbus item resets the timing statistics and hands its URL to TVCore. Setting
        // lastCheckNanos to Long.MAX_VALUE keeps checkPlayerStatus from restarting anything until
        // restartPlayer sets a real threshold. Playback itself begins when TVCore's onPrepared
        // leads to restartPlayer.
        if (item.getType().equalsIgnoreCase("tvbus")) {
            Log.e("MainActivity", "creatPlayerAndPlay tvbus:" + item.getUrl());
            seekPos = 0;
            prepareCount = 0L;
            lastCheckNanos = Long.MAX_VALUE;
            playStartMs = System.currentTimeMillis();
            startMs = 0L;
            peerCount = 0L;
            httpPrepareMs = 0L;
            hlsPrepareMs = 0L;
            firstInfoMs = 0L;
            tvCore.start(currentItem.getUrl());
        } else if (item.getType().equalsIgnoreCase("http")) {
            startPlayer(currentItem.getUrl());
        } else if (item.getType().equalsIgnoreCase("rtmp")) {
            seekPos = 0;
            startPlayer(currentItem.getUrl());
        }
    }

    private void releasePlayer() {
        Log.e("dana", "releasePlayer");
        if (videoView != null) {
            videoView.stopPlayback();
        }

        if (ijkVideoView != null) {
            ijkVideoView.stopPlayback();
        }
    }

    /**
     * The SWITCH_PLAYER_NUMBER preference picks the player: "0", the default, uses VideoView and
     * "1" uses IjkVideoView. The unused view is hidden, and any other value starts nothing.
     * playerType records the choice for saveCurrentData and isPlayerPlaying.
     */
    private void startPlayer(String url) {
        String switchPlayerNumber = AppUtils.getPreference("SWITCH_PLAYER_NUMBER", "0");
        if ("0".equals(switchPlayerNumber)) {
            playerType = PlayerType.VIDEOVIEW;
            ijkVideoView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnPreparedListener(videoPreparedListener);
            videoView.setOnCompletionListener(videoCompletionListener);
            videoView.setOnInfoListener(videoInfoListener);
            videoView.setOnErrorListener(videoErrorListener);
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        } else if ("1".equals(switchPlayerNumber)) {
            playerType = PlayerType.IJKVIDEOVIEW;
            ijkVideoView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            ijkVideoView.setOnPreparedListener(ijkPreparedListener);
            ijkVideoView.setOnCompletionListener(ijkCompletionListener);
            ijkVideoView.setOnInfoListener(ijkInfoListener);
            ijkVideoView.setOnErrorListener(ijkErrorListener);
            ijkVideoView.setVideoURI(Uri.parse(url));
            ijkVideoView.start();
        }
    }

    /**
     * Switches playback to the given channel. It does nothing while paused or when the channel is
     * null. Otherwise it updates the state and the screen at once, and starts the detail task that
     * ends in playItem.
     */
    private void loadChannel(Content c) {
        if (playerPaused) {
            return;
        }

        if (c == null) {
            return;
        }

        Log.e("dana", "getContentDetail :" + c.getName());
        playingChannel = c;
        currentChannel = c;

        // channelIndex is updated only when the channel is in the playing sub category's group. A
        // missing subMatchCode or group is ignored.
        try {
            String groupId =
                    lastSubCategory.getPropertyMap().get("subMatchCode").getPropertyItemList().get(0).getValue();
            List<Content> group = channelsByKey.get(groupId);
            int index = indexOfChannel(currentChannel, group);
            if (index != -1) {
                channelIndex = index;
                channelAdapter.setFocusedPosition(channelIndex);
            }
        } catch (Exception ignored) {
        }

        // Clearing the old guide makes the info bar show no program until the channel EPG task
        // returns.
        epgList = null;

        // A channel's img_mask image covers the video until the prepared listener hides it.
        // Without one, the mask is hidden at once.
        try {
            Content.Property.PropertyItem item = c.getPropertyMap().get("img_mask").getPropertyItemList().get(0);
            String mask = item.getValue();
            if (mask != null && mask.length() > 0) {
                imgPlayerMask.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(AppUtils.encodeUrl(mask)).into(imgPlayerMask);
            } else {
                imgPlayerMask.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            imgPlayerMask.setVisibility(View.GONE);
        }

        updateChannelInfo();
        startChannelEpgTask(c);

        try {
            String isShoppingMode =
                    lastSubCategory.getPropertyMap().get("isShoppingMode").getPropertyItemList().get(0).getValue();
            if (isShoppingMode != null && isShoppingMode.equalsIgnoreCase("true")) {
                shoppingMode = true;
            } else {
                shoppingMode = false;
            }
        } catch (Exception ignored) {
            shoppingMode = false;
        }

        // Resets the shopping prompt and puts back the QR click listeners that showShoppingPrompt
        // removed. updateEpgInfo may show the prompt again once the guide arrives.
        imgContactYet.setVisibility(View.GONE);
        imgGotoYet.setVisibility(View.GONE);
        shoppingPromptShown = false;
        imgGoto.setOnClickListener(channelClickListener);
        imgContact.setOnClickListener(channelClickListener);
        // A detail task still running for an earlier channel is cancelled before the new one
        // starts.
        if (detailTask != null) {
            detailTask.cancel(true);
        }

        detailTask = new CallbackAsyncTask(detailCallback);
        detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, c);
    }

    /**
     * Starts the info-bar guide search for the channel's number. A channel without channel_number
     * throws before the old task is cancelled, so no new search starts.
     */
    private void startChannelEpgTask(Content c) {
        try {
            Content.Property.PropertyItem item =
                    c.getPropertyMap().get("channel_number").getPropertyItemList().get(0);
            String channelNumber = item.getValue();
            if (channelEpgTask != null) {
                channelEpgTask.cancel(true);
            }

            channelEpgTask = new CallbackAsyncTask(channelEpgCallback);
            channelEpgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelNumber);
        } catch (Exception ignored) {
        }
    }

    /**
     * The guide panel is emptied and shown before the search, so it never shows another channel's
     * programs while loading. Without a channel number, the panel stays empty.
     */
    private void loadChannelEpg(Content c) {
        epgAdapter.setPrograms(null);
        epgAdapter.notifyDataSetChanged();
        showEpgPanel();
        try {
            Content.Property.PropertyItem item =
                    c.getPropertyMap().get("channel_number").getPropertyItemList().get(0);
            String channelNumber = item.getValue();
            if (epgTask != null) {
                epgTask.cancel(true);
            }

            epgTask = new CallbackAsyncTask(epgCallback);
            epgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, c, channelNumber);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the playing channel's programs and refreshes the info bar. In shopping mode, an empty
     * list, or a list with nothing airing now, shows the shopping prompt. A null list shows
     * nothing extra.
     */
    private void updateEpgInfo(List<EpgEntry> epgs, Content cc) {
        epgList = epgs;
        updateChannelInfo();
        if (shoppingMode && epgList != null) {
            if (epgList.size() > 0) {
                boolean in = false;
                long now = System.currentTimeMillis();
                for (EpgEntry ep : epgList) {
                    if (now >= ep.getStartTime() && now < ep.getEndTime()) {
                        in = true;
                    }
                }

                if (!in) {
                    showShoppingPrompt();
                }
            } else {
                showShoppingPrompt();
            }
        }
    }

    /**
     * The adapter is told whether the guide belongs to the current channel, by comparing
     * channel_number values, so it can mark the live program. A null or empty list shows the
     * no-guide view instead.
     */
    private void showEpgList(List<EpgEntry> epgs, Content cc) {
        if (epgs != null && epgs.size() > 0) {
            try {
                Content.Property.PropertyItem item =
                        cc.getPropertyMap().get("channel_number").getPropertyItemList().get(0);
                String channelNumber = item.getValue();
                Content.Property.PropertyItem item2 = currentChannel.getPropertyMap().get("channel_number").getPropertyItemList().get(0);
                String pChannelNumber = item2.getValue();
                if (channelNumber != null && pChannelNumber != null && channelNumber.equalsIgnoreCase(pChannelNumber)) {
                    epgAdapter.setLive(true);
                } else {
                    epgAdapter.setLive(false);
                }
            } catch (Exception e) {
                epgAdapter.setLive(false);
            }

            epgAdapter.setPrograms(epgs);
            epgAdapter.notifyDataSetChanged();
        } else {
            showNoEpgInfo();
        }
    }

    /**
     * Shows the two prompt images over the QR codes and removes their click listeners, so the
     * codes cannot be opened until loadChannel resets them.
     */
    private void showShoppingPrompt() {
        shoppingPromptShown = true;
        imgGotoYet.setVisibility(View.VISIBLE);
        imgContactYet.setVisibility(View.VISIBLE);
        imgGoto.setOnClickListener(null);
        imgContact.setOnClickListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MainActivity", "onKeyDown event: " + event.toString());

        // Back and Escape close the top layer first: the full-screen codes, then the browser, then
        // the info bar. With nothing open, they ask to exit. While the adult dialog is open, the
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            if (adultDialog != null && adultDialog.isShowing()) {
                return super.onKeyDown(keyCode, event);
            }

            if (viewFullscreenQrcode.isShown()) {
                viewFullscreenQrcode.setVisibility(View.GONE);
            } else if (channelViewLayout.isShown()) {
                hideChannelList();
                messageHandler.removeMessages(1000);
            } else if (llChannelInfoView.isShown()) {
                hideChannelInfo();
                messageHandler.removeMessages(1001);
            } else {
                confirmExit();
            }
            return true;
        }

        boolean canShow;
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                canShow = true;
                break;
            default:
                canShow = false;
                break;
        }
        // Each digit is appended and shown. Three or more digits switch at once, and fewer switch
        // 3,000 ms after the last digit. For example, 1 then 2 plays channel 12 three seconds
        // later, and 1, 2, 5 plays 125 right away.
        if (canShow) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    channelInput.append("0");
                    channelInputView.setText(channelInput.toString());
                    break;
                case KeyEvent.KEYCODE_1:
                    channelInput.append("1");
                    channelInputView.setText(channelInput.toString());
                    break;
                case KeyEvent.KEYCODE_2:
                    channelInput.append("2");
                    channelInputView.setText(channelInput.toString());
                    break;
                case KeyEvent.KEYCODE_3:
                    channelInput.append("3");
                    channelInputView.setText(channelInput.toString());
                    break;
                case KeyEvent.KEYCODE_4:
                    channelInput.append("4");
                    channelInputView.setText(channelInput.toString());
                    break;
                case KeyEvent.KEYCODE_5:
                    channelInput.append("5");
                    channelInputView.setText(channelInput.toString());
                    break;
                case KeyEvent.KEYCODE_6:
                    channelInput.append("6");
                    channelInputView.setText(channelInput.toString());
                    break;
                case KeyEvent.KEYCODE_7:
                    channelInput.append("7");
                    channelInputView.setText(channelInput.toString());
                    break;
                case KeyEvent.KEYCODE_8:
                    channelInput.append("8");
                    channelInputView.setText(channelInput.toString());
                    break;
                case KeyEvent.KEYCODE_9:
                    channelInput.append("9");
                    channelInputView.setText(channelInput.toString());
                    break;
                default:
                    break;
            }
            channelInputView.setVisibility(View.VISIBLE);
            // three digits switch at once, fewer digits after a pause
            if (channelInput.length() >= 3) {
                messageHandler.removeMessages(1006);
                messageHandler.sendEmptyMessage(1006);
            } else {
                messageHandler.removeMessages(1006);
                messageHandler.sendEmptyMessageDelayed(1006, 3000L);
            }

            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // With the browser hidden, up goes to the previous channel after an 80 ms sleep on
                // the UI thread. With the browser open, the key only restarts the idle timer and
                // goes on to the default handling.
                if (!channelViewLayout.isShown()) {
                    try {
                        Thread.sleep(80L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    previousChannel();
                    return true;
                }

                messageHandler.removeMessages(1000);
                messageHandler.sendEmptyMessageDelayed(1000, 8000L);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!channelViewLayout.isShown()) {
                    try {
                        Thread.sleep(80L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    nextChannel();
                    return true;
                }

                if (subListView.isFocused() && channelAdapter != null) {
                    // wrap around from the last channel to the first one
                    if (subListView.getSelectedItemPosition() == channelAdapter.getCount() - 1) {
                        subListView.setSelection(0);
                    }
                    messageHandler.removeMessages(1000);
                    messageHandler.sendEmptyMessageDelayed(1000, 8000L);
                    return true;
                }

                messageHandler.removeMessages(1000);
                messageHandler.sendEmptyMessageDelayed(1000, 8000L);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            // With the browser hidden, right opens the options dialog. With it open, control falls
            // through to the menu case.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!channelViewLayout.isShown()) {
                    showOptionsDialog(playingChannel);
                    return true;
                }
                // with the channel list open the right key acts like the menu key
            case KeyEvent.KEYCODE_MENU:
                // The options dialog opens instead of the full-screen codes when the shopping
                // prompt is shown or when the channel has neither a goto nor a contact URL.
                if (shoppingPromptShown || imgFullscreenContact.getTag() == null && imgFullscreenGoto.getTag() == null) {
                    showOptionsDialog(playingChannel);
                    return true;
                }
                viewFullscreenQrcode.setVisibility(View.VISIBLE);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (!channelViewLayout.isShown()) {
                    showChannelList();
                    return true;
                }
                break;
            // Media next and previous zap whether or not the browser is open.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                nextChannel();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                previousChannel();
                return true;
            case KeyEvent.KEYCODE_CHANNEL_UP:
                if (!channelViewLayout.isShown()) {
                    try {
                        Thread.sleep(80L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    previousChannel();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if (!channelViewLayout.isShown()) {
                    try {
                        Thread.sleep(80L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    nextChannel();
                    return true;
                }
                break;
            default:
                break;
        }

        // Keys not consumed above restart the 8,000 ms idle timer before the default handling.
        messageHandler.removeMessages(1000);
        messageHandler.sendEmptyMessageDelayed(1000, 8000L);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the options dialog only when none is showing, so repeated keys do not stack dialogs.
     */
    private void showOptionsDialog(Content c) {
        if (optionsDialog == null || !optionsDialog.isShowing()) {
            optionsDialog = new ChannelOptionDialog(activity, c, optionsClickListener);
            optionsDialog.show();
        }
    }

    /**
     * Zaps within the playing sub category's group and wraps from the first channel to the last.
     * With 5 channels, index 0 goes to 4. A current channel not in the group goes to index 0, and
     * a missing group or code is only printed.
     */
    private void previousChannel() {
        try {
            String groupId =
                    lastSubCategory.getPropertyMap().get("subMatchCode").getPropertyItemList().get(0).getValue();
            List<Content> group = channelsByKey.get(groupId);
            int index = indexOfChannel(currentChannel, group);
            if (index != -1) {
                if (index == 0) {
                    index = group.size() - 1;
                } else {
                    --index;
                }
            } else {
                index = 0;
            }

            Content c = group.get(index);
            // Positions are saved against the channel being left before loadChannel replaces it.
            // The info bar then shows for 8,000 ms.
            saveCurrentData();
            loadChannel(c);
            showChannelInfo();
            messageHandler.removeMessages(1001);
            messageHandler.sendEmptyMessageDelayed(1001, 8000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zaps forward in the same group. Index 4 of 5 wraps to 0, and a current channel not in the
     * group goes to index 0.
     */
    private void nextChannel() {
        try {
            String groupId =
                    lastSubCategory.getPropertyMap().get("subMatchCode").getPropertyItemList().get(0).getValue();
            List<Content> group = channelsByKey.get(groupId);
            int index = indexOfChannel(currentChannel, group);
            if (index != -1 && index != group.size() - 1) {
                ++index;
            } else {
                index = 0;
            }

            Content c = group.get(index);
            saveCurrentData();
            loadChannel(c);
            showChannelInfo();
            messageHandler.removeMessages(1001);
            messageHandler.sendEmptyMessageDelayed(1001, 8000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before leaving. Yes saves the last watched guids, the item index and the position, then
     * finishes and ends the process. No only closes the dialog.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.isleave);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The last watched guids are stored unless the playing sub category is adult. A
                // missing isAdult property counts as not adult. All three values must be non-null.
                if (lastCategory != null && lastSubCategory != null && currentChannel != null) {
                    try {
                        String adult =
                                lastSubCategory.getPropertyMap().get("isAdult").getPropertyItemList().get(0).getValue();
                        if (adult == null || !adult.equalsIgnoreCase("true")) {
                            AppUtils.putPreference("lastwatch_main_category", lastCategory.getGuid());
                            AppUtils.putPreference("lastwatch_sub_category", lastSubCategory.getGuid());
                            AppUtils.putPreference("new_lastwatchchannelid", currentChannel.getGuid());
                        }
                    } catch (Exception e) {
                        AppUtils.putPreference("lastwatch_main_category", lastCategory.getGuid());
                        AppUtils.putPreference("lastwatch_sub_category", lastSubCategory.getGuid());
                        AppUtils.putPreference("new_lastwatchchannelid", currentChannel.getGuid());
                    }
                }

                saveCurrentData();
                finish();
                dialog.dismiss();
                Process.killProcess(Process.myPid());
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Stores the item index and the playback position of currentItem for playingChannel. Only an
     * http item that is playing reports a real position. Other types and stopped players store 0,
     * so they restart from the beginning.
     */
    private void saveCurrentData() {
        if (currentItem == null) {
            return;
        }

        int pos = 0;
        if ("http".equalsIgnoreCase(currentItem.getType())) {
            switch (playerType) {
                case VIDEOVIEW:
                    if (videoView != null && videoView.isPlaying()) {
                        pos = videoView.getCurrentPosition();
                    }
                    break;
                case IJKVIDEOVIEW:
                    if (ijkVideoView != null && ijkVideoView.isPlaying()) {
                        pos = ijkVideoView.getCurrentPosition();
                    }
                    break;
                default:
                    break;
            }
        }

        if (HistoryDatabase.getInstance().hasContentPosition(playingChannel)) {
            Log.e("dana", "saveCurrentData update mCurrentContentItemPosition :" + itemIndex);
            HistoryDatabase.getInstance().updateContentPosition(playingChannel, itemIndex);
        } else {
            Log.e("dana", "saveCurrentData add mCurrentContentItemPosition :" + itemIndex);
            HistoryDatabase.getInstance().saveContentPosition(playingChannel, itemIndex);
        }

        if (HistoryDatabase.getInstance().hasItemPlayPosition(playingChannel, currentItem)) {
            Log.e("dana", "saveCurrentData update playerPosition :" + pos);
            HistoryDatabase.getInstance().updateItemPlayPosition(playingChannel, currentItem,
                    pos);
        } else {
            Log.e("dana", "saveCurrentData add playerPosition :" + pos);
            HistoryDatabase.getInstance().saveItemPlayPosition(playingChannel, currentItem,
                    pos);
        }
    }

    /**
     * Tells the remote control service, by broadcast, which package and class show live TV. After
     * a pause, it restarts TVService and reloads the current channel.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("dana", "onResume");
        this.getWindow().getDecorView().setSystemUiVisibility(4615);
        AppUtils.refreshing = false;
        Intent intent = new Intent("com.box.remotecontrolservice.livechannelpackagename");
        intent.putExtra("packagename", this.getPackageName());
        intent.putExtra("classname", this.getClass().getName());
        this.sendBroadcast(intent);
        if (resumeRequired) {
            this.startService(new Intent(this, TVService.class));
            resumeRequired = false;
            loadChannel(currentChannel);
        }
    }

    /**
     * Clears the live TV registration with empty extras, marks that a reload is needed on resume,
     * stops TVCore and releases the players.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("dana", "onPause");
        Intent intent = new Intent("com.box.remotecontrolservice.livechannelpackagename");
        intent.putExtra("packagename", "");
        intent.putExtra("classname", "");
        this.sendBroadcast(intent);
        this.resumeRequired = true;
        if (tvCore != null)
            tvCore.stop();
        this.releasePlayerOnUi();
    }

    /**
     * Sets the flag that makes broadcasts, new intents and message 1007 hold back while the
     * activity is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.refreshing = true;
        Log.e("dana", "Main onStop");
    }

    /**
     * Undoes onCreate's registration, stops playback and TVService, and drops pending hide,
     * countdown and guide messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(playerReceiver);
        releasePlayer();
        this.stopService(new Intent(this, TVService.class));
        messageHandler.removeMessages(1000);
        messageHandler.removeMessages(1001);
        messageHandler.removeMessages(1002);
        messageHandler.removeMessages(1004);
        messageHandler.removeMessages(1005);
    }

    /**
     * Runs on the worker thread started in onCreate. It configures the shared TVCore instance,
     * routes its callbacks into handleTvEvent and then starts TVService. A failure to build the
     * credentials is only printed, and TVCore starts without them.
     */
    private void initTVCore() {
        Log.i("MainActivity", "startTVBusService");
        tvCore = TVCore.getInstance();
        tvCore.setAuthUrl("https://auth.example/v10/auth");

        try {
            StringBean apiConfig = AppUtils.buildApiConfig();
            AuthClient authClient = new AuthClient(this.activity, apiConfig.getFirst(), apiConfig.getSecond(), apiConfig.getThird(), apiConfig.getFourth());
            tvCore.setUsername(authClient.getUsername());
            tvCore.setPassword(authClient.getAccessToken().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        assert tvCore != null;

        tvCore.setTVListener(new TVListener() {
            @Override
            public void onInited(String s) {
                MainActivity.this.handleTvEvent("onInited", s);
                Log.i("MainActivity", "TVCore is inited ... " + s);
            }

            @Override
            public void onStart(String s) {
                MainActivity.this.handleTvEvent("onStart", s);
                Log.i("MainActivity", "TVCore onStart ... " + s);
            }

            // Playback of a tvbus item begins here: when handleTvEvent has chosen a URL,
            // restartPlayer starts the player with it.
            @Override
            public void onPrepared(String s) {
                if (MainActivity.this.handleTvEvent("onPrepared", s)) {
                    MainActivity.this.restartPlayer();
                }

                Log.i("MainActivity", "TVCore onPrepared ... " + s);
            }

            // Each info event refreshes the network statistics and then lets checkPlayerStatus
            // restart a player that has stalled.
            @Override
            public void onInfo(String s) {
                MainActivity.this.handleTvEvent("onInfo", s);
                Log.i("MainActivity", "TVCore onInfo ... " + s);
                MainActivity.this.checkPlayerStatus();
            }

            @Override
            public void onStop(String s) {
                MainActivity.this.handleTvEvent("onStop", s);
                Log.i("MainActivity", "TVCore onStop ... " + s);
            }

            @Override
            public void onQuit(String s) {
                Log.i("MainActivity", "TVCore onQuit ... " + s);
            }
        });
        this.startService(new Intent(this, TVService.class));
    }

    /**
     * Parses the JSON text of a TVCore callback, records its values and returns whether the caller
     * should act. Text that is not JSON returns false.
     */
    private boolean handleTvEvent(String cb, String event) {
        JSONObject json;
        try {
            json = new JSONObject(event);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        if (json == null) {
            return false;
        }
        switch (cb) {
            case "onInited":
                tvCoreState = json.optInt("tvcore", 1);
                return tvCoreState != 1;
            case "onStart":
                mkCache = json.optString("mkcache", "");
                startMs = System.currentTimeMillis() - MainActivity.playStartMs;
                peerCount = json.optInt("peers", -1);
                return true;
            // The http URL is taken only when useHttp is set, and the hls URL only when it is not.
            // The matching prepare time is recorded either way, and false means no URL was chosen,
            // so nothing restarts.
            case "onPrepared":
                if (json.optString("http", null) != null) {
                    httpPrepareMs = System.currentTimeMillis() - MainActivity.playStartMs;
                    if (useHttp) {
                        playUrl = json.optString("http", null);
                        return true;
                    }
                }

                if (json.optString("hls", null) != null) {
                    hlsPrepareMs = System.currentTimeMillis() - MainActivity.playStartMs;
                    if (!useHttp) {
                        playUrl = json.optString("hls", null);
                        return true;
                    }
                }
                return false;
            // Stores the buffer level, the transfer rates and totals, and the hls connection
            // count, then checks whether the slow-network toast should show.
            case "onInfo":
                this.bufferSize = json.optInt("buffer", 0);
                this.downloadRate = json.optInt("download_rate", 0);
                this.uploadRate = json.optInt("upload_rate", 0);
                this.downloadTotal = json.optInt("download_total", 0);
                this.uploadTotal = json.optInt("upload_total", 0);
                this.hlsConnCount = json.optInt("hls_last_conn", 0);
                String xspeed = String.format("%.2f Mb", this.downloadRate * 8.0D / 1024.0D / 1024.0D);
                this.showSlowToast();
                return true;
            case "onStop":
                stopErrno = json.optInt("errno", 1);
                return stopErrno != 1;
            case "onQut":
                return true;
            default:
                return false;
        }
    }

    /**
     * Decides on the UI thread whether to warn about a slow network. The check needs a buffer
     * below 30, more than 8,000 ms since playStartMs, and downloadRate × 8 / 1024 below 20. For
     * example, a rate of 2,000 gives 15.6 and passes that test. The toast shows once, and message
     * 1008 allows it again after 300,000 ms.
     */
    private void showSlowToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String xspeed = String.format("%.2f Mb", downloadRate * 8.0D / 1024.0D / 1024.0D);
                String xspeed2 = String.format("%.2f Mb", uploadRate * 8.0D / 1024.0D / 1024.0D);
                long used = new Date().getTime() - MainActivity.playStartMs;
                long minute = used / 60000L % 60L;
                long hour = used / 3600000L % 24L;
                long day = used / 86400000L;
                long second = used / 1000L % 60L;
                // low buffer and under 20 kbit/s after the first 8 seconds
                if (bufferSize < 30 && used > 8000L
                        && downloadRate * 8.0D / 1024.0D < 20.0D) {
                    Log.e("dana", "slow mDlRate:" + downloadRate);
                    if (slowToastShown) {
                        Log.e("dana", "slow show but isdisplayed");
                    } else {
                        Log.e("dana", "slow show");
                        slowToastShown = true;
                        Toast toast = new Toast(activity);
                        View view = LayoutInflater.from(activity).inflate(R.layout.view_slow_toast, null);
                        AppUtils.setViewSize((ImageView) view.findViewById(R.id.img), 951, 120);
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.show();
                        messageHandler.sendEmptyMessageDelayed(1008, 300000L);
                    }
                }
            }
        });
    }

    /**
     * Releases both players on the UI thread, so TVCore callbacks on other threads can call it.
     */
    private void releasePlayerOnUi() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releasePlayer();
            }
        });
    }

    /**
     * Starts the player with playUrl on the UI thread and counts the attempt. checkPlayerStatus is
     * then held off for 10 seconds, 10,000,000,000 ns, so a stream that is still starting is not
     * restarted.
     */
    private void restartPlayer() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long used = System.currentTimeMillis() - MainActivity.playStartMs;
                String stime = used / 1000L + "\"" + used % 1000L;
                ++MainActivity.prepareCount;
                lastCheckNanos = System.nanoTime() + 10000000000L;
                Log.i("MainActivity", "MediaPlayer setVideoURI: " + Uri.parse(playUrl));
                releasePlayer();
                startPlayer(playUrl);
            }
        });
    }

    /**
     * Runs on each TVCore info event. More than 20 hls connections with a buffer above 50 releases
     * the player. Once the grace threshold has passed, a player that is not playing is restarted
     * with playUrl.
     */
    private void checkPlayerStatus() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hlsConnCount > 20 && bufferSize > 50) {
                    Log.i("MainActivity", "player is going to restart");
                    releasePlayerOnUi();
                }

                if (System.nanoTime() > lastCheckNanos) {
                    boolean playing = isPlayerPlaying();
                    Log.i("MainActivity", "MPlayerChecker is running - isPlaying:" + playing + " " + prepareCount + " mTmPlayerConn:" + hlsConnCount);
                    if (!playing) {
                        restartPlayer();
                    }
                }
            }
        });
    }

    /**
     * Reports the state of the player chosen by startPlayer, and false for any other playerType
     * value.
     */
    private boolean isPlayerPlaying() {
        switch (playerType) {
            case VIDEOVIEW:
                return videoView.isPlaying();
            case IJKVIDEOVIEW:
                return ijkVideoView.isPlaying();
            default:
                return false;
        }
    }

    /**
     * Touches go to the gesture detector created in onCreate, and every touch is reported as
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("dana", "onTouchEvent");
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void initEmptyHook() {
    }

    /**
     * Vertical swipes zap when they cover more than 100 px at over 200 px/s.
     */
    private class ChannelGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final int swipeDistance;
        private final int swipeVelocity;

        private ChannelGestureListener() {
            swipeDistance = 100;
            swipeVelocity = 200;
        }

        /**
         * Compares the vertical distance with swipeDistance. A finger moving from y 600 to y 450
         * covers 150 upward and goes to the previous channel, and the same distance downward goes
         * to the next one. Horizontal swipes do nothing.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Log.e("dana", "onFling");
            if (e1.getY() - e2.getY() > swipeDistance && Math.abs(velocityY) > swipeVelocity) {
                previousChannel();
                return true;
            }
            if (e2.getY() - e1.getY() > swipeDistance && Math.abs(velocityY) > swipeVelocity) {
                nextChannel();
                return true;
            }
            return false;
        }

        /**
         * A tap opens the browser. When it is already open, the tap keeps it open for another
         * 8,000 ms.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (channelViewLayout.isShown()) {
                messageHandler.removeMessages(1000);
                messageHandler.sendEmptyMessageDelayed(1000, 8000L);
            } else {
                showChannelList();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    }

    /**
     * Records which of the two video views startPlayer last used.
     */
    private enum PlayerType {
        VIDEOVIEW,
        IJKVIDEOVIEW
    }
}
