/*
 * Shows a menu of eight option rows for one channel. Each row is a layout holding an icon and a
 * label. onCreate sizes every row the same way, turns the favorite row grey and disabled when the
 * channel's isShoppingMode property reads "true", and titles that row from FavoriteDatabase. All
 * eight rows send clicks to one caller-supplied listener. Only the favorite and stream rows carry
 * the channel as their tag, so the listener can read the channel from those two views.
 */
package com.app.feddms.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.database.FavoriteDatabase;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.Content;

public class ChannelOptionDialog extends BaseDialog {
    /**
     * Used only to look up the favorite row's label strings.
     */
    private Context context;
    /**
     * One listener shared by all eight rows; it has to tell the rows apart by the view it
     * receives.
     */
    private View.OnClickListener clickListener;
    /**
     * The channel the options apply to; it is read for isShoppingMode and the favorite state, and
     * attached as a tag.
     */
    private Content channel;

    public ChannelOptionDialog(Context context, Content channel, View.OnClickListener clickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        this.context = context;
        this.channel = channel;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_channel_option);
        LinearLayout allLayout = (LinearLayout)this.findViewById(R.id.ll_option_all);
        LinearLayout favoriteLayout = (LinearLayout)this.findViewById(R.id.ll_option_favorite);
        ImageView favoriteImage = (ImageView)this.findViewById(R.id.img_option_favorite);
        TextView favoriteText = (TextView)this.findViewById(R.id.tv_option_favorite);
        LinearLayout streamLayout = (LinearLayout)this.findViewById(R.id.ll_option_stream);
        ImageView streamImage = (ImageView)this.findViewById(R.id.img_option_stream);
        TextView streamText = (TextView)this.findViewById(R.id.tv_option_stream);
        LinearLayout playerLayout = (LinearLayout)this.findViewById(R.id.ll_option_player);
        ImageView playerImage = (ImageView)this.findViewById(R.id.img_option_player);
        TextView playerText = (TextView)this.findViewById(R.id.tv_option_player);
        LinearLayout streadtestLayout = (LinearLayout)this.findViewById(R.id.ll_option_speedtest);
        ImageView streadtestImage = (ImageView)this.findViewById(R.id.img_option_speedtest);
        TextView streadtestText = (TextView)this.findViewById(R.id.tv_option_speedtest);
        LinearLayout buyvipLayout = (LinearLayout)this.findViewById(R.id.ll_option_buyvip);
        ImageView buyvipImage = (ImageView)this.findViewById(R.id.img_option_buyvip);
        TextView buyvipText = (TextView)this.findViewById(R.id.tv_option_buyvip);
        LinearLayout downloadLayout = (LinearLayout)this.findViewById(R.id.ll_option_download);
        ImageView downloadImage = (ImageView)this.findViewById(R.id.img_option_download);
        TextView downloadText = (TextView)this.findViewById(R.id.tv_option_download);
        LinearLayout deviceinfoLayout = (LinearLayout)this.findViewById(R.id.ll_option_deviceinfo);
        ImageView deviceinfoImage = (ImageView)this.findViewById(R.id.img_option_deviceinfo);
        TextView deviceinfoText = (TextView)this.findViewById(R.id.tv_option_deviceinfo);
        LinearLayout aboutusLayout = (LinearLayout)this.findViewById(R.id.ll_option_aboutus);
        ImageView aboutusImage = (ImageView)this.findViewById(R.id.img_option_aboutus);
        TextView aboutusText = (TextView)this.findViewById(R.id.tv_option_aboutus);
        // The container is 770 by 800, which fits eight rows of 770 by 100 stacked vertically.
        AppUtils.setViewSize(allLayout, 770, 800);
        // Row geometry repeated for every option: a 27 margin, a 70-wide icon and a 673-wide label
        // give 27 + 70 + 673 = 770, the full row width. The label's 15 left padding sits inside
        // its own width.
        AppUtils.setViewSize(favoriteLayout, 770, 100);
        AppUtils.setViewSize(favoriteImage, 70, 70);
        AppUtils.setViewSize(favoriteText, 673, 100);
        AppUtils.setViewPadding(favoriteText, 15, 0, 0, 0);
        AppUtils.setViewMargins(favoriteImage, 27, 0, 0, 0);
        AppUtils.setTextSize(favoriteText, 48.0F);
        // Stream row, with the same geometry as the favorite row.
        AppUtils.setViewSize(streamLayout, 770, 100);
        AppUtils.setViewSize(streamImage, 70, 70);
        AppUtils.setViewSize(streamText, 673, 100);
        AppUtils.setViewPadding(streamText, 15, 0, 0, 0);
        AppUtils.setViewMargins(streamImage, 27, 0, 0, 0);
        AppUtils.setTextSize(streamText, 48.0F);
        // Player row, with the same geometry.
        AppUtils.setViewSize(playerLayout, 770, 100);
        AppUtils.setViewSize(playerImage, 70, 70);
        AppUtils.setViewSize(playerText, 673, 100);
        AppUtils.setViewPadding(playerText, 15, 0, 0, 0);
        AppUtils.setViewMargins(playerImage, 27, 0, 0, 0);
        AppUtils.setTextSize(playerText, 48.0F);
        // Speed test row, with the same geometry.
        AppUtils.setViewSize(streadtestLayout, 770, 100);
        AppUtils.setViewSize(streadtestImage, 70, 70);
        AppUtils.setViewSize(streadtestText, 673, 100);
        AppUtils.setViewPadding(streadtestText, 15, 0, 0, 0);
        AppUtils.setViewMargins(streadtestImage, 27, 0, 0, 0);
        AppUtils.setTextSize(streadtestText, 48.0F);
        // Membership row, with the same geometry.
        AppUtils.setViewSize(buyvipLayout, 770, 100);
        AppUtils.setViewSize(buyvipImage, 70, 70);
        AppUtils.setViewSize(buyvipText, 673, 100);
        AppUtils.setViewPadding(buyvipText, 15, 0, 0, 0);
        AppUtils.setViewMargins(buyvipImage, 27, 0, 0, 0);
        AppUtils.setTextSize(buyvipText, 48.0F);
        // Download row, with the same geometry.
        AppUtils.setViewSize(downloadLayout, 770, 100);
        AppUtils.setViewSize(downloadImage, 70, 70);
        AppUtils.setViewSize(downloadText, 673, 100);
        AppUtils.setViewPadding(downloadText, 15, 0, 0, 0);
        AppUtils.setViewMargins(downloadImage, 27, 0, 0, 0);
        AppUtils.setTextSize(downloadText, 48.0F);
        // Device info row, with the same geometry.
        AppUtils.setViewSize(deviceinfoLayout, 770, 100);
        AppUtils.setViewSize(deviceinfoImage, 70, 70);
        AppUtils.setViewSize(deviceinfoText, 673, 100);
        AppUtils.setViewPadding(deviceinfoText, 15, 0, 0, 0);
        AppUtils.setViewMargins(deviceinfoImage, 27, 0, 0, 0);
        AppUtils.setTextSize(deviceinfoText, 48.0F);
        // About row, with the same geometry. Changing the shared sizes means editing all eight
        // blocks so the rows stay at 770 wide.
        AppUtils.setViewSize(aboutusLayout, 770, 100);
        AppUtils.setViewSize(aboutusImage, 70, 70);
        AppUtils.setViewSize(aboutusText, 673, 100);
        AppUtils.setViewPadding(aboutusText, 15, 0, 0, 0);
        AppUtils.setViewMargins(aboutusImage, 27, 0, 0, 0);
        AppUtils.setTextSize(aboutusText, 48.0F);

