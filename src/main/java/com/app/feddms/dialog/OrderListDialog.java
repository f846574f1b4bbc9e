/*
 * Shows a full-screen, two-pane list of the user's plans. The left pane has one row per product
 * group, and the right pane lists every plan in the chosen group. onCreate parses the stored plan
 * text into `plans` and keeps the first plan seen for each product group id in `mainPlans`. It
 * then sorts those groups and attaches PlanMainAdapter and PlanSubAdapter to two RecyclerViews.
 * Both adapters read the dialog's full `plans` list through getPlansByProductGroup, and each one's
 * key and click listeners change the other's selection flags, so D-pad focus passes between the
 * panes.
 */
package com.app.feddms.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.async.DrawableUtils;
import com.app.feddms.util.AppUtils;
import app.auth.AuthClient;
import com.drarito.api.data.Plan;
import com.drarito.api.data.StringBean;
import com.drarito.api.tools.APIClient;
import com.drarito.api.tools.ContentAPI;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class OrderListDialog extends BaseDialog {

    /**
     * Context from the caller, used for string resources, the API and auth clients, and the layout
     * managers.
     */
    private Context context;
    /**
     * Every parsed plan, and the list that both adapters filter by product group id; may be null
     * or empty when parsing yields nothing.
     */
    private List<Plan> plans;
    /**
     * One representative plan per product group, sorted in onCreate; stays null when `plans` is
     * null or empty, and then no adapter is attached.
     */
    private List<Plan> mainPlans;
    /**
     * Both adapters are created only when `mainPlans` is non-empty; every key, click and focus
     * listener in the adapters dereferences them.
     */
    private PlanMainAdapter mainAdapter;
    private PlanSubAdapter subAdapter;
    /**
     * Kept as fields so the row key listeners can scroll the selected row into view.
     */
    private RecyclerView subRecyclerView;
    private RecyclerView mainRecyclerView;

    private TextView deviceText;

    /**
     * Uses a translucent, full-screen theme with no title bar, so only the layout's own panes are
     * drawn.
     */
    public OrderListDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_orderlist);

        // The plan text comes from APIClient's stored copy; the parse result is checked for null
        // and emptiness before use.
        APIClient apiClient = new APIClient(context);
        String plansText = apiClient.getUserPlanText();

        plans = ContentAPI.parsePlanList(plansText, false);

        if (plans != null && plans.size() > 0) {
            // `productGroupIds` records ids already seen, so each group adds only its first plan;
            // for group ids 5, 7, 5 in order, `mainPlans` gets the first id-5 plan and the id-7
            // plan, and plans with no product group are skipped.
            List<Integer> productGroupIds = new ArrayList<Integer>();
            mainPlans = new ArrayList<Plan>();

            for (Plan plan : plans) {
                if (plan.getProductGroup() != null) {
                    int productGroupId = plan.getProductGroup().getId();

                    if (!productGroupIds.contains(productGroupId)) {
                        productGroupIds.add(productGroupId);

                        // one plan per product group
                        mainPlans.add(plan);
                    }
                }
            }

        }

        LinearLayout listRootLayout = (LinearLayout) findViewById(R.id.ll_list);
        LinearLayout mainRootLayout = (LinearLayout) findViewById(R.id.ll_main);
        TextView mainTitleText = (TextView) findViewById(R.id.tv_main_title);
        View mainLineView = findViewById(R.id.view_line);
        mainRecyclerView = (RecyclerView) findViewById(R.id.rv_main);
        // The RecyclerViews themselves are not focusable, so D-pad focus lands on the row text
        // views, whose listeners drive selection.
        mainRecyclerView.setFocusable(false);
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        LinearLayout subRootLayout = (LinearLayout) findViewById(R.id.ll_sub);
        TextView subTitleText = (TextView) findViewById(R.id.tv_sub_title);
        View subLineView = findViewById(R.id.view_sub_line);
        subRecyclerView = (RecyclerView) findViewById(R.id.rv_sub);
        subRecyclerView.setFocusable(false);
        subRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // The same one-pixel divider decoration is used by both lists; it also reserves that space
        // below each row.
        mainRecyclerView.addItemDecoration(new CustomDividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        subRecyclerView.addItemDecoration(new CustomDividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        // device text
        deviceText = (TextView) findViewById(R.id.tv_device);

        ImageView descImageView = (ImageView) findViewById(R.id.img_desc);

        // set view size
        AppUtils.setViewSize(listRootLayout, 1697, 784);
        AppUtils.setViewSize(mainRootLayout, 634, 784);
        AppUtils.setViewSize(mainTitleText, 634, 99);
        // The separator lines are 40 narrower than their panes, matching the 20-pixel inset on
        // each side that the dividers use.
        AppUtils.setViewSize(mainLineView, 594, 1);
        AppUtils.setViewSize(subRootLayout, 1063, 834);
        AppUtils.setViewSize(subTitleText, 1063, 99);
        AppUtils.setViewSize(subLineView, 1023, 1);

        // set text size
        AppUtils.setTextSize(mainTitleText, 50.0F);
        AppUtils.setTextSize(subTitleText, 50.0F);

        // set view size
        AppUtils.setViewSize(mainRecyclerView, 634, 684);
        AppUtils.setViewSize(subRecyclerView, 1063, 684);

        AppUtils.setViewSize(descImageView, 424, 45);
        AppUtils.setViewSize(deviceText, 1697, 50);

        // set text size
        AppUtils.setTextSize(deviceText, 36.0F);

        AppUtils.setViewPadding(deviceText, 10, 0, 10, 0);
        AppUtils.setViewMargins(descImageView, 0, 0, 0, 40);

        // show the device id when the network is available
        if (AppUtils.isNetworkConnected(context)) {
            final StringBean apiConfig = AppUtils.buildApiConfig();

            try {
                AuthClient authClient = new AuthClient(context, apiConfig.getFirst(), apiConfig.getSecond(), apiConfig.getThird(), apiConfig.getFourth());
                String deviceMac = authClient.getDeviceMac();

                // The MAC is upper-cased and inserted into the device-id format resource.
                deviceText.setText(String.format(context.getString(R.string.system_info_device_id), deviceMac.toUpperCase()));
            } catch (IOException e) {
                // do nothing
            }
        } else {
            deviceText.setText(context.getString(R.string.no_network));
        }

        // setup
        if (mainPlans != null && mainPlans.size() > 0) {
            // The first group after sorting starts selected and focused, and the right pane
            // previews its plans, sorted, with no highlighted row until the user moves right.
            mainPlans = sortPlans(mainPlans, true);
            mainAdapter = new PlanMainAdapter(mainPlans);
            mainAdapter.setSelectionFocused(true);
            mainAdapter.setSelectedPlan(mainPlans.get(0));
            mainRecyclerView.setAdapter(mainAdapter);

            // Non-null here because `plans` is non-empty whenever `mainPlans` is.
            subAdapter = new PlanSubAdapter(getPlansByProductGroup(mainPlans.get(0).getProductGroup().getId(), true));
            subAdapter.setSelectionEnabled(false);
            subRecyclerView.setAdapter(subAdapter);
        }
    }

    /**
     * Sorts the given list in place and returns the same list; null or empty input is returned
     * untouched. With `forProductGroup` true, each element stands for its whole group. Groups
     * holding any valid plan come first, and ties are broken by the newest creation time among the
     * valid plans. For example, group A with valid plans created at 100 and 300 sorts before group
     * B whose only valid plan was created at 200. Without the flag, each plan is compared
     * directly: valid first, then newest creation time first.
     */
    private List<Plan> sortPlans(List<Plan> orgList, final boolean forProductGroup) {
        if (orgList == null || orgList.size() == 0) {
            return orgList;
        }

        Collections.sort(orgList, (plan1, plan2) -> {
            if (forProductGroup) {
                // Each comparison rescans the full `plans` list for both groups, so sorting cost
                // grows with groups times plans.
                List<Plan> planList1 = getPlansByProductGroup(plan1.getProductGroup().getId(), false);
                List<Plan> planList2 = getPlansByProductGroup(plan2.getProductGroup().getId(), false);

                // Groups with no valid plan keep max time 0 and compare equal to each other, so
                // Collections.sort, being stable, leaves them in parse order.
                long maxTime1 = 0;
                boolean hasActivatedPlan1 = false;
                long maxTime2 = 0;
                boolean hasActivatedPlan2 = false;

                if (planList1 != null && planList1.size() > 0) {
                    for (Plan plan: planList1) {
                        boolean activatedPlan = plan.isValid();

                        if (activatedPlan) {
                            long createdTime = plan.getCreatedTime();

                            if (createdTime > maxTime1) {
                                maxTime1 = createdTime;
                            }

                            hasActivatedPlan1 = true;
                        }
                    }
                }

                if (planList2 != null && planList2.size() > 0) {
                    for (Plan plan: planList2) {
                        boolean activatedPlan = plan.isValid();

                        if (activatedPlan) {
                            long createdTime = plan.getCreatedTime();

                            if (createdTime > maxTime2) {
                                maxTime2 = createdTime;
                            }

                            hasActivatedPlan2 = true;
                        }
                    }
                }

                if (hasActivatedPlan1 && !hasActivatedPlan2) {
                    return -1;
                } else if (!hasActivatedPlan1 && hasActivatedPlan2) {
                    return 1;
                } else {
                    if (maxTime1 > maxTime2) {
                        return -1;
                    } else if (maxTime1 < maxTime2) {
                        return 1;
                    } else if (maxTime1 == maxTime2) {
                        return 0;
                    }
                }
            } else {
                boolean activatedPlan1 = plan1.isValid();
                boolean activatedPlan2 = plan2.isValid();

                long createdTime1 = plan1.getCreatedTime();
                long createdTime2 = plan2.getCreatedTime();

                if (activatedPlan1 && !activatedPlan2) {
                    return -1;
                } else if (!activatedPlan1 && activatedPlan2) {
                    return 1;
                } else {
                    if (createdTime1 > createdTime2) {
                        return -1;
                    } else if (createdTime1 < createdTime2) {
                        return 1;
                    } else if (createdTime1 == createdTime2) {
                        return 0;
                    }
                }
            }

            // No input reaches this, since the three time comparisons cover every pair; the lambda
            // still needs a final return.
            return 0;
        });

        return orgList;
    }

    /**
     * Returns null when `plans` is null or empty; otherwise a new list, possibly empty, of plans
     * whose product group id matches. The list is in parse order unless `needSort` asks for the
     * valid-then-newest order.
     */
    private List<Plan> getPlansByProductGroup(int productGroupId, boolean needSort) {
        List<Plan> planList = null;

        if (plans != null && plans.size() > 0) {
            planList = new ArrayList<Plan>();

            for (Plan plan: plans) {
                if (plan.getProductGroup() != null && plan.getProductGroup().getId() == productGroupId) {
                    planList.add(plan);
                }
            }

            if (needSort) {
                planList = sortPlans(planList, false);
            }
        }

        return planList;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Left pane adapter. `selectedPlan` marks the highlighted group row, and `selectionFocused`
     * says whether binding that row should also pull focus, meaning the left pane is active.
     */
    public class PlanMainAdapter extends RecyclerView.Adapter {

        /**
         * Row numbers are zero-padded to three digits, so position 0 shows as 001.
         */
        private DecimalFormat numberFormat = new DecimalFormat("000");
        /**
         * Hides the dialog's `plans` field: inside this adapter `plans` means the group
         * representatives, while getPlansByProductGroup still reads the full list.
         */
        private List<Plan> plans;
        private Plan selectedPlan;
        private boolean selectionFocused;

        public PlanMainAdapter(List<Plan> plans) {
            this.plans = plans;
        }

        public void setSelectionFocused(boolean selectionFocused) {
            this.selectionFocused = selectionFocused;
        }

        public void setSelectedPlan(Plan plan) {
            this.selectedPlan = plan;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_order_list_item, viewGroup, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            final Plan plan = plans.get(position);

            // get list
            List<Plan> subPlans = getPlansByProductGroup(plan.getProductGroup().getId(), false);

            if (subPlans != null && subPlans.size() > 0) {
                long maxTime = 0;

                for (Plan subPlan: subPlans) {
                    boolean activatedPlan = subPlan.isValid();

                    if (activatedPlan) {
                        long expTime = subPlan.getExpireTime();

                        if (expTime > maxTime) {
                            maxTime = expTime;
                        }
                    }
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(maxTime);

                if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
                    holder.nameView.setText(numberFormat.format(position + 1) + " " + plan.getProductGroup().getName() + "-已過期");
                } else {
                    // Remaining days use integer division by 86,400,000 ms, so 36 hours left shows
                    // as 1 day.
                    long countdownTime = calendar.getTimeInMillis() - System.currentTimeMillis();

                    holder.nameView.setText(numberFormat.format(position + 1) + " " + plan.getProductGroup().getName() + "-剩餘" + (countdownTime / (1000 * 60 * 60 * 24)) + "天");
                }
            }

            // Up and Down move the selection by rebinding with a new `selectedPlan`. Because
            // `selectionFocused` is true, that rebind requests focus on the new row. Returning
            // true stops the framework's own focus search from also moving. At the first or last
            // row the key is consumed without moving.
            holder.nameView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (position == (plans.size() - 1)) {
                            return true;
                        } else {
                            mainAdapter.setSelectionFocused(true);
                            mainAdapter.setSelectedPlan(plans.get(position + 1));
                            mainRecyclerView.scrollToPosition(position + 1);
                            mainAdapter.notifyDataSetChanged();

                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (position == 0) {
                            return true;
                        } else {
                            mainAdapter.setSelectionFocused(true);
                            mainAdapter.setSelectedPlan(plans.get(position - 1));
                            mainRecyclerView.scrollToPosition(position - 1);
                            mainAdapter.notifyDataSetChanged();

                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        // Left is consumed so focus cannot leave the left pane.
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        // Right hands control to the sub pane: its first row is selected and
                        // focused on rebind. This pane's row stays selected for the highlight but
                        // no longer takes focus. The sub list keeps whatever items the focus
                        // listener last loaded.
                        subAdapter.setSelectionEnabled(true);
                        subAdapter.setSelectedPosition(0);
                        subAdapter.notifyDataSetChanged();

                        mainAdapter.setSelectionFocused(false);
                        mainAdapter.setSelectedPlan(plans.get(position));
                        mainAdapter.notifyDataSetChanged();

                        return true;
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        // A center press runs the click handler below.
                        view.performClick();

                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // Loads this group's sorted plans into the right pane and focuses its first row. The
            // left row stays marked selected but stops taking focus.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Plan> subPlans = getPlansByProductGroup(plan.getProductGroup().getId(), true);

                    subAdapter.setItems(subPlans);
                    subAdapter.setSelectionEnabled(true);
                    subAdapter.setSelectedPosition(0);
                    subAdapter.notifyDataSetChanged();

                    mainAdapter.setSelectionFocused(false);
                    mainAdapter.setSelectedPlan(plans.get(position));
                    mainAdapter.notifyDataSetChanged();
                }
            });

            holder.nameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The right pane is refreshed as a preview only while the left pane is active.
                    // Once `selectionFocused` is false, focus shifting to the right pane does not
                    // replace its items.
                    if (hasFocus) {
                        if (selectionFocused) {
                            List<Plan> subPlans = getPlansByProductGroup(plan.getProductGroup().getId(), true);
                            subAdapter.setSelectionEnabled(false);
                            subAdapter.setItems(subPlans);
                            subAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            // Selection is matched by plan id; the selected state picks the selected background
            // and text color even after focus has moved right.
            if (selectedPlan != null && selectedPlan.getId() == plan.getId()) {
                holder.nameView.setSelected(true);
            } else {
                holder.nameView.setSelected(false);
            }

            // Requesting focus during bind is how focus follows the selection after
            // notifyDataSetChanged.
            if (selectionFocused && selectedPlan != null && selectedPlan.getId() == plan.getId()) {
                holder.nameView.requestFocus();
            }
        }

        @Override
        public int getItemCount() {
            if (plans == null) {
                return 0;
            } else {
                return plans.size();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;

            public ViewHolder(View itemView) {
                super(itemView);

                // Row width matches the 634-wide main pane; the text view is 630 wide with 20 of
                // left padding.
                AppUtils.setViewSize(itemView, 634, 100);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                AppUtils.setViewSize(nameView, 630,  100);
                AppUtils.setViewPadding(nameView, 20, 0, 0, 0);
                AppUtils.setTextSize(nameView, 36.0F);

                // A state list uses the first entry that matches, so focused beats selected and
                // the empty set, which matches anything, must be last.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                };

                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_focused},
                        DrawableUtils.createRoundedShape(GradientDrawable.RECTANGLE, 0, 0xFF2B6EDE));
                drawable.addState(new int[]{android.R.attr.state_selected},
                        DrawableUtils.createRoundedShape(GradientDrawable.RECTANGLE, 0, 0xFF525355));
                drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));

                // Focused and selected rows share one text color; all others are white.
                int[] colors = new int[]{
                        0xFFFECF15,
                        0xFFFECF15,
                        Color.WHITE
                };

                ColorStateList textColor = new ColorStateList(states, colors);

                nameView.setTextColor(textColor);
                nameView.setBackground(drawable);
            }
        }

    }

    /**
     * Right pane adapter. `selectedPosition` is -1 when no row is selected, and `selectionEnabled`
     * controls whether binding highlights and focuses that row. Its items are replaced through
     * setItems by the left pane's listeners.
     */
    public class PlanSubAdapter extends RecyclerView.Adapter {

        private DecimalFormat numberFormat = new DecimalFormat("000");
        /**
         * Day/month/year with 24-hour time, used for both applied and created times.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        private List<Plan> plans;
        private int selectedPosition = -1;
        private boolean selectionEnabled;
        /**
         * Focused and selected rows get the same text color in both lists; only the resting color
         * differs between valid and expired rows.
         */
        private ColorStateList validColor;
        private ColorStateList expiredColor;

        public PlanSubAdapter(List<Plan> plans) {
            this.plans = plans;

            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_focused},
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            };

            int[] validColors = new int[]{
                    0xFFFECF15,
                    0xFFFECF15,
                    Color.WHITE
            };

            int[] expiredColors = new int[]{
                    0xFFFECF15,
                    0xFFFECF15,
                    0xFF858687
            };

            validColor = new ColorStateList(states, validColors);
            expiredColor = new ColorStateList(states, expiredColors);
        }

        public void setItems(List<Plan> plans) {
            this.plans = plans;
        }

        public void setSelectionEnabled(boolean selectionEnabled) {
            this.selectionEnabled = selectionEnabled;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_order_list_item, viewGroup, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            final Plan plan = plans.get(position);
            int duration;
            boolean hasExpTime = false;

            // When a plan has both applied and expiry times, its length is the whole days between
            // them, and `hasExpTime` marks it as applied for the label.
            if (plan.getExpireTime() > 0 && plan.getAppliedTime() > 0) {
                duration = (int) ((plan.getExpireTime() - plan.getAppliedTime()) / (1000 * 60 * 60 * 24));
                hasExpTime = true;
            } else {
                // duration spec is "years:months:days"
                String[] durationInfo = plan.getPlanSpec().getDuration().split(":");

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(plan.getScheduledApplyTime());
                calendar.add(Calendar.YEAR, Integer.valueOf(durationInfo[0]));
                calendar.add(Calendar.MONTH, Integer.valueOf(durationInfo[1]));
                calendar.add(Calendar.DATE, Integer.valueOf(durationInfo[2]));

                duration = (int) ((calendar.getTimeInMillis() - plan.getScheduledApplyTime()) / (1000 * 60 * 60 * 24));
            }

            // Left empty for plans never applied, so the label shows nothing after the activation
            // prefix.
            String activatedTime = "";

            if (plan.getAppliedTime() > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(plan.getAppliedTime());

                activatedTime = dateFormat.format(calendar.getTimeInMillis());
            }

            // Rows with a prepaid card show the card code; other rows show the creation time and a
            // system-operation label. Valid applied plans get the activated suffix, valid
            // unapplied plans get no suffix, and invalid plans get the expired suffix.
            if (plan.getPrepaidCard() != null && plan.getPrepaidCard().length() > 0) {
                if (plan.isValid()) {
                    if (hasExpTime) {
                        holder.nameView.setText(numberFormat.format(position + 1) + "   " + plan.getPrepaidCard() + " 啟用:" + activatedTime + "-儲值天數 " + duration + "天(已啟用)");
                    } else {
                        holder.nameView.setText(numberFormat.format(position + 1) + "   " + plan.getPrepaidCard() + " 啟用:" + activatedTime + "-儲值天數 " + duration + "天");
                    }
                    // Text color is set on every bind because a recycled row may switch between
                    // valid and expired plans.
                    holder.nameView.setTextColor(validColor);
                } else {
                    holder.nameView.setText(numberFormat.format(position + 1) + "   " + plan.getPrepaidCard() + " 啟用:" + activatedTime + "-儲值天數 " + duration + "天(已過期)");
                    holder.nameView.setTextColor(expiredColor);
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(plan.getCreatedTime());

                if (plan.isValid()) {
                    if (hasExpTime) {
                        holder.nameView.setText(numberFormat.format(position + 1) + "   " + dateFormat.format(calendar.getTimeInMillis()) + " 系統作業 啟用:" + activatedTime + "-儲值天數 " + duration + "天(已啟用)");
                    } else {
                        holder.nameView.setText(numberFormat.format(position + 1) + "   " + dateFormat.format(calendar.getTimeInMillis()) + " 系統作業 啟用:" + activatedTime + "-儲值天數 " + duration + "天");
                    }
                    holder.nameView.setTextColor(validColor);
                } else {
                    holder.nameView.setText(numberFormat.format(position + 1) + "   " + dateFormat.format(calendar.getTimeInMillis()) + " 系統作業 啟用:" + activatedTime + "-儲值天數 " + duration + "天(已過期)");
                    holder.nameView.setTextColor(expiredColor);
                }
            }

            holder.nameView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Up and Down move `selectedPosition` and rebind, and the rebind focuses the
                    // new row. Consuming the key at either end keeps focus inside the list.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (position == (plans.size() - 1)) {
                            return true;
                        } else {
                            subAdapter.setSelectionEnabled(true);
                            subAdapter.setSelectedPosition(position + 1);
                            subRecyclerView.scrollToPosition(position + 1);
                            subAdapter.notifyDataSetChanged();

                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (position == 0) {
                            return true;
                        } else {
                            subAdapter.setSelectionEnabled(true);
                            subAdapter.setSelectedPosition(position - 1);
                            subRecyclerView.scrollToPosition(position - 1);
                            subAdapter.notifyDataSetChanged();

                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        // Left returns to the main pane. The main adapter rebinds with
                        // `selectionFocused` true, so its still-selected group row takes focus
                        // back. This pane clears its selection so no row here keeps the highlight.
                        mainAdapter.setSelectionFocused(true);
                        mainAdapter.notifyDataSetChanged();

                        subAdapter.setSelectionEnabled(false);
                        subAdapter.setSelectedPosition(-1);
                        subAdapter.notifyDataSetChanged();

                        return true;
                    } else {
                        return false;
                    }
                }
            });

            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only records the position without notifying, so the highlight updates on the
                    // next rebind.
                    setSelectedPosition(position);
                }
            });

            holder.nameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });

            // The selected row both shows the selected state and takes focus, which is how focus
            // follows key moves after notifyDataSetChanged.
            if (selectionEnabled && selectedPosition == position) {
                holder.nameView.setSelected(true);
                holder.nameView.requestFocus();
            } else {
                holder.nameView.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            if (plans == null) {
                return 0;
            } else {
                return plans.size();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;

            public ViewHolder(View itemView) {
                super(itemView);

                // Row width matches the 1063-wide sub pane. No text color list is set here because
                // onBindViewHolder picks the valid or expired colors per plan.
                AppUtils.setViewSize(itemView, 1063, 100);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                AppUtils.setViewSize(nameView, 1060,  100);
                AppUtils.setViewPadding(nameView, 40, 0, 0, 0);
                AppUtils.setTextSize(nameView, 32.0F);

                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_focused},
                        DrawableUtils.createRoundedShape(GradientDrawable.RECTANGLE, 0, 0xFF2B6EDE));
                drawable.addState(new int[]{android.R.attr.state_selected},
                        DrawableUtils.createRoundedShape(GradientDrawable.RECTANGLE, 0, 0xFF525355));
                drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));

                nameView.setBackground(drawable);
            }
        }
    }

    /**
     * Draws a solid colored line between rows, either below each row or to the right of each, and
     * reserves matching space through item offsets.
     */
    public class CustomDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private int orientation;

        public CustomDividerItemDecoration(Context context, int orientation) {
            divider = new ColorDrawable(0xFF5D5D5D);

            setOrientation(orientation);
        }

        /**
         * Only the two LinearLayoutManager orientations are accepted; any other value throws
         * IllegalArgumentException.
         */
        public void setOrientation(int orientation) {
            if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
                throw new IllegalArgumentException("invalid orientation");
            }
            this.orientation = orientation;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

        /**
         * Draws a line under each visible child. The line is one design pixel high scaled by
         * `scaleY`, and is inset 20 design pixels scaled by `scaleX` from each padded edge. The
         * int cast truncates, so for example a `scaleY` of 0.7 gives a zero-height line.
         */
        public void drawVertical(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();

                // Adding the bottom margin places the line below the child's margin, inside the
                // offset that getItemOffsets reserves.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + (int) (1.0f * AppUtils.scaleY);

                divider.setBounds(left + (int) (20 * AppUtils.scaleX), top, right - (int) (20 * AppUtils.scaleX), bottom);
                divider.draw(c);
            }
        }

        /**
         * Draws a line to the right of each visible child, spanning the parent's height inside its
         * padding.
         */
        public void drawHorizontal(Canvas c, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();

                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        /**
         * Reserves exactly the space the divider is drawn in, one scaled pixel below each row when
         * vertical, so the line never overlaps the next row.
         */
        @Override
        public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, 0, 0, (int) (1.0f * AppUtils.scaleY));
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        }
    }

}
