/*
 * Pays a business-trip flight order from the order result screen in three ways, checking both the
 * screen and the backend order status. Each test books an order through OrderSteps, presses pay
 * and picks a row in a three-item pay type list. CORP_PAY, UNION_PAY and ALIPAY are the row
 * indexes in that list. Corporate pay goes through dialogs, each found by a view it contains:
 * first one that sets a pay password when the user has none, then one that takes it, plus an SMS
 * code for a user whose dialog shows that field. The two third-party pay classes get their outcome
 * from static setters, which the @After method sets back to a not-paid outcome.
 */
package com.selbevia.android;

import android.app.Dialog;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.selbevia.android.common.OrderResultActivity;
import com.selbevia.android.flight.activity.FlightFillOrderActivity;
import com.selbevia.android.flight.activity.FlightListActivity;
import com.selbevia.android.server.Store;
import com.unionpay.UPPayAssistEx;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PaymentTest extends AppTestCase {
    /**
     * Row indexes in the pay type list, in the order the app lists them.
     */
    private static final int CORP_PAY = 0;
    private static final int UNION_PAY = 1;
    private static final int ALIPAY = 2;

    @After
    public void unpaid() {
        // The outcomes are static and outlive a test, so they are reset here to the values the
        // pay-failed checks rely on.
        UPPayAssistEx.setPayResult("cancel");
        PayTask.setResultStatus("6001");
    }

    @Test
    public void corpPaySetsThePayPasswordFirst() throws Exception {
        OrderResultActivity result = businessTripOrder("zhangsan", "123456");
        payWith(result, CORP_PAY);

        // This user has no pay password yet, so corporate pay first opens the dialog that sets
        // one, told apart by its repeat field.
        MaterialDialog set = dialogWith(R.id.password_again);
        type(set.getCustomView(), R.id.mobile_text, "13800000001");
        type(set.getCustomView(), R.id.password, "135790");
        type(set.getCustomView(), R.id.password_again, "135791");
        // Entries that don't match are refused on the repeat field, and nothing is stored for the
        // user.
        press(set);
        assertEquals(result.getString(R.string.new_pw_error), error(set.getCustomView(), R.id.password_again));
        assertNull(mBackend.payPasswordOf("zhangsan"));
        type(set.getCustomView(), R.id.password_again, "135790");
        press(set);

        // Once a matching pair is saved, the entry dialog follows, and for this user it hides the
        // SMS code row.
        MaterialDialog pay = dialogWith(R.id.pay_password_text);
        assertEquals("135790", mBackend.payPasswordOf("zhangsan"));
        assertEquals(View.GONE, pay.findViewById(R.id.validity_layout).getVisibility());
        // Four digits are refused for length on the field. A six-digit wrong password is answered
        // with a message and leaves the order unpaid.
        type(pay.getCustomView(), R.id.pay_password_text, "1357");
        press(pay);
        assertEquals(result.getString(R.string.pay_password_length_tip), error(pay.getCustomView(), R.id.pay_password_text));
        type(pay.getCustomView(), R.id.pay_password_text, "135791");
        press(pay);
        FlightOrderTest.seeMessage("支付密码错误");
        assertEquals(Store.Order.STATUS_UNPAID, order("zhangsan").status);
        type(pay.getCustomView(), R.id.pay_password_text, "135790");
        press(pay);

        paid(result);
        assertEquals(Store.Order.STATUS_PAID, order("zhangsan").status);
    }

    @Test
    public void corpPayWithAnSmsCode() throws Exception {
        OrderResultActivity result = businessTripOrder("lisi", "654321");
        payWith(result, CORP_PAY);
        MaterialDialog pay = dialogWith(R.id.pay_password_text);
        // Unlike the first user, this user's pay dialog shows the SMS code row, so a password
        // without a code is refused on the code field.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.validity_layout).getVisibility());
        type(pay.getCustomView(), R.id.pay_password_text, "246810");
        press(pay);
        assertEquals(result.getString(R.string.no_validity_code_tip), error(pay.getCustomView(), R.id.validity_code));

        // Getting the code sends it to the user's mobile number, and the backend's latest code for
        // that number is typed back.
        pay.findViewById(R.id.btn_get_code).performClick();
        FlightOrderTest.seeMessage(result.getString(R.string.validity_code_send_tip));
        String code = mBackend.lastSmsCode("13800000002");
        type(pay.getCustomView(), R.id.validity_code, code);
        press(pay);

        paid(result);
        assertEquals(Store.Order.STATUS_PAID, order("lisi").status);
    }

    @Test
    public void unionPayAndAlipayTellWhetherTheyPaid() throws Exception {
        final OrderResultActivity result = businessTripOrder("zhangsan", "123456");
        // While neither pay class is set to succeed, both pay types must report failure and leave
        // the pay button and the unpaid status in place.
        payWith(result, UNION_PAY);
        FlightOrderTest.seeMessage(result.getString(R.string.pay_failed));
        payWith(result, ALIPAY);
        FlightOrderTest.seeMessage(result.getString(R.string.pay_failed));
        assertEquals(View.VISIBLE, result.findViewById(R.id.pay_btn).getVisibility());
        assertEquals(Store.Order.STATUS_UNPAID, order("zhangsan").status);

        // Only the Union Pay outcome is switched to success, and the status text is waited for
        // rather than read at once.
        UPPayAssistEx.setPayResult("success");
        payWith(result, UNION_PAY);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return result.getString(R.string.pay_succeed).equals(text(result, R.id.pay_status));
            }
        });
        // Once the order is paid, the pay button is gone.
        assertEquals(View.GONE, result.findViewById(R.id.pay_btn).getVisibility());
    }

    /** Books the first fare five days ahead as a business trip for oneself and submits the order form. */
    static OrderResultActivity businessTripOrder(String user, String password) throws Exception {
        FlightListActivity list = OrderSteps.oneWayList(home(user, password),
                DateTime.today(TimeZone.getDefault()).plusDays(5));
        FlightFillOrderActivity form = OrderSteps.bookFare(list, 0, R.id.travel_type_self);
        OrderSteps.loaded(form);
        click(form, R.id.submit_btn);
        // Returns the screen the submitted form starts, which callers use as the order result
        // screen.
        return follow(form);
    }

    private Store.Order order(String user) {
        // Takes the first order in the backend's list for the user as the order under test.
        return mBackend.ordersOf(user).get(0);
    }

    /** Presses pay and picks the pay type in the list the app offers. */
    private static void payWith(OrderResultActivity result, int payType) throws Exception {
        click(result, R.id.pay_btn);
        pickPayType(3, payType);
    }

    /** Waits for the list of pay types, which must hold that many, and taps the row. */
    static void pickPayType(int count, int row) throws Exception {
        MaterialDialog types = listDialog();
        // The count is checked before a row index is trusted, so a list with a pay type added or
        // missing fails here.
        assertEquals(count, types.getItems().size());
        rowAt(types.getRecyclerView(), row).performClick();
        FlightOrderTest.idle();
    }

    /** The list dialog on screen once it holds its items. */
    static MaterialDialog listDialog() throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A MaterialDialog that is showing but has no items yet doesn't count, so the
                // caller always gets a list it can size and tap.
                return dialog instanceof MaterialDialog && dialog.isShowing()
                        && ((MaterialDialog) dialog).getItems() != null;
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog on screen once it holds the view. */
    static MaterialDialog dialogWith(final int id) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Dialogs follow one another here, so matching on a view id waits for the wanted
                // dialog instead of taking whichever one came last; the cast below expects a
                // MaterialDialog.
                return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void press(MaterialDialog dialog) {
        // The positive action is the dialog's confirm, and idle is called before the caller checks
        // the outcome.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        FlightOrderTest.idle();
    }

    /** The screen shows the order paid, after the dialog that says so. */
    private static void paid(final OrderResultActivity result) throws Exception {
        // The success message must appear first. The status text and the hidden pay button are
        // then checked on the result screen.
        FlightOrderTest.seeMessage(result.getString(R.string.pay_succeed));
        assertEquals(result.getString(R.string.pay_succeed), text(result, R.id.pay_status));
        assertEquals(View.GONE, result.findViewById(R.id.pay_btn).getVisibility());
    }
}
