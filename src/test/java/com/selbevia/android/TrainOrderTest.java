/*
 * Robolectric tests that drive a train booking from the home screen to a submitted order, then
 * check both the screens and the order the test backend stored for the user. Every test enters
 * through book(), which searches the default route on DAY, opens the first train and books a seat
 * class with a trip type. For a private or self trip book() returns the loaded order form; for a
 * trip booked for others it returns the colleague picker, which the test follows to the form
 * itself. The helpers below read passenger rows from the form and the single stored order from
 * mBackend.
 */
package com.selbevia.android;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.common.OrderResultActivity;
import com.selbevia.android.common.SelectPolicyActivity;
import com.selbevia.android.fragment.ModifyPassengerFragment;
import com.selbevia.android.fragment.PersonListFragment;
import com.selbevia.android.server.TrainData;
import com.selbevia.android.train.activity.TrainContactorActivity;
import com.selbevia.android.train.activity.TrainListActivity;
import com.selbevia.android.train.activity.TrainOrderActivity;
import com.selbevia.android.utils.StringUtils;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class TrainOrderTest extends AppTestCase {
    /**
     * Three days after today in the default time zone, so the searched and booked day is always in
     * the future; the expected date strings are built from it.
     */
    private static final DateTime DAY = DateTime.today(TimeZone.getDefault()).plusDays(3);

    /**
     * The English qualifier overrides the class-level zh-rCN one, which is why the order body
     * below ends in English words while the station and seat names stay as stored.
     */
    @Test
    @Config(qualifiers = "en")
    public void privateTripForTwoPickedEditedAndOneTakenOffWithANewContact() throws Exception {
        TrainOrderActivity form = book(home("zhangsan", "123456"), "二等座", R.id.travel_type_private);
        // A private trip hides the reason card.
        assertEquals(View.GONE, form.findViewById(R.id.reason_card_view).getVisibility());

        // One colleague picked and taken off again: the total goes back to nothing.
        PersonListFragment first = open(form, R.id.edit_btn);
        FlightOrderTest.pickPerson(((ViewPager) first.findViewById(R.id.add_view_pager)).getChildAt(0), "赵敏");
        shadowOf(first).clickMenuItem(R.id.done);
        OrderSteps.returnTo(form, first);
        // Trashing the only row empties the list, and the total is recomputed to "￥0.0".
        row(form, 0).findViewById(R.id.trash).performClick();
        assertEquals("￥0.0", text(form, R.id.total_price));

        // Two colleagues and a frequent contact picked; one colleague taken off again.
        PersonListFragment picker = open(form, R.id.edit_btn);
        ViewPager pages = (ViewPager) picker.findViewById(R.id.add_view_pager);
        FlightOrderTest.pickPerson(pages.getChildAt(0), "赵敏");
        FlightOrderTest.pickPerson(pages.getChildAt(0), "孙伟");
        // Page 1 must be the current page before its child list is tapped.
        pages.setCurrentItem(1);
        FlightOrderTest.pickPerson(pages.getChildAt(1), "王芳");
        shadowOf(picker).clickMenuItem(R.id.done);
        OrderSteps.returnTo(form, picker);
        assertEquals(Arrays.asList("赵敏", "孙伟", "王芳"), passengers(form));
        // Row 1 is 孙伟; idle() lets the list refresh before its rows are read again.
        row(form, 1).findViewById(R.id.trash).performClick();
        FlightOrderTest.idle();
        assertEquals(Arrays.asList("赵敏", "王芳"), passengers(form));
        // Private trips show no cost centre on the passenger rows.
        assertEquals(View.GONE, row(form, 0).findViewById(R.id.cost_center_layout).getVisibility());

        // 王芳 travels as 王小芳; an English name written the flight way breaks the train rule.
        row(form, 1).findViewById(R.id.edit).performClick();
        FlightOrderTest.idle();
        View edit = form.getFragmentManager().findFragmentByTag(ModifyPassengerFragment.class.getSimpleName()).getView();
        type(edit, R.id.modify_cn_name, "王小芳");
        // The slash form is rejected for trains and the error is set on the English-name field
        // itself; the space-separated form two steps later is accepted.
        type(edit, R.id.modify_en_name, "WANG/XIAOFANG");
        edit.findViewById(R.id.modify_save).performClick();
        assertEquals("英文姓名请按LastName(姓) FirstName(名) MiddleName(中间名)的格式输入",
                error(edit, R.id.modify_en_name));
        type(edit, R.id.modify_en_name, "WANG XIAOFANG");
        edit.findViewById(R.id.modify_save).performClick();
        FlightOrderTest.idle();
        assertEquals(Arrays.asList("赵敏", "王小芳"), passengers(form));

        // A new contact, the mobile mistyped once, picked for the order.
        TrainContactorActivity contactor = open(form, R.id.contactor);
        // The contact list must show exactly these three names in this order before the new one is
        // added.
        waitForContacts((ListView) contactor.findViewById(R.id.train_contactorList), "王芳", "赵强", "张三");
        click(contactor, R.id.button_floating_action);
        MaterialDialog add = (MaterialDialog) ShadowDialog.getLatestDialog();
        type(add.getCustomView(), R.id.user_name, "韩梅梅");
        // Ten digits are refused with input_phone_error; the eleven-digit number typed next is
        // accepted.
        type(add.getCustomView(), R.id.user_telephone, "1390000003");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(contactor.getString(R.string.input_phone_error), error(add.getCustomView(), R.id.user_telephone));
        type(add.getCustomView(), R.id.user_telephone, "13900000031");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        FlightOrderTest.pickPerson(contactor.findViewById(R.id.train_contactorList), "韩梅梅");
        OrderSteps.returnTo(form, contactor);
        assertEquals("13900000031", text(form, R.id.contactor_phone));
        // The new contact is stored under the booking user in the backend, not only on screen.
        assertTrue(mBackend.contactsOf("zhangsan").contains("韩梅梅"));

        // The total is read before submitting so it can be compared with the amount the backend
        // stored.
        String total = text(form, R.id.total_price);
        click(form, R.id.submit_btn);
        OrderResultActivity result = follow(form);
        assertEquals(result.getString(R.string.order_result_wait_pay), text(result, R.id.pay_status));
        assertEquals(View.VISIBLE, result.findViewById(R.id.pay_btn).getVisibility());
        assertEquals(DAY.format("MM月DD日") + " G2 上海虹桥-北京南 二等座 2 tickets", text(result, R.id.order_body));
        TrainData.TrainOrder order = onlyOrder("zhangsan");
        assertEquals(result.getString(R.string.order_result_amount, StringUtils.formatDouble1(order.amount)),
                text(result, R.id.order_amount));
        assertEquals("￥" + StringUtils.formatDouble1(order.amount), total);
        // Two passengers at the 553.5 second-class fare plus 5 each: (553.5 + 5) * 2 = 1117.0,
        // compared with no tolerance.
        assertEquals((553.5 + 5) * 2, order.amount, 0);
        // Private trips are stored as "OWN"; the trip booked for others below is stored as "PUB".
        assertEquals("OWN", order.feeType);
        assertEquals("G2", order.trainNumber);
        assertEquals(DAY.format("YYYY-MM-DD"), order.departDate);
        assertEquals("二等座", order.seatName);
        assertEquals(Arrays.asList("赵敏", "王小芳"), names(order));
        // The edited passenger keeps the card number it already had; only the names were changed.
        assertEquals("320102199005123565", order.passengers.get(1).cardNumber);
        assertEquals("韩梅梅", order.contacts.get(0).name);
        assertEquals("13900000031", order.contacts.get(0).mobile);
    }

    @Test
    public void colleaguesAboveTheExecutorsPolicyGiveAReasonAndTheirCostCentres() throws Exception {
        // Booking for others opens the colleague picker rather than the order form, so book()
        // returns it as it is.
        SelectPolicyActivity colleagues = book(home("zhangsan", "123456"), "一等座", R.id.travel_type_others);
        View staff = colleagues.findViewById(R.id.person_container);
        FlightOrderTest.pickPerson(staff, "赵敏");
        FlightOrderTest.pickPerson(staff, "周婷");
        staff.findViewById(R.id.btn).performClick();
        TrainOrderActivity form = OrderSteps.loaded(TrainOrderTest.<TrainOrderActivity>follow(colleagues));
        assertEquals(Arrays.asList("赵敏", "周婷"), passengers(form));
        // When booking for others, the edit button is hidden and trashing a row leaves both
        // passengers in place.
        assertEquals(View.GONE, form.findViewById(R.id.edit_btn).getVisibility());
        row(form, 1).findViewById(R.id.trash).performClick();
        assertEquals(2, passengers(form).size());

        // Each is charged to their own cost centre; 周婷's trip goes to 市场部 instead.
        assertEquals(Arrays.asList("成本中心：研发部", "成本中心：行政部"),
                FlightOrderTest.rowTexts(form, R.id.passenger_list, R.id.cost_info_sector));
        row(form, 1).findViewById(R.id.cost_center_layout).performClick();
        // The second entry of the list dialog moves 周婷 to 市场部.
        pickListItem(1);
        assertEquals(Arrays.asList("成本中心：研发部", "成本中心：市场部"),
                FlightOrderTest.rowTexts(form, R.id.passenger_list, R.id.cost_info_sector));

        // 赵敏's policy allows 二等座 only: a first-class seat needs one of its reasons.
        assertEquals(View.VISIBLE, form.findViewById(R.id.reason_card_view).getVisibility());
        // Submitting without a reason is stopped with the select_reason2 message.
        click(form, R.id.submit_btn);
        FlightOrderTest.seeMessage(form.getString(R.string.select_reason2));
        ((Spinner) form.findViewById(R.id.spinner_seat_type_reason)).setSelection(2);
        // idle() lets the spinner's selection reach the form before the total is read and the
        // order submitted; entry 2 is the reason stored as reasonCode below.
        FlightOrderTest.idle();
        String total = text(form, R.id.total_price);
        click(form, R.id.submit_btn);
        OrderResultActivity result = follow(form);
        assertEquals(View.VISIBLE, result.findViewById(R.id.pay_btn).getVisibility());

        TrainData.TrainOrder order = onlyOrder("zhangsan");
        assertEquals("PUB", order.feeType);
        assertEquals("other", order.bookingType);
        assertEquals("U004", order.policyUid);
        assertEquals("行程紧急需乘坐该车次", order.reasonCode);
        assertEquals("一等座", order.seatName);
        assertEquals(Arrays.asList("赵敏", "周婷"), names(order));
        // The stored ids follow each row's choice, including the centre changed above.
        assertEquals(1, order.passengers.get(0).costCenterID);
        assertEquals(2, order.passengers.get(1).costCenterID);
        // With no contact picked, the booking user is the order's contact.
        assertEquals("张三", order.contacts.get(0).name);
        assertEquals("￥" + StringUtils.formatDouble1(order.amount), total);
    }

    @Test
    public void aSeatThePolicyForbidsIsRefusedByTheApp() throws Exception {
        // lisi's policy allows up to 一等座 and no booking above it.
        TrainOrderActivity form = book(home("lisi", "654321"), "商务座", R.id.travel_type_self);
        assertEquals(Arrays.asList("李四"), passengers(form));
        assertEquals(View.GONE, form.findViewById(R.id.edit_btn).getVisibility());
        click(form, R.id.submit_btn);
        FlightOrderTest.seeMessage(form.getString(R.string.can_not_booking));
        // The refusal happens in the app: nothing reaches the backend.
        assertEquals(0, mBackend.trainOrdersOf("lisi").size());
    }

    /**
     * Searches the default route (上海-北京) on DAY, opens its first train, G2, and books the
     * seat class with the trip type; an order form is returned once it has loaded.
     */
    private static <T extends Activity> T book(IndexActivity home, String seat, int travelType) throws Exception {
        // No stations are passed, so the search keeps its default route.
        TrainListActivity list = TrainSteps.trainList(home, DAY);
        ViewGroup seats = (ViewGroup) TrainSteps.openTrain(list, 0).findViewById(R.id.seat_layout);
        // The last seat row whose name starts with the given class wins; when no row matches,
        // index stays -1, so the class must exist on the train.
        int index = -1;
        for (int i = 0; i < seats.getChildCount(); i++) {
            if (text(seats.getChildAt(i), R.id.seat_name).startsWith(seat)) {
                index = i;
            }
        }
        T next = TrainSteps.bookSeat(list, index, travelType);
        // Only the order form is waited on until it has loaded; any other screen is returned at
        // once.
        return next instanceof TrainOrderActivity ? OrderSteps.loaded(next) : next;
    }

    private static View row(TrainOrderActivity form, int position) {
        // Positions are child views of the list, so only rows laid out on screen can be reached.
        return ((ViewGroup) form.findViewById(R.id.passenger_list)).getChildAt(position);
    }

    private static List<String> passengers(TrainOrderActivity form) {
        return FlightOrderTest.rowTexts(form, R.id.passenger_list, R.id.name);
    }

    private TrainData.TrainOrder onlyOrder(String user) {
        List<TrainData.TrainOrder> orders = mBackend.trainOrdersOf(user);
        // Fails the test unless exactly one order is stored for the user.
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    /** Waits until the contact list shows these names, top to bottom. */
    private static void waitForContacts(final ListView list, String... expected) throws Exception {
        final List<String> names = Arrays.asList(expected);
        // The condition is polled until it holds; equals() demands the same names, count and
        // order, so an extra or missing contact keeps it false.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                List<String> shown = new ArrayList<String>();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    shown.add(((ContactModel) list.getAdapter().getItem(i)).userName);
                }
                return names.equals(shown);
            }
        });
    }

    private static List<String> names(TrainData.TrainOrder order) {
        // Names come back in the order the order stores its passengers.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < order.passengers.size(); i++) {
            names.add(order.passengers.get(i).name);
        }
        return names;
    }
}
