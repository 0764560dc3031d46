/*
 * Changes the account password for the primary number. onClick checks, in order, that the old, new
 * and confirmation fields are non-empty and that the new password equals the confirmation,
 * stopping at the first failure with a message. It then clears all three fields and sends the old
 * and new passwords to the store, showing either the server's error text or a success message.
 */
package com.taldedex.mobile.yjdh.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.util.DialogUtils;
import com.taldedex.mobile.yjdh.ServiceBaseActivity;
import com.taldedex.mobile.yjdh.model.Response;

public class PasswordActivity extends ServiceBaseActivity implements
        View.OnClickListener {
    private EditText oldPassEdit;
    private EditText newPassEdit;
    private EditText confirmPassEdit;

    @Override
    public void onClick(View v) {
        String oldPass = oldPassEdit.getText().toString();
        // TextUtils.isEmpty rejects only null or "", so a value made of spaces passes every
        // emptiness check.
        if (TextUtils.isEmpty(oldPass)) {
            DialogUtils.showMessageDialog(this, "原密码不能为空。");
            return;
        }
        String newPass = newPassEdit.getText().toString();
        if (TextUtils.isEmpty(newPass)) {
            DialogUtils.showMessageDialog(this, "新密码不能为空。");
            return;
        }
        String confirmPass = confirmPassEdit.getText().toString();
        if (TextUtils.isEmpty(confirmPass)) {
            DialogUtils.showMessageDialog(this, "确认密码不能为空。");
            return;
        }
        // The comparison is exact and case-sensitive; for example, "abc1" and "abc1 " do not match
        // because the trailing space counts.
        if (!newPass.equals(confirmPass)) {
            DialogUtils.showMessageDialog(this, "两次密码不匹配。");
            return;
        }
        // The fields are cleared before the request is sent, so after a server failure the user
        // must type all three again.
        oldPassEdit.setText("");
        newPassEdit.setText("");
        confirmPassEdit.setText("");
        Response response = getStore().setPassword(getPrimaryNumber(), oldPass,
                newPass);
        if (response.getResult().getResultCode() != 0) {
            DialogUtils.showMessageDialog(this, response.getResult()
                    .getResultDesc());
        } else {
            DialogUtils.showMessageDialog(this, "密码修改成功。");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        oldPassEdit = (EditText) findViewById(R.id.edtOldPass);
        newPassEdit = (EditText) findViewById(R.id.edtNewPass);
        confirmPassEdit = (EditText) findViewById(R.id.edtConfirmPass);
    }
}
