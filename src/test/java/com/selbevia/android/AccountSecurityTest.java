/*
 * Robolectric tests for the phone change and password screens. Each test logs a user in with home,
 * opens a screen from an entry on the home screen, fills fields with type and presses buttons with
 * click. It then checks the field error, toast or dialog the app shows, and the values the backend
 * records through mBackend. Answers from the backend are waited for with waitUntil, waitForToast
 * or closeDialog, while checks that fail before any request are asserted at once.
 */
package com.selbevia.android;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.server.BackendStub;
import com.selbevia.android.user.activity.UserChangeTelNumberActivity;
import com.selbevia.android.user.activity.UserModifyPassWordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest extends AppTestCase {
    /**
     * The account's current phone number; SMS codes are sent to it, and a refused change must
     * leave it stored.
     */
    private static final String MOBILE = "13800000001";

    @Test
    public void phoneIsChangedWithTheSmsCode() throws Exception {
        final UserChangeTelNumberActivity activity = open(home("zhangsan", "123456"), R.id.entry_phone);
        type(activity, R.id.tel_num_text, "13900000099");
        type(activity, R.id.confirm_tel_num, "13900000098");
        type(activity, R.id.validity_code, "1234");
        click(activity, R.id.ok);
        // A different confirm number is caught on the form, before the code matters.
        assertEquals(activity.getString(R.string.phone_num_differ), error(activity, R.id.confirm_tel_num));

        type(activity, R.id.confirm_tel_num, "13900000099");
        type(activity, R.id.validity_code, smsCode(activity, R.id.btn_get_code));
        click(activity, R.id.ok);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        // Success is checked three ways: result code, toast text and the number stored by the
        // backend.
        assertEquals(10, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.modify_tel_num_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13900000099", mBackend.mobileOf("zhangsan"));
    }

    @Test
    public void phoneChangeRefusesBadNumbersAndCodes() throws Exception {
        UserChangeTelNumberActivity activity = open(home("zhangsan", "123456"), R.id.entry_phone);
        click(activity, R.id.ok);
        assertEquals(activity.getString(R.string.input_phone_num), error(activity, R.id.tel_num_text));
        // A 10-digit number and an 11-digit one starting with 2 both get the same field error.
        for (String bad : new String[] {"1390000009", "23900000099"}) {
            type(activity, R.id.tel_num_text, bad);
            click(activity, R.id.ok);
            assertEquals(activity.getString(R.string.input_right_phone_num), error(activity, R.id.tel_num_text));
        }
        type(activity, R.id.tel_num_text, "13800000002");
        type(activity, R.id.confirm_tel_num, "13800000002");
        // A three-digit code is refused on the form.
        type(activity, R.id.validity_code, "123");
        click(activity, R.id.ok);
        assertEquals(activity.getString(R.string.validity_code_error_tip), error(activity, R.id.validity_code));

        type(activity, R.id.validity_code, smsCode(activity, R.id.btn_get_code));
        click(activity, R.id.ok);
        // With a valid code this number is still refused, and the refusal is shown as a toast.
        waitForToast("该手机号已被其他用户使用");
        type(activity, R.id.tel_num_text, "13900000099");
        type(activity, R.id.confirm_tel_num, "13900000099");
        // A wrong code of the right length passes the form and is refused after the request, again
        // as a toast.
        type(activity, R.id.validity_code, "0000");
        click(activity, R.id.ok);
        waitForToast("验证码错误");
        // After both refusals the screen stays open and the stored number is unchanged.
        assertFalse(activity.isFinishing());
        assertEquals(MOBILE, mBackend.mobileOf("zhangsan"));
    }

    @Test
    public void loginPasswordIsChangedAndLogsIn() throws Exception {
        UserModifyPassWordActivity activity = open(home("zhangsan", "123456"), R.id.entry_password);
        type(activity, R.id.old_password, "123456");
        type(activity, R.id.new_password, "abcdef");
        type(activity, R.id.new_password_again, "abcdeg");
        click(activity, R.id.modify_login_pwd_btn);
        assertEquals(activity.getString(R.string.new_pw_error), error(activity, R.id.new_password));

        type(activity, R.id.new_password_again, "abcdef");
        click(activity, R.id.modify_login_pwd_btn);
        // Pressing NEGATIVE on the success dialog closes the screen.
        assertEquals(activity.getString(R.string.change_password_success), closeDialog(DialogAction.NEGATIVE));
        assertTrue(activity.isFinishing());
        assertEquals("abcdef", mBackend.passwordOf("zhangsan"));
        // Logging in again with the new password shows the change took effect.
        home("zhangsan", "abcdef");
    }

    // The user leaves the login password form before the change is answered.
    @Test
    public void loginPasswordChangeAnsweredAfterLeavingTheForm() throws Exception {
        IndexActivity index = home("zhangsan", "123456");
        click(index, R.id.entry_password);
        ActivityController<UserModifyPassWordActivity> controller =
                Robolectric.buildActivity(UserModifyPassWordActivity.class, nextStarted(index)).setup();
        UserModifyPassWordActivity activity = controller.get();
        type(activity, R.id.old_password, "123456");
        type(activity, R.id.new_password, "abcdef");
        type(activity, R.id.new_password_again, "abcdef");
        // Holds the backend's answer so the progress dialog, the form and the activity can all go
        // away while the request is still open.
        BackendStub.hold();
        click(activity, R.id.modify_login_pwd_btn);
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        // Drives the activity through pause, stop and destroy before the held answer is released.
        controller.pause().stop().destroy();
        BackendStub.release();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return "abcdef".equals(mBackend.passwordOf("zhangsan"));
            }
        });
        // The backend recording the change does not mean the app has its answer yet; the pause and
        // the looper drain let the late answer be handled inside the test.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginPasswordRules() throws Exception {
        UserModifyPassWordActivity activity = open(home("zhangsan", "123456"), R.id.entry_password);
        // The checks run in order: empty old password, a new one of three characters, then a new
        // one equal to the old, each reported on its field.
        click(activity, R.id.modify_login_pwd_btn);
        assertEquals(activity.getString(R.string.input_old_password), error(activity, R.id.old_password));
        type(activity, R.id.old_password, "123456");
        type(activity, R.id.new_password, "abc");
        type(activity, R.id.new_password_again, "abc");
        click(activity, R.id.modify_login_pwd_btn);
        assertEquals(activity.getString(R.string.input_right_new_pay_pwd), error(activity, R.id.new_password));
        type(activity, R.id.new_password, "123456");
        type(activity, R.id.new_password_again, "123456");
        click(activity, R.id.modify_login_pwd_btn);
        assertEquals(activity.getString(R.string.old_password), error(activity, R.id.new_password));

        // The stand-in's "原密码错误" is shown as the app's own wording.
        type(activity, R.id.old_password, "654321");
        type(activity, R.id.new_password, "abcdef");
        type(activity, R.id.new_password_again, "abcdef");
        click(activity, R.id.modify_login_pwd_btn);
        // A wrong old password ends in the app's own failure text; pressing POSITIVE keeps the
        // form open and the stored password unchanged.
        assertEquals(activity.getString(R.string.change_password_fail), closeDialog(DialogAction.POSITIVE));
        assertFalse(activity.isFinishing());
        assertEquals("123456", mBackend.passwordOf("zhangsan"));
    }

    @Test
    public void corporatePayPasswordIsSetWithTheSmsCode() throws Exception {
        UserModifyPassWordActivity activity = open(home("zhangsan", "123456"), R.id.entry_password);
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.new_pay_pwd, "888888");
        type(activity, R.id.confirm_new_pay_pwd, "888889");
        type(activity, R.id.validity_pay_code, "1234");
        click(activity, R.id.modify_crop_pay_btn);
        assertEquals(activity.getString(R.string.pay_pwd_differ), error(activity, R.id.confirm_new_pay_pwd));

        type(activity, R.id.confirm_new_pay_pwd, "888888");
        // The code comes from the account's current number, as in the phone change.
        type(activity, R.id.validity_pay_code, smsCode(activity, R.id.btn_get_pay_code));
        click(activity, R.id.modify_crop_pay_btn);
        assertEquals(activity.getString(R.string.modify_pay_pwd_success), closeDialog(DialogAction.NEGATIVE));
        assertTrue(activity.isFinishing());
        assertEquals("888888", mBackend.payPasswordOf("zhangsan"));
    }

    @Test
    public void corporatePayPasswordRules() throws Exception {
        UserModifyPassWordActivity activity = open(home("zhangsan", "123456"), R.id.entry_password);
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Five digits are too short for a pay password.
        type(activity, R.id.new_pay_pwd, "88888");
        click(activity, R.id.modify_crop_pay_btn);
        assertEquals(activity.getString(R.string.input_right_new_pay_pwd), error(activity, R.id.new_pay_pwd));
        type(activity, R.id.new_pay_pwd, "888888");
        type(activity, R.id.confirm_new_pay_pwd, "888888");
        type(activity, R.id.validity_pay_code, "123");
        click(activity, R.id.modify_crop_pay_btn);
        assertEquals(activity.getString(R.string.validity_code_error_tip), error(activity, R.id.validity_pay_code));

        // A refused code is shown and OK keeps the screen open.
        type(activity, R.id.validity_pay_code, "0000");
        click(activity, R.id.modify_crop_pay_btn);
        assertEquals("验证码错误", closeDialog(DialogAction.NEGATIVE));
        assertFalse(activity.isFinishing());
        // No pay password is stored after the refusal.
        assertNull(mBackend.payPasswordOf("zhangsan"));
    }

    @Test
    public void userWithoutCorporatePaySeesOnlyTheLoginPassword() throws Exception {
        // Turning off corporate pay for the second test user in the backend's store before the
        // screen opens hides the tabs and changes the toolbar title.
        mBackend.store().userByName("lisi").canUserCorpPay = 0;
        UserModifyPassWordActivity activity = open(home("lisi", "654321"), R.id.entry_password);
        assertEquals(View.GONE, activity.findViewById(R.id.sliding_tabs).getVisibility());
        assertEquals(activity.getString(R.string.user_password_chang_register),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** Asks for the SMS code and waits until the app says it was sent; returns the code. */
    private String smsCode(final Activity activity, int button) throws Exception {
        click(activity, button);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // Both the recorded code and the sent toast are needed, so the code is read only
                // after the app has handled the answer.
                return mBackend.lastSmsCode(MOBILE) != null
                        && activity.getString(R.string.validity_code_send_tip).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return mBackend.lastSmsCode(MOBILE);
    }

    /** Waits for the app's answer dialog, presses its button and returns its text. */
    private static String closeDialog(DialogAction button) throws Exception {
        MaterialDialog dialog = shownDialog();
        // The text is read before the button is pressed, and the looper is then drained so the
        // app's handling of the press, such as finishing, runs before the caller checks it.
        String text = dialog.getContentView().getText().toString();
        dialog.getActionButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }
}
