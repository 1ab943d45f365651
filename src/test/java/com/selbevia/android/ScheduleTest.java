/*
 * Robolectric tests, run in the zh-rCN locale, of the home screen's schedule against the backend
 * stub `mBackend`. The schedule holds orders waiting for payment and approvals waiting for the
 * user. Each test logs in with `home`, then calls `schedule` to wait until the count label shows
 * the expected number. It reads the list's rows through `texts` and `rowAt`, and follows each
 * activity a click starts with `follow`. Approval decisions are checked twice: on screen, through
 * toasts and the rows left, and in the stub's stored orders. `age` backdates an order's creation
 * time so that time-limited entries drop out. `firstFlights` and `approvalFor` find approval rows
 * by the third space-separated word of each detail line.
 */
package com.selbevia.android;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.flight.activity.FlightFillOrderActivity;
import com.selbevia.android.flight.activity.FlightListActivity;
import com.selbevia.android.common.OrderResultActivity;
import com.selbevia.android.fragment.ApprovalDetailFragment;
import com.selbevia.android.helper.URLHelper;
import com.selbevia.android.server.Store;
import com.selbevia.android.user.activity.FlightOrderDetailActivity;
import com.selbevia.android.user.activity.TrainOrderDetailActivity;
import com.selbevia.android.user.activity.UserOrderListActivity;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.selbevia.android.PaymentTest.dialogWith;
import static com.selbevia.android.PaymentTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home schedule: the orders waiting for payment and the approvals waiting for the user, and
 * the approver's decisions, from the schedule and from the approval's own screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ScheduleTest extends AppTestCase {

    @Before
    public void taxiPartner() {
        // Sets the taxi address on the shared `URLHelper` instance before each test, so that taxi
        // requests reach the stub; the two taxi rides in the schedule depend on this.
        URLHelper.getInstance().TAXI_URL = mBackend.getTaxiUrl();
    }

    @Test
    public void theScheduleShowsWhatWaitsForPaymentAndOpensIt() throws Exception {
        // 赵敏 has two taxi rides, two train and two flight orders to pay.
        IndexActivity home = home("zhaomin", "222222");
        // Six entries: two taxi rides, two train orders and two flight orders.
        RecyclerView list = schedule(home, 6);
        // The rows are grouped taxi first, then train, then flight.
        assertEquals(Arrays.asList("专车", "专车", "火车票 G2", "火车票 C2001", "机票 东航 MU5101", "机票 国航 CA1502"),
                texts(list, R.id.schedule_title));
        List<String> details = texts(list, R.id.schedule_detail);
        assertTrue(details.get(0).endsWith("北京南站 - 中关村软件园"));
        assertTrue(details.get(3).endsWith("北京南 - 天津 二等座"));
        assertTrue(details.get(5).endsWith("上海虹桥 - 北京首都 经济舱"));

        // Row 5 is the CA1502 flight. Its detail screen shows order 200002 with the pay button
        // visible, because the order is still unpaid.
        rowAt(list, 5).performClick();
        FlightOrderDetailActivity flight = follow(home);
        assertEquals(flight.getString(R.string.order_number, "200002"), text(flight, R.id.order_id));
        assertEquals(View.VISIBLE, flight.findViewById(R.id.pay_btn).getVisibility());
        // The same home list is clicked again; `follow(home)` picks up the next activity that home
        // started, here the G2 train order 400001.
        rowAt(list, 2).performClick();
        TrainOrderDetailActivity train = follow(home);
        assertEquals(train.getString(R.string.order_number, "400001"), text(train, R.id.order_id));
    }

    @Test
    public void theApproverPassesOneTripAndRejectsAnotherWithAReason() throws Exception {
        // 赵敏's trips always wait for the head of her cost centre, 王建国.
        FlightListActivity flights = OrderSteps.oneWayList(home("zhaomin", "222222"),
                DateTime.today(TimeZone.getDefault()).plusDays(5));
        // Books the first fare on the list for the user herself.
        FlightFillOrderActivity form = OrderSteps.bookFare(flights, 0, R.id.travel_type_self);
        OrderSteps.loaded(form);
        // The first submit, made before any approver is chosen, only shows the `select_approval1`
        // message. The first cost-centre leader is then picked and the form is submitted again.
        click(form, R.id.submit_btn);
        FlightOrderTest.seeMessage(form.getString(R.string.select_approval1));
        ((ViewGroup) form.findViewById(R.id.cost_center_leader_layout)).getChildAt(0).findViewById(R.id.content)
                .performClick();
        click(form, R.id.submit_btn);
        OrderResultActivity result = follow(form);
        assertEquals(result.getString(R.string.order_result_wait_approval), text(result, R.id.pay_status));
        List<Store.Order> hers = mBackend.ordersOf("zhaomin");
        // Her newest order is the last one in the stub's list.
        Store.Order booked = hers.get(hers.size() - 1);
        assertEquals(Store.Order.STATUS_WAITING_APPROVAL, booked.status);

        // His schedule: the two seeded trips waiting, then hers.
        IndexActivity home = home("wangjianguo", "888888");
        // Three entries: the two seeded approvals and the one just booked.
        RecyclerView list = schedule(home, 3);
        List<String> details = texts(list, R.id.schedule_detail);
        assertTrue(details.get(0).contains("HU7604"));
        assertTrue(details.get(1).contains("CA1502"));
        assertTrue(details.get(2).contains(booked.legs.get(0).flight));
        assertEquals("赵敏 的出差申请", text(rowAt(list, 2), R.id.schedule_title));

        // Approving opens a confirmation dialog with a plain message; pressing it passes the trip
        // and shows the `y_approval` toast.
        rowAt(list, 2).findViewById(R.id.schedule_approve).performClick();
        press(dialogWith(R.id.message));
        waitForToast(home.getString(R.string.y_approval));

        // Rejecting opens a dialog with a reason spinner. Pressing it with only the prompt
        // selected shows a toast and leaves the dialog open.
        rowAt(list, 1).findViewById(R.id.schedule_reject).performClick();
        MaterialDialog reject = dialogWith(R.id.spinner_reason);
        press(reject);
        waitForToast(home.getString(R.string.select_rejection_reason));
        assertTrue(reject.isShowing());
        // Position 2 after the prompt stores the reason "费用超出预算", as the check on `rejectReason`
        // below shows.
        pickReason((Spinner) reject.findViewById(R.id.spinner_reason), 2);
        type(reject.getCustomView(), R.id.remark_reason_edit, "下周再去");
        press(reject);
        waitForToast(home.getString(R.string.reject_application));
        // Both decided rows leave the schedule, so only HU7604 is left.
        assertEquals(Arrays.asList("HU7604"), firstFlights(list));

        // Fetched again from the stub, because the earlier `booked` value holds the record read
        // before approval.
        booked = mBackend.order(booked.orderId);
        assertEquals(Store.Order.STATUS_UNPAID, booked.status);
        assertEquals(Store.Order.APPROVAL_PASSED, booked.approvalStatus);
        // Order 200006 is the CA1502 trip that was rejected from row 1.
        Store.Order rejected = mBackend.order("200006");
        assertEquals(Store.Order.STATUS_REJECTED, rejected.status);
        assertEquals("费用超出预算", rejected.rejectReason);
        assertEquals("下周再去", rejected.rejectRemark);

        // 赵敏 may now pay the trip passed, and sees why the other was rejected.
        UserOrderListActivity orders = open(home("zhaomin", "222222"), R.id.entry_orders);
        final RecyclerView mine = layOut(orders.findViewById(R.id.list_view));
        // The order list loads asynchronously, so the test waits for more than three rows before
        // opening rows 0 and 3.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return mine.getAdapter() != null && mine.getAdapter().getItemCount() > 3;
            }
        });
        // Row 0 is the trip just passed, and it can now be paid; row 3 is the rejected one.
        FlightOrderDetailActivity passed = open(orders, mine, 0);
        assertEquals(View.VISIBLE, passed.findViewById(R.id.pay_btn).getVisibility());
        FlightOrderDetailActivity no = open(orders, mine, 3);
        assertEquals("已驳回", text(no, R.id.status));
        // The detail screen prefixes the stored reason and remark with a colon.
        assertEquals(":费用超出预算", text(no, R.id.approval_rejectReason));
        assertEquals(":下周再去", text(no, R.id.approval_remark));
    }

    @Test
    public void theApprovalScreenRejectsWithAReasonAndPasses() throws Exception {
        IndexActivity home = home("wangjianguo", "888888");
        // Only the two seeded approvals are waiting here.
        RecyclerView list = schedule(home, 2);
        approvalFor(list, "HU7604").performClick();
        ApprovalDetailFragment detail = follow(home);
        assertEquals("订单号：200005", text(detail, R.id.approval_order));
        assertEquals("乘机人：赵敏", text(detail, R.id.approval_passengers));
        assertEquals("违规原因：最低价航班时刻不合适", text(detail, R.id.approval_violation));
        // Rejecting before a reason is picked only shows the prompt toast.
        click(detail, R.id.approval_reject);
        waitForToast(detail.getString(R.string.select_rejection_reason));
        // Position 1 is "行程安排不合理", the reason stored below.
        pickReason((Spinner) detail.findViewById(R.id.approval_reason), 1);
        type(detail, R.id.approval_remark, "请改乘高铁");
        click(detail, R.id.approval_reject);
        waitForToast(detail.getString(R.string.reject_application));
        // A decision made on the approval screen closes that screen.
        assertTrue(detail.isFinishing());
        Store.Order rejected = mBackend.order("200005");
        assertEquals(Store.Order.STATUS_REJECTED, rejected.status);
        assertEquals("行程安排不合理", rejected.rejectReason);
        assertEquals("请改乘高铁", rejected.rejectRemark);

        // `approvalFor` looks up CA1502 by flight number, so the lookup still works after the
        // HU7604 row has left the list.
        approvalFor(list, "CA1502").performClick();
        detail = follow(home);
        // Several passengers are joined with "、".
        assertEquals("乘机人：赵敏、吴昊", text(detail, R.id.approval_passengers));
        click(detail, R.id.approval_approve);
        press(dialogWith(R.id.message));
        waitForToast(detail.getString(R.string.y_approval));
        assertTrue(detail.isFinishing());
        // Approving moves order 200006 to unpaid.
        assertEquals(Store.Order.STATUS_UNPAID, mBackend.order("200006").status);
    }

    @Test
    public void flightsWaitHalfAnHourTrainsAnHourAndNothingLeavesOneRow() throws Exception {
        // Flights drop out of the schedule after 30 minutes and trains after 60. Aging flight
        // 200002 by 31 minutes and train 400002 by 61 removes CA1502 and C2001, leaving four
        // entries.
        age("200002", 31);
        age("400002", 61);
        RecyclerView list = schedule(home("zhaomin", "222222"), 4);
        assertEquals(Arrays.asList("专车", "专车", "火车票 G2", "机票 东航 MU5101"), texts(list, R.id.schedule_title));

        // A user with nothing waiting gets a count of 0, yet the list still holds one placeholder
        // row.
        list = schedule(home("zhangsan", "123456"), 0);
        assertEquals(Arrays.asList("暂无待办事项"), texts(list, R.id.schedule_title));
    }

    /** Makes the stored order as if placed the minutes ago. */
    private void age(String orderId, int minutes) {
        // Minute precision drops the seconds, which only makes the order look older. For example,
        // 31 minutes gives an apparent age between 31 and 32 minutes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // The time is written in Shanghai time, whatever the test machine's zone.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // The `60000L` long literal keeps the multiplication in long arithmetic; for example, 31
        // minutes is 1,860,000 ms before now.
        mBackend.store().order(orderId).createTime = format.format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** Waits until the home screen shows the schedule's count, and returns the schedule's list. */
    private static RecyclerView schedule(final IndexActivity home, int count) throws Exception {
        // The expected label is the `schedule_count` string with the count filled in. The test
        // waits for this exact label, because it appears only once the schedule has loaded.
        final String shown = home.getString(R.string.schedule_count, count);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return shown.equals(text(home, R.id.index_schedule_count));
            }
        });
        return layOut(home.findViewById(R.id.list_view));
    }

    /**
     * Returns one text per adapter item, found in each row by the view id given; the result has
     * the same order and length as the list.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(rowAt(list, i), id));
        }
        return texts;
    }

    /** The flight number of each approval row. */
    private static List<String> firstFlights(RecyclerView list) {
        List<String> flights = new ArrayList<String>();
        for (String detail : texts(list, R.id.schedule_detail)) {
            // Takes the third space-separated word of each detail line, so a detail "a b HU7604 c"
            // yields "HU7604".
            flights.add(detail.split(" ")[2]);
        }
        return flights;
    }

    /** The approval row of the flight. */
    private static View approvalFor(RecyclerView list, String flight) {
        // Returns the row whose third detail word equals the flight.
        return rowAt(list, firstFlights(list).indexOf(flight));
    }

    /** Picks the reason at the position, after the prompt at 0, once the reasons are there. */
    private static void pickReason(final Spinner spinner, final int position) throws Exception {
        // Waits until the spinner holds the position. For example, position 2 needs three entries:
        // the prompt plus two reasons.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return spinner.getAdapter().getCount() > position;
            }
        });
        spinner.setSelection(position);
        // Lets the selection's handlers run before the caller presses or types.
        FlightOrderTest.idle();
    }

    private static <T extends Activity> T open(Activity from, RecyclerView list, int row)
            throws Exception {
        // Clicks the row, then returns the activity that the click started from `from`.
        rowAt(list, row).performClick();
        return follow(from);
    }
}
