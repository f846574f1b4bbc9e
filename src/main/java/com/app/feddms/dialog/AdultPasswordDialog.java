/*
 * Gates adult content behind a password kept in preferences under "ADULT_PASSWORD", switching one
 * layout between three modes. onCreate picks CREATE when nothing is stored and INPUT otherwise.
 * refreshMode then rewires the same label, inputs and confirm button for the current mode. In
 * CREATE and REPLACE the confirm click goes to clickListener, which saves or checks the password
 * and reports through errorText. After a delay, handler restores the form and, after a successful
 * save, moves to INPUT. In INPUT the confirm click goes to the caller's listener, which can read
 * the typed text through getPasswordInput.
 */
package com.app.feddms.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.feddms.R;
import com.app.feddms.util.AppUtils;

public class AdultPasswordDialog extends BaseDialog {

    private Context context;
    private EditText passwordInput;
    private EditText confirmInput;
    private TextView passwordLabel;
    private TextView confirmLabel;
    private LinearLayout contentLayout;
    private TextView errorText;
    private TextView cancelButton;
    private TextView replaceButton;
    private TextView confirmButton;
    /**
     * Supplied by the caller and attached to the confirm button only while the mode is INPUT, so
     * checking the entered password is left to it.
     */
    private View.OnClickListener confirmListener;
    /**
     * The current step. It is read by refreshMode and by the confirm branch, and changed by the
     * replace button, a correct old-password check and message 1001.
     */
    private PasswordMode mode;

