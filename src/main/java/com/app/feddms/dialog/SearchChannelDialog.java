/*
 * Shows a full-screen channel search with a text box, a voice button and a four-column grid of
 * matches. Typing and pressing Done, arriving with an initial keyword, or receiving a voice result
 * all run filterChannels. filterChannels filters the caller's content list by name and by the
 * child and adult flags, then hands the matches to SearchAdapter. A voice press connects to
 * RemoteControlConnection and arms voiceTimeoutHandler to unbind later. show and dismiss send
 * pause and resume broadcasts around the dialog. Tapping a result reports it to
 * OnChannelSelectedListener and closes the dialog.
 */
package com.app.feddms.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.feddms.R;
import com.app.feddms.RemoteControlConnection;
import com.app.feddms.async.DrawableUtils;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.Content;

import java.util.ArrayList;
import java.util.List;

public class SearchChannelDialog extends BaseDialog {

    private Context context;
    /**
     * The full list searched on every filter; when it is null, filtering does nothing.
     */
    private List<Content> contents;
    /**
     * A keyword placed in the box and searched at once in onCreate; when it is null, the box
     * starts empty.
     */
    private String initialKeyword;
    /**
     * Receives the tapped channel. When it is null, tapping a result does nothing, not even
     * closing the dialog.
     */
    private OnChannelSelectedListener listener;
    private EditText searchInput;
    private RecyclerView resultList;
    private SearchAdapter adapter;

    public SearchChannelDialog(Context context, String initialKeyword, List<Content> contents, OnChannelSelectedListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        this.context = context;
        this.contents = contents;
        this.initialKeyword = initialKeyword;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AlertDialog windows can carry these flags, which stop the EditText from getting focus
        // and the soft keyboard. They are cleared before the content is set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.dialog_search_channel);

        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchInput = (EditText) findViewById(R.id.ed_search);
        ImageView voiceBtn = (ImageView) findViewById(R.id.img_voice);
        resultList = (RecyclerView) findViewById(R.id.rv_search);

        // The box is 985 for the input plus 13 margin plus 155 for the voice button, which is
        // 1153, the width of searchLayout.
        AppUtils.setViewSize(searchLayout, 1153, 101);
        AppUtils.setViewSize(searchInput, 985, 101);
        AppUtils.setViewSize(voiceBtn, 155, 101);
        // 1372 equals four grid columns of 343, the item width set in ItemViewHolder.
        AppUtils.setViewSize(resultList, 1372, 679);

        AppUtils.setTextSize(searchInput, 40.0F);
        AppUtils.setViewMargins(searchLayout, 0, 300, 0, 20);
        AppUtils.setViewMargins(voiceBtn, 13, 0, 0, 0);

        AppUtils.setViewPadding(searchInput, 20, 0, 20, 0);

        // The two arrays pair by index: pressed and focused both use b15b, and the 0 entry uses
        // b15a.
        searchInput.setBackground(DrawableUtils.createStateListDrawable(
                new int[] {android.R.attr.state_pressed, android.R.attr.state_focused, 0},
                new Drawable[]{context.getResources().getDrawable(R.drawable.b15b), context.getResources().getDrawable(R.drawable.b15b),
                        context.getResources().getDrawable(R.drawable.b15a)}));

        voiceBtn.setBackground(DrawableUtils.createStateListDrawable(
                new int[] {android.R.attr.state_pressed, android.R.attr.state_focused, 0},
                new Drawable[]{context.getResources().getDrawable(R.drawable.b16b), context.getResources().getDrawable(R.drawable.b16b),
                        context.getResources().getDrawable(R.drawable.b16a)}));

        // The grid itself does not take focus, so D-pad focus lands on the focusable result
        // labels.
        resultList.setFocusable(false);
        resultList.setLayoutManager(new GridLayoutManager(context, 4));
        // Removing the animator stops notifyDataSetChanged from animating the whole grid on each
        // new search.
        resultList.setItemAnimator(null);
        adapter = new SearchAdapter();
        resultList.setAdapter(adapter);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action filters. Returning true consumes it, and other actions fall
                // through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    filterChannels();

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                    return true;
                }

