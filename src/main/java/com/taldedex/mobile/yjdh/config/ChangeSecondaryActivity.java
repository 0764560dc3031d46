/*
 * Offers two actions for the secondary number. Changing it dials a service number after
 * confirmation. Unsubscribing depends on user type: type 0 sends an SMS, and type 1 calls
 * quitVirtualNo through the store. On success both set the user status to 1015, which
 * ConfigActivity displays as not applied, then set RESULT_OK and finish. onCreate sets
 * RESULT_CANCELED first, so any other exit reports a cancel, and it picks the intro text that
 * matches the user type.
 */
package com.taldedex.mobile.yjdh.config;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.YjdhApplication;
import com.taldedex.mobile.yjdh.model.Response;

public class ChangeSecondaryActivity extends ServiceBaseActivity implements
        View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChange:
                // 确定更换副号
                if (DialogUtils.showConfirmDialog(this, "确认", "确定更换副号？") == 100)
                    DeviceUtils.dialPhone(this, "11800000");
                break;
            case R.id.btnUnreg:
                // 确定退订业务
                if (DialogUtils.showConfirmDialog(this, "确认", "确定退订一机多号业务？") == 100)
                    switch (YjdhApplication.getInstance().getUser().getUserType()) {
                        // 新用户发送短信手动退订
                        case 0:
                            String[] numbers = new String[]{"10650000"};
                            // The alert, the status change and finish all follow the send call
                            // directly; no reply from the server is checked first.
                            DeviceUtils.sendSmsToAddresses(this, numbers, "QXD",
                                    "com.taldedex.mobile.broadcast.smssent");
                            DialogUtils.showAlertDialog(this, "信息", "短信已成功发送，稍后您将收到回复短信。");
                            // 虚拟退订
                            YjdhApplication.getInstance().getUser().setStatus(1015);
                            setResult(RESULT_OK);
                            finish();
                            break;
                        // 老用户接口自动退订
                        case 1:
                            DialogUtils.showProgressDialog(this, "正在执行操作，请稍后...");
                            // The store call returns its Response synchronously, and the progress
                            // dialog is shown around it. The two trailing arguments are empty
                            // strings.
                            Response response = getStore().quitVirtualNo(getPrimaryNumber(), "", "");
                            DialogUtils.dismissProgressDialog();
                            // On failure the error is shown and the screen stays open, still
                            // reporting RESULT_CANCELED.
                            if (response.getResult().getResultCode() != 0)
                                DialogUtils.showMessageDialog(this, response.getResult()
                                        .getResultDesc());
                            else {
                                DialogUtils.showAlertDialog(this, "信息", "业务退订成功，感谢您的使用。");
                                // 虚拟退订
                                YjdhApplication.getInstance().getUser().setStatus(1015);
                                setResult(RESULT_OK);
                                finish();
                            }
                            break;
                    }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_secondary);
        findViewById(R.id.btnChange).setOnClickListener(this);
        findViewById(R.id.btnUnreg).setOnClickListener(this);
        TextView tvIntro = (TextView) findViewById(R.id.tvIntro);
        int userType = YjdhApplication.getInstance().getUser().getUserType();
        int stringRes = userType == 0 ? R.string.config_unreg_new_intro
                : R.string.config_unreg_old_intro;
        tvIntro.setText(Html.fromHtml(getResources().getText(stringRes).toString()));
        setResult(RESULT_CANCELED);
    }

}