    /**
     * Handles confirm in CREATE and REPLACE, plus cancel and replace. Confirm never reaches here
     * in INPUT, because refreshMode gives that button the caller's listener instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_confirm://確認
                    switch (mode) {
                        case CREATE:
                            String password = passwordInput.getText().toString();
                            String confirmPwd = confirmInput.getText().toString();

                            if (password == null || password.isEmpty()) {
                                Toast.makeText(context, context.getString(R.string.input_new_adult_password), Toast.LENGTH_SHORT).show();
                            } else if (confirmPwd == null || confirmPwd.isEmpty()) {
                                Toast.makeText(context, context.getString(R.string.input_adult_password_confirm), Toast.LENGTH_SHORT).show();
                            } else if (password.equalsIgnoreCase(confirmPwd)) {
                                String oldPassword = AppUtils.getPreference("ADULT_PASSWORD", null);
                                AppUtils.putPreference("ADULT_PASSWORD", password);

                                if (oldPassword != null) {
                                    errorText.setText(context.getString(R.string.input_adult_password_change_success));
                                } else {
                                    errorText.setText(context.getString(R.string.input_adult_password_change_success));
                                }

                                // The form is hidden and the message shown for one second; message
                                // 1001 then reopens the form in INPUT mode so the new password can
                                // be entered.
                                contentLayout.setVisibility(View.GONE);
                                errorText.setVisibility(View.VISIBLE);
                                handler.sendEmptyMessageDelayed(1001, 1000);
                            } else {
                                Toast.makeText(context, context.getString(R.string.input_adult_password_different), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case REPLACE:
                            String f_password = passwordInput.getText().toString();

                            if (f_password == null || f_password.isEmpty()) {
                                Toast.makeText(context, context.getString(R.string.input_adult_password), Toast.LENGTH_SHORT).show();
                            } else {
                                // Defaults to "" here rather than null so the comparison below has
                                // a non-null argument; a non-empty entry cannot match it.
                                String old_password = AppUtils.getPreference("ADULT_PASSWORD", "");

                                // A correct old password switches to CREATE, which clears both
                                // fields and shows the confirm pair, so the replacement is saved
                                // by the CREATE branch.
                                if (f_password.equalsIgnoreCase(old_password)) {
                                    mode = PasswordMode.CREATE;
                                    refreshMode();
                                } else {
                                    contentLayout.setVisibility(View.GONE);
                                    errorText.setText(context.getString(R.string.input_password_error_again));
                                    errorText.setVisibility(View.VISIBLE);
                                    // A wrong entry uses message 1000, which only restores the
                                    // form, so the dialog stays in REPLACE for another try.
                                    handler.sendEmptyMessageDelayed(1000, 1000);
                                }
                            }
                            break;
                    }
                    break;
                case R.id.tv_cancel://取消
                    dismiss();
                    break;
                case R.id.tv_pwd_replace://重新設定密碼
                    mode = PasswordMode.REPLACE;
                    refreshMode();
                    break;
            }
        }
    };

    /**
     * Runs the delayed messages posted by clickListener: 1000 undoes the error display, and 1001
     * does the same and then switches to INPUT. Both touch views, so dismiss removes them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    contentLayout.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                    break;
                case 1001:
                    contentLayout.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                    mode = PasswordMode.INPUT;
                    refreshMode();
                    break;
            }
        }
    };

    public AdultPasswordDialog(Context context, View.OnClickListener confirmListener) {
        super(context);

        this.context = context;
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input_adult_password);
        // Clearing these window flags lets the dialog's EditText fields take focus and bring up
        // the input method.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        String password = AppUtils.getPreference("ADULT_PASSWORD", null);

        if (password == null) {
            mode = PasswordMode.CREATE;
        } else {
            mode = PasswordMode.INPUT;
        }

        // initViews must run before refreshMode, which dereferences the views it looks up.
        initViews();
        refreshMode();
    }

    /**
     * Looks up views, sizes them through AppUtils and attaches clickListener to cancel and
     * replace. The confirm button is left for refreshMode, since its listener depends on the mode.
     */
    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_input_all);
        passwordLabel = (TextView) findViewById(R.id.tv_input_password);
        passwordInput = (EditText) findViewById(R.id.ed_input_password);
        confirmLabel = (TextView) findViewById(R.id.tv_input_password_confirm);
        confirmInput = (EditText) findViewById(R.id.ed_input_password_confirm);
        LinearLayout optionLayout = (LinearLayout) findViewById(R.id.ll_option);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        replaceButton = (TextView) findViewById(R.id.tv_pwd_replace);
        errorText = (TextView) findViewById(R.id.tv_pwd_error);

        AppUtils.setViewSize(contentLayout, 800, 450);
        AppUtils.setViewSize(passwordInput, 655, 65);
        AppUtils.setViewWidth(confirmLabel, 655);
        AppUtils.setViewSize(confirmInput, 655, 65);
        AppUtils.setViewSize(optionLayout, 800, 60);
        AppUtils.setViewSize(confirmButton, 200, 60);
        AppUtils.setViewSize(cancelButton, 200, 60);
        AppUtils.setViewSize(replaceButton, 200, 60);
        AppUtils.setViewSize(errorText, 480, 135);

        AppUtils.setTextSize(passwordLabel, 40f);
        AppUtils.setTextSize(passwordInput, 40f);
        AppUtils.setTextSize(confirmLabel, 25f);
        AppUtils.setTextSize(confirmInput, 40f);

        AppUtils.setTextSize(confirmButton, 40f);
        AppUtils.setTextSize(cancelButton, 40f);
        AppUtils.setTextSize(replaceButton, 40f);
        AppUtils.setTextSize(errorText, 40f);

        AppUtils.setViewPadding(passwordInput, 10, 0, 10, 0);
        AppUtils.setViewPadding(confirmInput, 10, 0, 10, 0);
        AppUtils.setViewMargins(cancelButton, 30, 0, 0, 0);
        AppUtils.setViewMargins(replaceButton, 30, 0, 0, 0);
        AppUtils.setViewMargins(confirmLabel, 0, 20, 0, 0);
        AppUtils.setViewMargins(confirmInput, 0, 0, 0, 40);

        cancelButton.setOnClickListener(clickListener);
        replaceButton.setOnClickListener(clickListener);
    }

    /**
     * Clears both inputs on every switch, then sets the label text, which views show, the password
     * field's margins and which listener the confirm button calls. For example, REPLACE hides the
     * confirm pair and the replace button and routes confirm to clickListener, so the old-password
     * check runs.
     */
    private void refreshMode() {
        passwordInput.setText("");
        confirmInput.setText("");

        switch (mode) {
            case CREATE:
                passwordInput.requestFocus();
                passwordLabel.setText(context.getString(R.string.input_new_adult_password));
                confirmLabel.setVisibility(View.VISIBLE);
                confirmInput.setVisibility(View.VISIBLE);
                replaceButton.setVisibility(View.GONE);

                AppUtils.setViewMargins(passwordInput, 0, 40, 0, 0);
                confirmButton.setOnClickListener(clickListener);
                break;
            case INPUT:
                passwordInput.requestFocus();
                passwordLabel.setText(context.getString(R.string.input_adult_password));
                confirmLabel.setVisibility(View.GONE);
                confirmInput.setVisibility(View.GONE);
                replaceButton.setVisibility(View.VISIBLE);

                // INPUT and REPLACE show a single field, so it gets larger margins than in CREATE:
                // 100 above and below, against 40 above only.
                AppUtils.setViewMargins(passwordInput, 0, 100, 0, 100);
                confirmButton.setOnClickListener(confirmListener);
                break;
            case REPLACE:
                passwordInput.requestFocus();
                passwordLabel.setText(context.getString(R.string.input_adult_password_origin));
                confirmLabel.setVisibility(View.GONE);
                confirmInput.setVisibility(View.GONE);
                replaceButton.setVisibility(View.GONE);

                AppUtils.setViewMargins(passwordInput, 0, 100, 0, 100);
                confirmButton.setOnClickListener(clickListener);
                break;
        }
    }

    /**
     * Removing pending messages after dismissing keeps a delayed 1000 or 1001 from changing the
     * views or mode of a closed dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        handler.removeMessages(1000);
        handler.removeMessages(1001);
    }

    /**
     * Lets the caller's confirm listener read what was typed in INPUT mode; it returns null before
     * onCreate has run.
     */
    public EditText getPasswordInput() {
        return passwordInput;
    }

    private enum PasswordMode {
        CREATE, INPUT, REPLACE
    }
}