                return false;
            }
        });

        voiceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is set on the shared connection on every press, before connect.
                RemoteControlConnection.getInstance(context).setListener(new RemoteControlConnection.RemoteControlListener() {

                    @Override
                    public void onResponseValue(final String value) {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                searchInput.setText(value);
                                filterChannels();
                            }

                        });
                    }

                    @Override
                    public void onResponseCode(int op) {
                    }

                });

                // Each press restarts the 15 s timeout, so the connection unbinds 15 s after the
                // latest press.
                RemoteControlConnection.getInstance(context).connect();
                // Stop listening for voice input after 15 seconds
                voiceTimeoutHandler.removeMessages(1000);
                voiceTimeoutHandler.sendEmptyMessageDelayed(1000, 15 * 1000);
            }

        });

        if(initialKeyword != null) {
            searchInput.setText(initialKeyword);
            // The cursor goes after the last character so typing continues the keyword.
            searchInput.setSelection(initialKeyword.length());
            filterChannels();

            // Hiding the keyboard is posted so it runs after the input view is attached and has a
            // window token.
            searchInput.post(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }

            });
        }
    }

    /**
     * Handles the delayed 1000 message by unbinding the remote control connection. It is created
     * at construction on the dialog's thread.
     */
    private Handler voiceTimeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1000) {
                removeMessages(1000);
                RemoteControlConnection.getInstance(context).unbind();
            }
        }

    };

    /**
     * Matching uses String.contains, so it is case-sensitive. An empty keyword matches every
     * channel.
     */
    private void filterChannels() {
        String keyword = searchInput.getText().toString();

        if(contents != null) {
            List<Content> filters = new ArrayList<Content>();
            for(Content content : contents) {
                if(content.getName().contains(keyword)) {
                    String isChild, isAdult;
                    try {
                        // A missing property or an empty item list gives null here. null counts as
                        // not flagged.
                        Content.Property property = content.getPropertyMap().get("isChild");
                        isChild = property.getPropertyItemList().get(0).getValue();
                    } catch (Exception e) {
                        isChild = null;
                    }
                    try {
                        Content.Property property = content.getPropertyMap().get("isAdult");
                        isAdult = property.getPropertyItemList().get(0).getValue();
                    } catch (Exception e) {
                        isAdult = null;
                    }
                    // Skip channels flagged as children's or adult content
                    if((isAdult == null || isAdult.equals("false")) && (isChild == null || isChild.equals("false"))) {
                        filters.add(content);
                    }
                }
            }
            // With no matches, a long toast appears and the grid keeps its previous results,
            // because the adapter is left untouched.
            if(filters.size() > 0) {
                adapter.setItems(filters);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(context, "查無頻道", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void show() {
        super.show();

        // Sent after the dialog is shown, to the action named in the intent.
        context.sendBroadcast(new Intent("tvpay.launcher.player.pause"));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels the pending voice timeout so it cannot unbind after the dialog is gone.
        // Unbinding still happens directly below.
        voiceTimeoutHandler.removeMessages(1000);
        context.sendBroadcast(new Intent("tvpay.launcher.player.resume"));

        RemoteControlConnection.getInstance(context).unbind();
    }

    public interface OnChannelSelectedListener {
        void onChannelSelected(Content content);
    }

    /**
     * Holds the current matches. The list is null until the first search with results, so the grid
     * starts empty.
     */
    public class SearchAdapter extends RecyclerView.Adapter {

        private List<Content> items;

        public void setItems(List<Content> items) {
            // The list is replaced by reference; callers notify the change themselves, as
            // filterChannels does.
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_search_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        public void bindItem(ItemViewHolder holder, int position) {
            final Content content = items.get(position);

            // A channel without channel_number shows as " Name", with a leading space.
            String channelNumber = "";
            try {
                Content.Property property = content.getPropertyMap().get("channel_number");
                channelNumber = property.getPropertyItemList().get(0).getValue();
            } catch (Exception e) {
            }
            holder.nameText.setText(channelNumber + " " + content.getName());
            holder.nameText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onChannelSelected(content);
                        // The selection is reported before dismiss, so the pause and resume
                        // broadcasts come after the callback.
                        dismiss();
                    }
                }

            });
        }

        @Override
        public int getItemCount() {
            if(items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                // Each 343 by 123 cell holds a 303 by 83 label, which leaves 40 of width and
                // height around the label.
                nameText.setTextColor(Color.WHITE);

                AppUtils.setViewSize(itemView, 343, 123);
                AppUtils.setViewSize(nameText, 303, 83);

                AppUtils.setTextSize(nameText, 40.0F);
                AppUtils.setViewPadding(nameText, 10, 0, 10, 0);

                nameText.setBackground(DrawableUtils.createStateListDrawable(
                        new int[] {android.R.attr.state_pressed, android.R.attr.state_focused, 0},
                        new Drawable[]{context.getResources().getDrawable(R.drawable.b17b), context.getResources().getDrawable(R.drawable.b17b),
                                context.getResources().getDrawable(R.drawable.b17a)}));

                // Labels take focus instead of the grid, so the focused state of the b17b
                // background shows which result is selected.
                nameText.setFocusable(true);
            }

        }

    }

}
