/*
 * Robolectric tests that sign the seeded user in, open the my-orders screen and drive each of its
 * four tabs: paging through the lists, then paying, cancelling, refunding and changing orders from
 * their detail screens. Each step is checked twice, once in the views and once in the records
 * mBackend holds. Rows are found by the first word of the text in a given view id, usually a date
 * from day(n). Every wait polls with waitUntil rather than sleeping. When a detail screen
 * finishes, changed hands its result back to the list through OrderSteps.returnTo, and the list
 * then reloads. The static PayTask result status and the taxi base URL are set around each test.
 */
package com.selbevia.android;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.selbevia.android.business.flight.GetFlightOrderListRequest;
import com.selbevia.android.helper.URLHelper;
import com.selbevia.android.hotel.activity.HotelDetailActivity;
import com.selbevia.android.http.ResponseData;
import com.selbevia.android.server.BackendStub;
import com.selbevia.android.server.Store;
import com.selbevia.android.server.TaxiData;
import com.selbevia.android.server.TrainData;
import com.selbevia.android.user.activity.FlightOrderDetailActivity;
import com.selbevia.android.user.activity.HotelOrderDetailActivity;
import com.selbevia.android.user.activity.TaxiOrderDetailActivity;
import com.selbevia.android.user.activity.TrainOrderDetailActivity;
import com.selbevia.android.user.activity.UserOrderListActivity;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.selbevia.android.PaymentTest.dialogWith;
import static com.selbevia.android.PaymentTest.pickPayType;
import static com.selbevia.android.PaymentTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders (user.md A1-A17): the lists of the seeded user zhaomin's flight, hotel, train and taxi
 * orders, and each kind of order's detail and actions, checked on screen and in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OrdersTest extends AppTestCase {
    /**
     * Credentials of the seeded user whose orders the lists show; myOrders and corpPay both rely
     * on them.
     */
    private static final String USER = "zhaomin";
    private static final String PASSWORD = "222222";
    /**
     * Tab positions of the four order kinds, used both to select a TabLayout tab and to build the
     * pager fragment tag in list(), so they must follow the tab order.
     */
    private static final int FLIGHTS = 0;
    private static final int HOTELS = 1;
    private static final int TRAINS = 2;
    private static final int TAXIS = 3;
    /**
     * Position of the company account in the pay types that pickPayType is given.
     */
    private static final int CORP_PAY = 0;

    @Before
    public void taxiPartner() {
        // Runs before each test so taxi requests go to mBackend's taxi address rather than the URL
        // that URLHelper was built with.
        URLHelper.getInstance().TAXI_URL = mBackend.getTaxiUrl();
    }

    @After
    public void unpaid() {
        // PayTask keeps its result status in a static, so it is put back after every test; without
        // this, taxiOrderShowsItsDriverAndIsPaidFromTheList would leave its value for the tests
        // that run after it.
        PayTask.setResultStatus("6001");
    }

    @Test
    public void myOrdersListEachKindPageByPage() throws Exception {
        // 14 flight orders are seeded; 7 older ones make a second page of the 20 a page holds.
        for (int i = 1; i <= 7; i++) {
            // Each copy is built from order 200014 and added with a new create time. The string
            // concatenation gives a valid day only for single digits, which the bound of 7 keeps.
            Store.Order older = mBackend.order("200014");
            older.createTime = "2024-01-0" + i + " 09:00";
            mBackend.store().addOrder(older);
        }
        // 14 seeded plus 7 added gives 21 orders, so the first page is 20 rows followed by a
        // loading row and the second page holds 1 row.
        UserOrderListActivity orders = myOrders();

        RecyclerView flights = list(orders, FLIGHTS);
        waitForPage(flights, 20);
        scrollToEnd(flights);
        // Scrolling to the end asks for page 2; the wait counts only order rows, so it is met once
        // the single extra order replaces the loading row.
        waitForOrders(flights, R.id.depart_date, 21);
        assertEquals(21, flights.getAdapter().getItemCount());
        assertEquals("待支付", status(flights, R.id.depart_date, day(10)));
        assertEquals("已出票", status(flights, R.id.depart_date, day(14)));
        assertEquals("已取消", status(flights, R.id.depart_date, day(11)));

        RecyclerView hotels = list(orders, HOTELS);
        waitForOrders(hotels, R.id.stay_dates, 8);
        // Hotel statuses come from string resources, while the flight and train statuses above are
        // compared with literal text.
        assertEquals(orders.getString(R.string.temporary_storage), status(hotels, R.id.stay_dates, day(20)));
        assertEquals(orders.getString(R.string.hotel_confirm), status(hotels, R.id.stay_dates, day(23)));
        assertEquals("上海外滩江景酒店", text(row(hotels, R.id.stay_dates, day(20)), R.id.hotel_name));

        RecyclerView trains = list(orders, TRAINS);
        waitForOrders(trains, R.id.depart_time, 8);
        assertEquals("待支付", status(trains, R.id.depart_time, day(8)));
        assertEquals("已出票", status(trains, R.id.depart_time, day(9)));
        assertEquals("上海虹桥 - 北京南", text(row(trains, R.id.depart_time, day(8)), R.id.train_route));

        // Five taxi orders a page.
        RecyclerView taxis = list(orders, TAXIS);
        waitForPage(taxis, 5);
        scrollToEnd(taxis);
        // Six taxi orders give a page of 5 and a second page of 1.
        waitForOrders(taxis, R.id.order_time, 6);
        assertEquals(6, taxis.getAdapter().getItemCount());
        assertEquals(orders.getString(R.string.taxi_status_finished), status(taxis, R.id.order_time, day(-1)));
        assertEquals(orders.getString(R.string.taxi_status_cancelled), status(taxis, R.id.order_time, day(-6)));
    }

    // Scrolling my flight orders to a third page that fails to load, and tapping the error to load it again.
    @Test
    public void aFailedPageOfFlightOrdersLoadsAgainOnTap() throws Exception {
        // 27 older orders make three pages with the 14 seeded ones; page 3 fails the first time.
        for (int i = 1; i <= 27; i++) {
            Store.Order older = mBackend.order("200014");
            // Unlike the loop in the first test, %02d pads the day, so all 27 days are valid. With
            // the 14 seeded orders that makes 41, paged as 20, 20 and 1.
            older.createTime = String.format("2024-01-%02d 09:00", i);
            mBackend.store().addOrder(older);
        }
        // The original page handler is kept so the wrapper below can pass every request except one
        // to it.
        final BackendStub.Endpoint pages = mBackend.endpoint("flight_1_2/GetOrderList1_2/api/");
        mBackend.register("flight_1_2/GetOrderList1_2/api/", new BackendStub.Endpoint() {
            // Set on the first page-3 request, so only that request fails and the retry started by
            // tapping the error gets a real answer.
            private boolean mFailed;

            @Override
            public ResponseData handle(String json) throws Exception {
                // The request body is parsed as a GetFlightOrderListRequest only to read its
                // pageIndex.
                if (!mFailed && new Gson().fromJson(json, GetFlightOrderListRequest.class).pageIndex == 3) {
                    mFailed = true;
                    throw new IOException("网络繁忙");
                }
                return pages.handle(json);
            }
        });
        UserOrderListActivity orders = myOrders();
        final RecyclerView flights = list(orders, FLIGHTS);
        waitForPage(flights, 20);
        scrollToEnd(flights);
        // After two pages, 40 rows; the second scroll asks for page 3, which the wrapper fails.
        waitForOrders(flights, R.id.depart_date, 40);
        scrollToEnd(flights);
        // The error views sit next to the RecyclerView, so they are looked up from its parent
        // rather than from the list.
        View page = (View) flights.getParent();
        waitUntil(visible(page, R.id.error_layout));
        page.findViewById(R.id.error_text).performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // Waits for any growth past 40; the exact count of 41 is asserted after the wait,
                // so a wrong count fails the assertion instead of timing out.
                return rows(flights, R.id.depart_date).size() > 40;
            }
        });
        assertEquals(41, rows(flights, R.id.depart_date).size());
    }

    // A user with no orders backs out of my orders before its lists arrive, then opens it again.
    @Test
    public void myOrdersLeftBeforeTheirListsArriveOpenAgain() throws Exception {
        // A different seeded user, whose empty lists produce the no-flight-order message checked
        // below.
        IndexActivity home = home("zhangsan", "123456");
        click(home, R.id.entry_orders);
        leaveBeforeAnswers(home);
        // The screen is opened a second time from the same home screen, and the check runs on this
        // new instance.
        UserOrderListActivity orders = open(home, R.id.entry_orders);
        View page = (View) list(orders, FLIGHTS).getParent();
        waitUntil(visible(page, R.id.error_layout));
        assertEquals(orders.getString(R.string.no_flight_order), text(page, R.id.error_text));
    }

    @Test
    public void payAndCancelFlightOrders() throws Exception {
        UserOrderListActivity orders = myOrders();
        RecyclerView flights = list(orders, FLIGHTS);
        // All 14 seeded flight orders fit in one page, so no scrolling is needed.
        waitForOrders(flights, R.id.depart_date, 14);

        // 200001: MU5101 ten days ahead, a business trip approved and waiting to be paid.
        FlightOrderDetailActivity detail = openOrder(orders, flights, R.id.depart_date, day(10));
        assertEquals(detail.getString(R.string.order_number, "200001"), text(detail, R.id.order_id));
        assertEquals("待支付", text(detail, R.id.status));
        assertEquals(Arrays.asList("赵敏"), FlightOrderTest.rowTexts(detail, R.id.passenger_list, R.id.name));
        click(detail, R.id.pay_btn);
        // Three pay types are offered for a flight order; corpPay picks the company account.
        corpPay(3);
        waitForToast("支付成功");
        changed(orders, detail);
        // The status is checked again after the list reloads, since changed() only delivers the
        // result to the list.
        waitForStatus(flights, R.id.depart_date, day(10), "已出票");
        assertEquals(Store.Order.STATUS_PAID, mBackend.order("200001").status);

        // 200002: CA1502 twelve days ahead, unpaid; cancelled after the user confirms.
        detail = openOrder(orders, flights, R.id.depart_date, day(12));
        click(detail, R.id.cancel_btn);
        confirm();
        waitForToast(detail.getString(R.string.cancel_order_success));
        changed(orders, detail);
        waitForStatus(flights, R.id.depart_date, day(12), "已取消");
        assertEquals(Store.Order.STATUS_CANCELLED, mBackend.order("200002").status);
        // The cancel was confirmed without choosing a reason, so the store records the text of
        // R.string.other_reason.
        assertEquals(detail.getString(R.string.other_reason), mBackend.order("200002").cancelReason);
    }

    @Test
    public void refundAndChangeFlightTicketsAndReadTheirRecords() throws Exception {
        IndexActivity home = home(USER, PASSWORD);
        UserOrderListActivity orders = open(home, R.id.entry_orders);
        RecyclerView flights = list(orders, FLIGHTS);
        waitForOrders(flights, R.id.depart_date, 14);

        // 200004: MU5101 nine days ahead, ticketed for 赵敏 and 郑丽; 郑丽's ticket is refunded.
        FlightOrderDetailActivity detail = openOrder(orders, flights, R.id.depart_date, day(9));
        click(detail, R.id.return_btn);
        MaterialDialog refund = dialogWith(R.id.remark_reason_edit);
        // The three presses check the dialog's order of checks: with nothing filled in, the remark
        // error comes first; with a remark but no passenger, the passenger error comes next; only
        // with both does the refund go through.
        press(refund);
        FlightOrderTest.seeMessage(detail.getString(R.string.select_remark_error));
        type(refund.getCustomView(), R.id.remark_reason_edit, "会议改期");
        press(refund);
        FlightOrderTest.seeMessage(detail.getString(R.string.select_return_error));
        pickRow((ViewGroup) refund.findViewById(R.id.passengerList_layout), "郑丽");
        press(refund);
        waitForToast(detail.getString(R.string.user_refund_access));
        changed(orders, detail);
        waitForStatus(flights, R.id.depart_date, day(9), "部分退票");
        Store.Order refunded = mBackend.order("200004");
        // Passengers are read by position, 0 for the first and 1 for the second as seeded, so only
        // the second ticket is refunded.
        assertEquals(Store.OrderPassenger.TICKET_VALID, refunded.passengers.get(0).ticketStatus);
        assertEquals(Store.OrderPassenger.TICKET_REFUNDED, refunded.passengers.get(1).ticketStatus);
        assertEquals("会议改期", refunded.refunds.get(0).remark);

        // The detail finished through changed(), so the order is opened again to read the new
        // refund record.
        detail = openOrder(orders, flights, R.id.depart_date, day(9));
        assertEquals(Arrays.asList(detail.getString(R.string.passenger) + ":郑丽,"),
                FlightOrderTest.rowTexts(detail, R.id.refund_list, R.id.refund_info));
        assertEquals(Arrays.asList(detail.getString(R.string.remark) + ":会议改期"),
                FlightOrderTest.rowTexts(detail, R.id.refund_list, R.id.refund_marks));
        detail.onBackPressed();

        // 200003: MU5137 fourteen days ahead, ticketed for 赵敏 and 吴昊; 吴昊 moves two days later.
        detail = openOrder(orders, flights, R.id.depart_date, day(14));
        // The mailed tickets' delivery block ends with the whole delivery status.
        String delivery = text(detail, R.id.deliveryAddress);
        // Only the text after the last newline is compared, so this checks the last line of the
        // delivery block whatever lines come before it.
        assertEquals(detail.getString(R.string.delivery_status) + ": " + detail.getString(R.string.user_waiting_delivery),
                delivery.substring(delivery.lastIndexOf('\n') + 1));
        click(detail, R.id.change_btn);
        // The change form is a fragment shown inside the detail, not a new activity, so its views
        // are reached through the fragment.
        Fragment change = detail.getFragmentManager().findFragmentByTag("ApplyChangeFragment");
        View form = change.getView();
        form.findViewById(R.id.apply_change_btn).performClick();
        FlightOrderTest.seeMessage(detail.getString(R.string.select_change_error));
        pickRow((ViewGroup) form.findViewById(R.id.passenger_list), "吴昊");
        form.findViewById(R.id.hope_date_layout).performClick();
        // Sixteen days from today against a flight fourteen days ahead, so the wished date is two
        // days later. The date picker is found on the detail, not on the form.
        DateTime later = DateTime.today(TimeZone.getDefault()).plusDays(16);
        RoundTripTest.pickDay((ViewGroup) detail.findViewById(R.id.date_picker_layout), later);
        assertEquals(later.format("YYYY年MM月DD日"), text(form, R.id.hope_date));
        type(form, R.id.remarks, "会议延期");
        form.findViewById(R.id.apply_change_btn).performClick();
        waitForToast(detail.getString(R.string.apply_change_success));
        // Lets the fragment's removal run before isAdded is checked.
        FlightOrderTest.idle();
        assertFalse(change.isAdded());
        Store.Order changed = mBackend.order("200003");
        assertEquals(Arrays.asList("吴昊"), changed.changes.get(0).passengers);
        assertEquals(later.format("YYYY-MM-DD"), changed.changes.get(0).date);
        assertEquals(Store.OrderPassenger.TICKET_CHANGED, changed.passengers.get(1).ticketStatus);
        detail.onBackPressed();

        // The change shows in my orders opened again, and its record on the order.
        orders = open(home, R.id.entry_orders);
        // The detail was left with Back rather than through changed(), so a fresh list is opened
        // from home to see the new status.
        flights = list(orders, FLIGHTS);
        waitForStatus(flights, R.id.depart_date, day(14), "已改签");
        detail = openOrder(orders, flights, R.id.depart_date, day(14));
        ((ViewGroup) detail.findViewById(R.id.endorseList_layout)).getChildAt(0)
                .findViewById(R.id.switch_layout).performClick();
        MaterialDialog record = dialogWith(R.id.change_passenger);
        assertEquals(detail.getString(R.string.user_ticket_passenger) + "吴昊", text(record.getCustomView(), R.id.change_passenger));
        assertEquals(detail.getString(R.string.user_expectations_date) + later.format("YYYY-MM-DD"),
                text(record.getCustomView(), R.id.hope_date));
        assertEquals(detail.getString(R.string.remark) + ":会议延期", text(record.getCustomView(), R.id.endorse_remarks));
    }

    // Leaving the change form while its request is still on the way; the answer comes after.
    @Test
    public void changeFormClosedBeforeItsAnswerComes() throws Exception {
        UserOrderListActivity orders = myOrders();
        RecyclerView flights = list(orders, FLIGHTS);
        waitForOrders(flights, R.id.depart_date, 14);

        // 200003: MU5137 fourteen days ahead; 吴昊 asks to move two days later.
        FlightOrderDetailActivity detail = openOrder(orders, flights, R.id.depart_date, day(14));
        click(detail, R.id.change_btn);
        View form = detail.getFragmentManager().findFragmentByTag("ApplyChangeFragment").getView();
        pickRow((ViewGroup) form.findViewById(R.id.passenger_list), "吴昊");
        form.findViewById(R.id.hope_date_layout).performClick();
        DateTime later = DateTime.today(TimeZone.getDefault()).plusDays(16);
        RoundTripTest.pickDay((ViewGroup) detail.findViewById(R.id.date_picker_layout), later);
        // The call to release sits in finally, so it follows hold even when a step inside throws.
        BackendStub.hold();
        try {
            form.findViewById(R.id.apply_change_btn).performClick();
            FlightOrderTest.idle();
            // Back cancels the progress dialog, and Back again closes the form.
            ShadowDialog.getLatestDialog().onBackPressed();
            detail.onBackPressed();
            FlightOrderTest.idle();
        } finally {
            BackendStub.release();
        }
        // Waits until the store shows the change, which means the request reached mBackend after
        // the form had closed.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return mBackend.order("200003").changes != null;
            }
        });
        // The pause lets the answer reach the main looper; idleFor then runs any task posted for
        // up to a second, so a late answer has run before the screen is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("吴昊"), mBackend.order("200003").changes.get(0).passengers);
        // The title and isFinishing show that the late answer left the detail open on its own
        // title.
        assertEquals(detail.getString(R.string.order_detail_title), detail.getSupportActionBar().getTitle().toString());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void hotelOrderOpensItsHotelPaysAndCancelsWithAReason() throws Exception {
        UserOrderListActivity orders = myOrders();
        RecyclerView hotels = list(orders, HOTELS);
        waitForOrders(hotels, R.id.stay_dates, 8);

        // 300001: 上海外滩江景酒店 from twenty days ahead, prepaid and held until paid.
        HotelOrderDetailActivity detail = openOrder(orders, hotels, R.id.stay_dates, day(20));
        assertEquals(detail.getString(R.string.order_number, "300001"), text(detail, R.id.order_id));
        assertEquals("上海外滩江景酒店", text(detail, R.id.hotel_name));
        assertEquals("2" + detail.getString(R.string.night), text(detail, R.id.nights));
        // Tapping the hotel block opens that hotel's detail. The wait on the introduction block
        // makes sure it has loaded before its policy block and title are checked.
        final HotelDetailActivity hotel = open(detail, R.id.hotel_layout);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return hotel.findViewById(R.id.hotel_introduction_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, hotel.findViewById(R.id.polic_data_layout).getVisibility());
        assertEquals("上海外滩江景酒店", hotel.getSupportActionBar().getTitle().toString());
        // Finished by hand so that the order detail is again the screen that the pay button and
        // follow act on.
        hotel.finish();

        click(detail, R.id.pay_btn);
        corpPay(3);
        waitForToast("支付成功");
        changed(orders, detail);
        waitForStatus(hotels, R.id.stay_dates, day(20), detail.getString(R.string.already_pay));

        // 300003: confirmed, paid at the hotel; cancelled with the second reason.
        detail = openOrder(orders, hotels, R.id.stay_dates, day(23));
        click(detail, R.id.cancel_btn);
        MaterialDialog reasons = shownDialog();
        // Position 1 is the second reason in the list; the store records it as id 2.
        rowAt(reasons.getRecyclerView(), 1).performClick();
        FlightOrderTest.idle();
        waitForToast(detail.getString(R.string.cancel_order_success));
        changed(orders, detail);
        waitForStatus(hotels, R.id.stay_dates, day(23), detail.getString(R.string.already_cancel));
        assertEquals(2, mBackend.hotelOrder("300003").cancelReasonId);
    }

    @Test
    public void trainOrderPaysCancelsAndRefundsSomeTickets() throws Exception {
        UserOrderListActivity orders = myOrders();
        RecyclerView trains = list(orders, TRAINS);
        waitForOrders(trains, R.id.depart_time, 8);

        // 400001: G2 eight days ahead, unpaid.
        TrainOrderDetailActivity detail = openOrder(orders, trains, R.id.depart_time, day(8));
        assertEquals(detail.getString(R.string.order_number, "400001"), text(detail, R.id.order_id));
        assertEquals("G2", text(detail, R.id.train_number));
        assertEquals(Arrays.asList("赵敏"), FlightOrderTest.rowTexts(detail, R.id.ticket_list, R.id.passenger_name));
        click(detail, R.id.pay_btn);
        corpPay(3);
        waitForToast(detail.getString(R.string.pay_succeed));
        changed(orders, detail);
        waitForStatus(trains, R.id.depart_time, day(8), "已出票");

        // 400002: C2001 six days ahead, unpaid; cancelled after the user confirms.
        detail = openOrder(orders, trains, R.id.depart_time, day(6));
        click(detail, R.id.cancel_btn);
        // The same press confirms the cancel dialog here and the refund dialog below.
        press(shownDialog());
        waitForToast(detail.getString(R.string.cancel_order_success));
        changed(orders, detail);
        waitForStatus(trains, R.id.depart_time, day(6), "已取消");

        // 400003: G2 nine days ahead, issued for 赵敏 and 吴昊; 吴昊's ticket is refunded.
        detail = openOrder(orders, trains, R.id.depart_time, day(9));
        assertEquals(Arrays.asList("赵敏", "吴昊"), FlightOrderTest.rowTexts(detail, R.id.ticket_list, R.id.passenger_name));
        click(detail, R.id.refund_btn);
        // Pressed with no ticket chosen, which gives the train_refund_none message and leaves the
        // order as it was.
        press(shownDialog());
        waitForToast(detail.getString(R.string.train_refund_none));
        click(detail, R.id.refund_btn);
        MaterialDialog tickets = shownDialog();
        // Position 1 is the second issued ticket, which the store checks below show as refunded.
        rowAt(tickets.getRecyclerView(), 1).performClick();
        press(tickets);
        waitForToast(detail.getString(R.string.train_refund_success));
        changed(orders, detail);
        TrainData.TrainOrder refunded = mBackend.trainOrder("400003");
        assertEquals(Store.OrderPassenger.TICKET_VALID, refunded.passengers.get(0).ticketStatus);
        assertEquals(Store.OrderPassenger.TICKET_REFUNDED, refunded.passengers.get(1).ticketStatus);
        // Waits for the reloaded list before the order is opened again to read the ticket
        // statuses.
        waitForOrders(trains, R.id.depart_time, 8);
        detail = openOrder(orders, trains, R.id.depart_time, day(9));
        // The first ticket shows an empty status and the refunded one shows its refunded text.
        assertEquals(Arrays.asList("", detail.getString(R.string.train_ticket_refunded)),
                FlightOrderTest.rowTexts(detail, R.id.ticket_list, R.id.ticket_status));
    }

    @Test
    public void taxiOrderShowsItsDriverAndIsPaidFromTheList() throws Exception {
        // A ride booked today that a driver has taken: the seed's rides are finished or cancelled.
        TaxiData.TaxiOrder ride = mBackend.taxiOrder(600005);
        // The post-increment gives the ride the counter's current value and moves the counter on,
        // so a later ride gets a new id.
        ride.orderId = mBackend.store().taxiData().nextOrderId++;
        ride.tpOrderId = "DD" + ride.orderId;
        // Set to the start of today by day(0), so the ride is the only row whose first word is
        // today's date.
        ride.orderTime = day(0) + " 00:00";
        ride.departureTime = ride.orderTime;
        ride.status = TaxiData.STATUS_TAKEN;
        ride.driverId = "BJ01";
        mBackend.store().taxiData().orders.add(ride);
        UserOrderListActivity orders = myOrders();
        RecyclerView taxis = list(orders, TAXIS);
        // Seven rides in all; the first page shows 5.
        waitForOrders(taxis, R.id.order_time, 5);

        TaxiOrderDetailActivity detail = openOrder(orders, taxis, R.id.order_time, day(0));
        assertEquals(detail.getString(R.string.taxi_status_taken), text(detail, R.id.order_status));
        assertEquals("国贸大厦", text(detail, R.id.start_address));
        waitUntil(visible(detail, R.id.driver_layout));
        assertEquals("王建国", text(detail, R.id.driver_name));
        assertEquals("大众帕萨特 黑色 京A·D1234", text(detail, R.id.driver_car));
        click(detail, R.id.cancel_btn);
        press(shownDialog());
        waitForToast(detail.getString(R.string.cancel_order_success));
        changed(orders, detail);
        waitForStatus(taxis, R.id.order_time, day(0), detail.getString(R.string.taxi_status_cancelled));
        assertEquals(TaxiData.STATUS_CANCELLED, mBackend.taxiOrder(ride.orderId).status);

        // 600001, yesterday's finished ride, waits to be paid: Alipay with its own order text.
        PayTask.setResultStatus("9000");
        row(taxis, R.id.order_time, day(-1)).findViewById(R.id.pay_btn).performClick();
        // Rides offer UnionPay and Alipay only.
        pickPayType(2, 1);
        FlightOrderTest.seeMessage("支付成功");
    }

    // ---- helpers ----

    /** Logs zhaomin in and opens my orders from the home screen. */
    private static UserOrderListActivity myOrders() throws Exception {
        return open(home(USER, PASSWORD), R.id.entry_orders);
    }

    /** Taps the order row whose text with the id begins with the word and opens its detail. */
    private static <T extends Activity> T openOrder(UserOrderListActivity orders, RecyclerView list, int id,
            String word) throws Exception {
        // Idling after the tap lets the detail's start run before follow picks up the activity it
        // started.
        row(list, id, word).performClick();
        FlightOrderTest.idle();
        return follow(orders);
    }

    /** The detail closed telling the list the order changed; the list gets its answer. */
    private static void changed(UserOrderListActivity orders, final Activity detail) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // The detail closes itself after its action, so the test waits for isFinishing
                // rather than expecting it at once.
                return detail.isFinishing();
            }
        });
        // Result code 100 is the one the detail sets when it finishes after an action; returnTo
        // then passes it and the result intent to the list.
        assertEquals(100, shadowOf(detail).getResultCode());
        OrderSteps.returnTo(orders, detail);
    }

    /** Waits until the list, loaded again, shows the order with that status. */
    private static void waitForStatus(final RecyclerView list, final int id, final String word,
            final String status) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // Both conditions are rechecked on each poll, so an old row with the old status
                // keeps the wait going until the reload replaces it.
                return rows(list, id).contains(word) && status.equals(status(list, id, word));
            }
        });
    }

    /**
     * Picks the company account in the pay types offered (that many), sets zhaomin's pay password
     * first if she has none, and pays with it.
     */
    private void corpPay(int payTypes) throws Exception {
        // Only the pay-password dialogs below depend on the store; the pay type is picked the same
        // way in every case.
        pickPayType(payTypes, CORP_PAY);
        // The set-password dialog appears only when the store holds no pay password for the user,
        // so it is filled only in that case. In every case the same password is then typed to pay.
        if (mBackend.payPasswordOf(USER) == null) {
            MaterialDialog set = dialogWith(R.id.password_again);
            type(set.getCustomView(), R.id.mobile_text, "13800000004");
            type(set.getCustomView(), R.id.password, "135790");
            type(set.getCustomView(), R.id.password_again, "135790");
            press(set);
        }
        MaterialDialog pay = dialogWith(R.id.pay_password_text);
        type(pay.getCustomView(), R.id.pay_password_text, "135790");
        press(pay);
    }

    /** Taps the passenger row with the name. */
    private static void pickRow(ViewGroup rows, String name) {
        // Rows are matched on their passenger name view, and the first match is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(text(rows.getChildAt(i), R.id.passenger_name))) {
                rows.getChildAt(i).performClick();
                FlightOrderTest.idle();
                return;
            }
        }
        // Reached only when no row carries the name, so a misspelled or missing passenger fails
        // with its name rather than with a null view.
        throw new AssertionError("no passenger " + name);
    }

    /**
     * For views inside an activity, such as the driver block of a taxi detail.
     */
    private static Condition visible(final Activity activity, final int id) {
        return new Condition() {
            @Override
            public boolean holds() {
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    /**
     * For views under any view root, such as a tab page or a dialog.
     */
    private static Condition visible(final View root, final int id) {
        return new Condition() {
            @Override
            public boolean holds() {
                return root.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    /** Shows the tab and gives its list. */
    private static RecyclerView list(UserOrderListActivity orders, int tab) {
        TabLayout tabs = (TabLayout) orders.findViewById(R.id.sliding_tabs);
        // Selecting the tab and idling makes the pager create that page's fragment before it is
        // looked up.
        tabs.getTabAt(tab).select();
        FlightOrderTest.idle();
        View page = orders.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab).getView();
        // The taxi tab's page uses its own list id; the other three share R.id.list_view.
        return (RecyclerView) page.findViewById(tab == TAXIS ? R.id.taxi_list : R.id.list_view);
    }

    /** The date the seed writes as n days from today, Beijing time. */
    private static String day(int n) {
        // The seeded dates are written for Beijing time, so the zone here must match them rather
        // than the default zone.
        return DateTime.today(TimeZone.getTimeZone("Asia/Shanghai")).plusDays(n).format("YYYY-MM-DD");
    }

    /** The order rows (not the loading row), by the first word of their text with the id. */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> words = new ArrayList<String>();
        // A null adapter, before the first load, gives an empty list rather than an error.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            TextView view = (TextView) rowAt(list, i).findViewById(id);
            // The loading row has no view with the id, so it is skipped; order rows are indexed
            // among themselves.
            if (view != null) {
                // Only the text before the first space is kept, so a value such as a date followed
                // by a time matches the date alone.
                words.add(view.getText().toString().split(" ")[0]);
            }
        }
        return words;
    }

    /** The order row whose text with the id begins with the word. */
    private static View row(RecyclerView list, int id, String word) {
        // The word's index among the order rows is used as the adapter position. This holds only
        // while non-order rows come after all order rows.
        int position = rows(list, id).indexOf(word);
        if (position < 0) {
            // The failure lists every word the rows showed, to make a wrong date or id easy to
            // see.
            throw new AssertionError("no row " + word + " in " + rows(list, id));
        }
        return rowAt(list, position);
    }

    /** Waits for a first page of that many orders, followed by the row saying more are loading. */
    private static void waitForPage(final RecyclerView list, final int count) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                RecyclerView.Adapter rows = list.getAdapter();
                // For a count of 20 this waits for 21 items, where item 20 has a different view
                // type from item 0, meaning it is the loading row and not an order.
                return rows != null && rows.getItemCount() == count + 1
                        && rows.getItemViewType(count) != rows.getItemViewType(0);
            }
        });
    }

    /** Waits until the list shows that many order rows. */
    private static void waitForOrders(final RecyclerView list, final int id, final int count) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // Exact equality, so a list that loads more rows than expected never meets the
                // wait.
                return rows(list, id).size() == count;
            }
        });
    }

    private static String status(RecyclerView list, int id, String word) {
        // Reads the status from the first row matched by the word.
        return text(row(list, id, word), R.id.order_status);
    }

    /** Lays the list out a screen high and scrolls it to its end, as a user's finger does. */
    private static void scrollToEnd(RecyclerView list) {
        // The first idle binds pending data before layout. The scroll offset of 100000 is far past
        // any list here, so the scroll stops at the end. The last idle lets the load of the next
        // page start.
        FlightOrderTest.idle();
        // RecyclerView does not lay out by itself under Robolectric, and without a size and layout
        // scrollBy has nothing to move.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        list.scrollBy(0, 100000);
        FlightOrderTest.idle();
    }
}
