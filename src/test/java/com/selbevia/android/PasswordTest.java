/*
 * Drives two password flows through the login screen and checks them against the backend held in
 * mBackend. The first test asks for a reset from the login screen and sees the typed number
 * carried into the reset dialog. It then requests an SMS code and sees a wrong code rejected.
 * Confirming with the backend's latest code starts the change screen, which saves a new password.
 * The second test logs in as a user whose login opens the change screen directly, where mismatched
 * new passwords are refused and matching ones are saved. Both tests end by logging in with the new
 * password through home.
 */
package com.selbevia.android;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AppTestCase {

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
        type(login, R.id.edit_user_name, "13800000001");
        click(login, R.id.forget_passwd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The number typed as the user name must arrive prefilled in the dialog's mobile field.
        assertEquals("13800000001", ((EditText) dialog.findViewById(R.id.edit_mobile)).getText().toString());

        dialog.findViewById(R.id.btn_get_code).performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // The code is read back only once the backend has recorded one for this number,
                // because the confirm step further down types exactly that code.
                return mBackend.lastSmsCode("13800000001") != null;
            }
        });
        EditText code = (EditText) dialog.findViewById(R.id.edit_code);
        // A single digit that differs from the issued code, so confirming must produce the toast
        // below and must not start the next screen.
        code.setText("0");
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        code.setText(mBackend.lastSmsCode("13800000001"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        // With the right code, the login screen starts the change screen with a non-empty GUID
        // extra, and that intent is launched unchanged so the screen receives it.
        Intent change = nextStarted(login);
        assertTrue(change.getStringExtra("GUID").length() > 0);

        ChangePasswordActivity activity = launch(ChangePasswordActivity.class, change);
        type(activity, R.id.new_password, "abcdef");
        type(activity, R.id.new_password_again, "abcdef");
        click(activity, R.id.confirm_btn);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // The new password is checked under the account name, not under the mobile number
                // the reset started from.
                return "abcdef".equals(mBackend.passwordOf("zhangsan"));
            }
        });
        // Logging in with the new password shows that the saved value works end to end.
        home("zhangsan", "abcdef");
    }

    @Test
    public void loginWithCodeSevenForcesAPasswordChange() throws Exception {
        LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
        type(login, R.id.edit_user_name, "wangwu");
        type(login, R.id.edit_passwd, "111111");
        click(login, R.id.btn_login);
        Intent change = nextStarted(login);
        // The login itself opens the change screen, and it passes the user id in the uId extra.
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("wangwu", change.getStringExtra("uId"));

        final ChangePasswordActivity activity = launch(ChangePasswordActivity.class, change);
        type(activity, R.id.old_password, "111111");
        type(activity, R.id.new_password, "222222");
        type(activity, R.id.new_password_again, "333333");
        click(activity, R.id.confirm_btn);
        // When the new password and its repeat differ, the error is set on the new-password field,
        // not on the repeat field.
        assertEquals(activity.getString(R.string.new_pw_error), error(activity, R.id.new_password));

        type(activity, R.id.new_password_again, "222222");
        click(activity, R.id.confirm_btn);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // The finishing screen signals that the change went through, so the backend is
                // read only after this.
                return activity.isFinishing();
            }
        });
        assertEquals("222222", mBackend.passwordOf("wangwu"));
        home("wangwu", "222222");
    }
}
