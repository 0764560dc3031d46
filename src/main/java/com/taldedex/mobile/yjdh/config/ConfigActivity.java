/*
 * Main settings screen. refreshState runs on each onResume and after server updates. It enables
 * the apply row only when requireLogin(false) is false, and the change, call-set and blacklist
 * rows only when it is true, then renders the secondary number for the user's status. onClick
 * routes each row to a sub-screen, a share chooser or a status query. A long press on the number
 * row re-queries the server and syncs the cached User when the status or number differs. The
 * options menu offers unsubscribe and password screens behind requireLogin(true).
 */
package com.taldedex.mobile.yjdh.config;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.ConversionUtils;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.LoginActivity;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.YjdhApplication;
import com.taldedex.mobile.yjdh.contacts.AppHelper;
import com.taldedex.mobile.yjdh.model.Response;
import com.taldedex.mobile.yjdh.model.User;
import com.taldedex.mobile.yjdh.model.UserStatus;
import com.taldedex.mobile.yjdh.sms.NewSmsActivity;

public class ConfigActivity extends ServiceBaseActivity implements
        View.OnClickListener, View.OnLongClickListener {
    /**
     * Index 0 opens the in-app SMS composer and index 1 opens an email intent, matching the cases
     * in the recommend branch.
     */
    private static final String[] shareMethods = {"发送短信", "发送邮件"};
    /**
     * Built once when the class loads, so the channel is read from AppHelper only at that point.
     */
    private static final String shareText = String
            .format("我在用一机多号手机版客户端，你也试试哈：http://203.0.113.11/vpn/downloadv2.php?channel=%s",
                    AppHelper.getChannel());
    /**
     * Each menu item's id is its index here: 0 opens UnregActivity and 1 opens PasswordActivity.
     */
    private static final String[] serviceMenuItems = {"退订业务", "密码管理"};

    private TextView secondaryNumberView;
    private TextView applyView;
    private ViewGroup regItem;
    private ViewGroup changeItem;
    private ViewGroup callSetItem;
    private ViewGroup blacklistItem;
    /**
     * The layout's own apply label, saved in onCreate so refreshState can restore it after status
     * 4 has replaced it.
     */
    private String applyText;
    private View progressView;

    /**
     * Sets each direct child as well as the group itself; deeper descendants keep their own
     * enabled state.
     */
    private static void setGroupEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
        }
        group.setEnabled(enabled);
    }

    private void refreshState() {
        boolean isUsed = requireLogin(false);
        setGroupEnabled(regItem, !isUsed);
        setGroupEnabled(changeItem, isUsed);
        setGroupEnabled(callSetItem, isUsed);
        setGroupEnabled(blacklistItem, isUsed);
        int userStatus = getUserStatus();
        // Status 4 relabels the apply row as activate, and every other status restores the saved
        // layout text.
        applyView.setText(userStatus == 4 ? "激活副号" : applyText);
        // Statuses with no case here, including 0, leave the number label as it was.
        switch (userStatus) {
            case 0:
                break;
            case 1:
                secondaryNumberView.setText(YjdhApplication.getInstance().getUser()
                        .getSecondaryNumber());
                break;
            case 4:
                String secondaryNumber = YjdhApplication.getInstance().getUser()
                        .getSecondaryNumber();
                // Example: for number "123" the text is "123(未激活)", and the span covers indexes 3
                // to 8, so only the suffix is red.
                SpannableString spannable = new SpannableString(String.format(
                        "%s(未激活)", secondaryNumber));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                spannable.setSpan(colorSpan, secondaryNumber.length(),
                        spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                secondaryNumberView.setText(spannable);
                break;
            case 1015:
                secondaryNumberView.setText("未申请");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 is the return from ChangeSecondaryActivity; 1001 clears
        // the number.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // 变更副号
                    secondaryNumberView.setText(YjdhApplication.getInstance().getUser()
                            .getSecondaryNumber());
                    break;
                case 1001:
                    secondaryNumberView.setText("");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        // 一机多号申请
        case R.id.itemReg:
            // With no primary number, the status query is skipped and login mode 1 opens at once.
            if (getPrimaryNumber() == null) {
            	requireLoginWithMode(true, 1);
                return;
            }
            Response response = getStore().queryStatus(getPrimaryNumber());
            // Only a successful query whose first item is a UserStatus with status 1 stores that
            // status and number, refreshes and shows both numbers. Every other outcome goes to
            // login mode 1.
            if (response.getResult().getResultCode() == 0) {
                UserStatus userStatus = (UserStatus) ConversionUtils.castIfInstance(response
                        .getData().getResultXml().get(0), UserStatus.class);
                if (userStatus == null || userStatus.status != 1)
                	requireLoginWithMode(true, 1);
                else {
                    YjdhApplication.getInstance().getUser().setStatus(userStatus.status);
                    YjdhApplication.getInstance().getUser().setSecondaryNumber(userStatus.virtualPhone);
                    // refreshState redraws the rows from the new status before the login flow
                    // starts.
                    refreshState();
                    requireLoginWithMode(true, 1);
                }
            } else
            	requireLoginWithMode(true, 1);
            break;
        // 副号变更
        case R.id.itemChange:
            // Request code 1000 is matched in onActivityResult to redisplay the secondary number.
            startActivityForResult(new Intent(this, ChangeSecondaryActivity.class),
                    1000);
            break;
        // 企业呼入限制
        case R.id.itemCallSet:
            startActivity(new Intent(this, CallSetActivity.class));
            break;
        // 免干扰黑名单
        case R.id.itemBlacklist:
            startActivity(new Intent(this, BlacklistActivity.class));
            break;
        // 软件推荐
        case R.id.itemSoftRecommend:
            intent = new Intent(this, RecommendSoftListActivity.class);
            // Only this launch and the share launch below are wrapped; the other startActivity
            // calls in onClick are not.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            break;
        // 使用帮助
        case R.id.itemHelp:
            this.startActivity(new Intent(this, HelpActivity.class));
            break;
        // 推荐TA使用
        case R.id.itemRecommend:
            intent = null;
            // A choice other than 0 or 1 leaves intent null, so nothing is launched.
            switch (DialogUtils.showListDialog(this, "推荐Ta使用", shareMethods)) {
            case 0:
                intent = new Intent(this, NewSmsActivity.class);
                intent.putExtra("content", shareText);
                intent.putExtra("type", 3);
                break;
            case 1:
                // ACTION_SENDTO with a bare mailto: URI is answered only by email apps; if none
                // exists, the ActivityNotFoundException below is caught and nothing happens.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "您的朋友为您推荐一款手机软件");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                break;
            }
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
            break;
        // 关于系统
        case R.id.itemAbout:
            startActivity(new Intent(this, AboutActivity.class));
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);
        secondaryNumberView = (TextView) findViewById(R.id.tvNumber);
        applyView = (TextView) findViewById(R.id.tvApply);
        // Read before any refreshState call, so it holds the original layout text.
        applyText = applyView.getText().toString();
        regItem = (ViewGroup) findViewById(R.id.itemReg);
        changeItem = (ViewGroup) findViewById(R.id.itemChange);
        callSetItem = (ViewGroup) findViewById(R.id.itemCallSet);
        blacklistItem = (ViewGroup) findViewById(R.id.itemBlacklist);
        progressView = findViewById(R.id.progressBar);
        regItem.setOnClickListener(this);
        changeItem.setOnClickListener(this);
        callSetItem.setOnClickListener(this);
        blacklistItem.setOnClickListener(this);
        findViewById(R.id.itemHelp).setOnClickListener(this);
        findViewById(R.id.itemRecommend).setOnClickListener(this);
        findViewById(R.id.itemAbout).setOnClickListener(this);
        // The number row reacts only to a long press; no click listener is set on it.
        findViewById(R.id.itemNumber).setOnLongClickListener(this);
        findViewById(R.id.itemSoftRecommend).setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        int userStatus = getUserStatus();
        // Status 4001 offers to open LoginActivity for verification and makes no server query.
        if (userStatus == 4001) {
            // 跳转到验证界面
            int res = DialogUtils.showConfirmDialog(this, "确认", "您未验证本机，是否进行验证？");
            if (res == 100)
                startActivity(new Intent(this, LoginActivity.class));
        } else {
            progressView.setVisibility(View.VISIBLE);
            Response response = getStore().queryStatus(getPrimaryNumber());
            progressView.setVisibility(View.GONE);
            // The cached User changes only when the query succeeds, the first item is a
            // UserStatus, and either the status or the number differs. Example: cached status 4,
            // server status 1 and the same number leads to an update and a redraw.
            if (response.getResult().getResultCode() == 0) {
                UserStatus serverStatus = (UserStatus) ConversionUtils.castIfInstance(response
                        .getData().getResultXml().get(0), UserStatus.class);
                if (serverStatus != null) {
                    if (serverStatus.status != userStatus
                            || !TextUtils.equals(serverStatus.virtualPhone, YjdhApplication
                            .getInstance().getUser().getSecondaryNumber())) {
                        User user = YjdhApplication.getInstance().getUser();
                        user.setStatus(serverStatus.status);
                        user.setSecondaryNumber(serverStatus.virtualPhone);
                        refreshState();
                    }
                }
            }
        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id and its order both equal its index in serviceMenuItems.
        for (int i = 0; i < serviceMenuItems.length; i++) {
            menu.add(Menu.NONE, i, i, serviceMenuItems[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items need a registered user; otherwise requireLogin opens login or apply.
        if (requireLogin(true)) {
            switch (item.getItemId()) {
            // 退订业务, request 1001 clears the number
            case 0:
                startActivityForResult(new Intent(this, UnregActivity.class), 1001);
                break;
            // 密码管理
            case 1:
                startActivity(new Intent(this, PasswordActivity.class));
                break;
            }
        }
        // Returns true even when requireLogin fails, so the selection counts as handled either
        // way.
        return true;
    }

}