        // Favorites are disabled for channels in shopping mode
        try {
            // Only the first item of the property list is read; any other items are ignored.
            Content.Property property = this.channel.getPropertyMap().get("isShoppingMode");
            String favoriteFreeMode = property.getPropertyItemList().get(0).getValue();
            // The comparison ignores case, so "TRUE" also disables the row. Any other non-null
            // value leaves the row in the state the layout gives it.
            if (favoriteFreeMode != null && favoriteFreeMode.equalsIgnoreCase("true")) {
                favoriteText.setTextColor(Color.GRAY);
                favoriteLayout.setEnabled(false);
            }
        } catch (Exception e) {
            // A missing property or an empty item list explicitly enables the row with a white
            // label.
            favoriteText.setTextColor(Color.WHITE);
            favoriteLayout.setEnabled(true);
        }

        // The favorite state is read once here. The label does not change while the dialog stays
        // open, even if the favorite state changes.
        if (FavoriteDatabase.getInstance().isFavorite(this.channel)) {
            favoriteText.setText(this.context.getString(R.string.cancel_favorite));
        } else {
            favoriteText.setText(this.context.getString(R.string.favorite));
        }

        // Only these two rows get the channel as their tag. The listener can read it from them
        // with getTag.
        favoriteLayout.setTag(this.channel);
        streamLayout.setTag(this.channel);
        // Listeners are set even on a disabled favorite row. A disabled view does not pass clicks
        // to its listener, so shopping-mode channels cannot be toggled from here.
        favoriteLayout.setOnClickListener(this.clickListener);
        streamLayout.setOnClickListener(this.clickListener);
        playerLayout.setOnClickListener(this.clickListener);
        streadtestLayout.setOnClickListener(this.clickListener);
        buyvipLayout.setOnClickListener(this.clickListener);
        downloadLayout.setOnClickListener(this.clickListener);
        deviceinfoLayout.setOnClickListener(this.clickListener);
        aboutusLayout.setOnClickListener(this.clickListener);
    }
}
