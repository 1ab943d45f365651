/*
 * Drives flight booking end to end under Robolectric in the zh-rCN locale, from a flight list
 * through the fill-order form to the order result screen, then checks the order that mBackend
 * stored for the user. Each test reaches a form through OrderSteps or RoundTripTest, fills it with
 * pickPerson, purpose and reason, and meets validation dialogs with seeMessage, which waits on
 * shownMessage and then dismisses the dialog. Most UI steps end with idle, which runs the main
 * looper's queued work so that callbacks and dialogs have happened before the next step reads the
 * screen.
 */
package com.selbevia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.common.OrderResultActivity;
import com.selbevia.android.common.SelectPolicyActivity;
import com.selbevia.android.flight.activity.FlightBackTripListActivity;
import com.selbevia.android.flight.activity.FlightContactorActivity;
import com.selbevia.android.flight.activity.FlightFillOrderActivity;
import com.selbevia.android.flight.activity.FlightListActivity;
import com.selbevia.android.flight.activity.FlightSearchActivity;
import com.selbevia.android.fragment.PersonListFragment;
import com.selbevia.android.server.Store;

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
public class FlightOrderTest extends AppTestCase {

    @Test
    public void privateTripForTwoWithContactDeliveryAndInsurance() throws Exception {
        // Five days ahead is past the 3 days zhangsan's policy asks for, so no days-ahead reason
        // is needed; the same day is later compared with the stored leg date as YYYY-MM-DD.
        DateTime day = DateTime.today(TimeZone.getDefault()).plusDays(5);
        FlightListActivity list = OrderSteps.oneWayList(home("zhangsan", "123456"), day);
        // Books the first fare of the list as a private trip and goes on to the fill-order form.
        FlightFillOrderActivity form = OrderSteps.bookFare(list, 0, R.id.travel_type_private);
        OrderSteps.loaded(form);

        // The traveller picker: a colleague and a frequent contact.
        PersonListFragment picker = open(form, R.id.edit_btn);
        // The picker has two pages; the first is searched at child 0, then the second is made
        // current before its list at child 1 is searched.
        ViewPager pages = (ViewPager) picker.findViewById(R.id.add_view_pager);
        pickPerson(pages.getChildAt(0), "孙伟");
        pages.setCurrentItem(1);
        pickPerson(pages.getChildAt(1), "王芳");
        // The done menu item confirms the picks; returnTo then hands the picker's result back to
        // the form, which adds one passenger row per pick in the order picked.
        shadowOf(picker).clickMenuItem(R.id.done);
        OrderSteps.returnTo(form, picker);
        assertEquals(Arrays.asList("孙伟", "王芳"), rowTexts(form, R.id.passenger_list, R.id.name));

        // A second contact next to the user.
        FlightContactorActivity contactor = open(form, R.id.edit_btn2);
        pickPerson(contactor.findViewById(R.id.flight_contactorList), "王芳");
        shadowOf(contactor).clickMenuItem(R.id.done);
        OrderSteps.returnTo(form, contactor);
        // The user is already the first contact row, so the picked contact is added after it.
        assertEquals(Arrays.asList("张三", "王芳"), rowTexts(form, R.id.contactor_layout, R.id.linkman_name));

        // Tickets by mail to one of the user's saved addresses.
        click(form, R.id.delivery_switch_pic);
        click(form, R.id.delivery_layout);
        RecyclerView addresses = (RecyclerView) form.findViewById(R.id.delivery_address_list);
        // Waits for exactly two saved addresses, then picks the second, whose text is asserted as
        // the order's delivery address.
        waitUntil(adapterHolds(addresses, 2));
        rowAt(addresses, 1).findViewById(R.id.address1_nodata_layout).performClick();
        idle();

        ViewGroup insurances = (ViewGroup) form.findViewById(R.id.flight_insurance_list);
        // Switches on the first insurance offer of the list; the first passenger's insuranceId is
        // later checked as 1.
        insurances.getChildAt(0).findViewById(R.id.insurance_switch).performClick();

        // "Other" as the purpose needs a remark.
        purpose(form, 4);
        // The first submit has purpose 4 and no remark, so it must stop with an error on the
        // remark field and not create an order.
        click(form, R.id.submit_btn);
        assertEquals(form.getString(R.string.flight_purpose_remark), error(form, R.id.travel_remark));
        type(form, R.id.travel_remark, "展会");
        // The total is read before the last submit so that it can be compared with the stored
        // amount, "￥" followed by order.amount.
        String total = text(form, R.id.total_price);
        click(form, R.id.submit_btn);

        // The successful submit opens the result screen, and pay stays visible because this order
        // needs no approval.
        OrderResultActivity result = follow(form);
        assertEquals(View.VISIBLE, result.findViewById(R.id.pay_btn).getVisibility());
        List<Store.Order> orders = mBackend.ordersOf("zhangsan");
        assertEquals(1, orders.size());
        Store.Order order = orders.get(0);
        // Id and amount lines are built from the same string resources the app formats, filled
        // with the stored order's values.
        assertEquals(result.getString(R.string.order_result_id, order.orderId), text(result, R.id.order_id));
        assertEquals(result.getString(R.string.order_result_amount, String.valueOf(order.amount)),
                text(result, R.id.order_amount));
        assertEquals(1, order.legs.size());
        assertEquals(day.format("YYYY-MM-DD"), order.legs.get(0).date);
        assertEquals(Arrays.asList("孙伟", "王芳"), passengerNames(order));
        assertEquals("张三", order.contacts.get(0).name);
        assertEquals("13900000011", order.contacts.get(1).mobile);
        assertEquals("中山路100号", order.deliveryAddress);
        assertEquals(1, order.passengers.get(0).insuranceId);
        assertEquals("其他", order.travelReason);
        assertEquals("￥" + order.amount, total);
    }

    @Test
    public void roundTripForColleaguesWaitsForApproval() throws Exception {
        // Outbound leaves in five days; the return, two days later, is checked as the second leg's
        // date.
        DateTime out = DateTime.today(TimeZone.getDefault()).plusDays(5);
        FlightSearchActivity search = RoundTripTest.roundTripSearch();
        // The same picker layout takes both taps: the first sets the outbound day, the second the
        // return.
        ViewGroup pickers = (ViewGroup) search.findViewById(R.id.date_picker_layout111);
        RoundTripTest.pickDay(pickers, out);
        RoundTripTest.pickDay(pickers, out.plusDays(2));
        click(search, R.id.search_btn);
        FlightListActivity outbound = follow(search);

        // Booked for others: the colleagues travelling, 赵敏's trips are always approved.
        SelectPolicyActivity colleagues = OrderSteps.bookFare(outbound, 0, R.id.travel_type_others);
        View staff = colleagues.findViewById(R.id.person_container);
        pickPerson(staff, "赵敏");
        pickPerson(staff, "孙伟");
        // The button confirms both picks and leads on to the return flights, where the second row
        // is booked.
        staff.findViewById(R.id.btn).performClick();
        FlightBackTripListActivity back = follow(colleagues);
        RoundTripTest.book(back, 1);
        FlightFillOrderActivity form = follow(back);
        OrderSteps.loaded(form);
        assertEquals(Arrays.asList("赵敏", "孙伟"), rowTexts(form, R.id.passenger_list, R.id.name));

        // 孙伟's trip is charged to 行政部 instead of his own cost centre.
        ((ViewGroup) form.findViewById(R.id.passenger_list)).getChildAt(1).findViewById(R.id.cost_center_layout)
                .performClick();
        // Choosing the third cost centre for the second passenger replaces the leader rows with
        // that centre's two approvers; the stored costCenterID and approvalCostID both become 3.
        pickListItem(2);
        assertEquals(Arrays.asList("王建国", "陈红"), rowTexts(form, R.id.cost_center_leader_layout, R.id.leader_name));
        purpose(form, 0);
        // Submitting before an approver is chosen shows select_approval1 and creates no order;
        // tapping the second leader row then lets the next submit through.
        click(form, R.id.submit_btn);
        seeMessage(form.getString(R.string.select_approval1));
        ((ViewGroup) form.findViewById(R.id.cost_center_leader_layout)).getChildAt(1).findViewById(R.id.content)
                .performClick();
        click(form, R.id.submit_btn);

        OrderResultActivity result = follow(form);
        // An order that waits for approval shows that status and hides the pay button.
        assertEquals(result.getString(R.string.order_result_wait_approval), text(result, R.id.pay_status));
        assertEquals(View.GONE, result.findViewById(R.id.pay_btn).getVisibility());
        Store.Order order = mBackend.ordersOf("zhangsan").get(0);
        assertEquals(Store.Order.STATUS_WAITING_APPROVAL, order.status);
        assertEquals(2, order.legs.size());
        assertEquals(out.plusDays(2).format("YYYY-MM-DD"), order.legs.get(1).date);
        assertEquals(Arrays.asList("赵敏", "孙伟"), passengerNames(order));
        assertEquals(1, order.passengers.get(0).costCenterID);
        assertEquals(3, order.passengers.get(1).costCenterID);
        assertEquals(3, order.approvalCostID);
    }

    @Test
    public void aTravellerBookedOnTheFlightBeforeIsAskedFirst() throws Exception {
        // Creates an earlier business-trip order for zhangsan, which the new booking below
        // collides with.
        PaymentTest.businessTripOrder("zhangsan", "123456");
        FlightListActivity list = OrderSteps.oneWayList(home("zhangsan", "123456"),
                DateTime.today(TimeZone.getDefault()).plusDays(5));
        final FlightFillOrderActivity form = OrderSteps.bookFare(list, 0, R.id.travel_type_self);
        OrderSteps.loaded(form);
        // Submitting shows the flight_booking_order question first; the order count is still 1
        // while the dialog waits for an answer.
        click(form, R.id.submit_btn);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return form.getString(R.string.flight_booking_order).equals(shownMessage());
            }
        });
        assertEquals(1, mBackend.ordersOf("zhangsan").size());

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        OrderResultActivity result = follow(form);
        assertEquals(2, mBackend.ordersOf("zhangsan").size());
        assertEquals(mBackend.ordersOf("zhangsan").get(1).orderId, result.getIntent().getStringExtra("orderId"));
    }

    @Test
    public void aFareThatBreaksThePolicyNeedsTheReasons() throws Exception {
        // Tomorrow is less than the 3 days ahead zhangsan's policy asks for; the dearest fare of
        // the flight is above both the lowest price of the window and the discount of 8.
        FlightListActivity list = OrderSteps.oneWayList(home("zhangsan", "123456"),
                DateTime.today(TimeZone.getDefault()).plusDays(1));
        RecyclerView flights = RoundTripTest.flights(list);
        // Two taps on the same card: the first sets the policy window, the second opens the fare
        // classes under it.
        rowAt(flights, 0).findViewById(R.id.card_layout).performClick();
        rowAt(flights, 0).findViewById(R.id.card_layout).performClick();
        idle();
        ViewGroup fares = (ViewGroup) list.findViewById(R.id.subclass_layout);
        // Books the last fare row, which the comment above takes as the dearest of the flight.
        fares.getChildAt(fares.getChildCount() - 1).findViewById(R.id.booking_btn).performClick();
        idle();
        // The trip type dialog tells the user's own policy.
        Dialog tripType = OrderSteps.tripTypeDialog();
        assertEquals(View.VISIBLE, tripType.findViewById(R.id.travel_type_self_policy).getVisibility());
        assertTrue(((TextView) tripType.findViewById(R.id.travel_type_self_policy)).getText().toString()
                .startsWith("普通员工差旅标准,"));
        tripType.findViewById(R.id.travel_type_self).performClick();
        FlightFillOrderActivity form = follow(list);
        OrderSteps.loaded(form);
        // The notice is filled with 1 day booked ahead, the 3 days the policy asks for and the
        // policy's name.
        assertEquals(form.getString(R.string.flight_predays_reason, "1", "3", "普通员工差旅标准"),
                text(form, R.id.delay_text));
        assertEquals(View.VISIBLE, form.findViewById(R.id.price_reason).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.discount_reason).getVisibility());

        // Each submit stops at the first reason still missing, in the order days ahead, price,
        // discount; once all three are chosen the submit goes through.
        click(form, R.id.submit_btn);
        seeMessage(form.getString(R.string.reason_predays_title));
        reason(form, R.id.spinner_days_reason, 1);
        click(form, R.id.submit_btn);
        seeMessage(form.getString(R.string.reason_price_title));
        reason(form, R.id.spinner_price_reason, 3);
        click(form, R.id.submit_btn);
        seeMessage(form.getString(R.string.reason_discount_title));
        reason(form, R.id.spinner_dicount_reaosn, 2);
        click(form, R.id.submit_btn);

        follow(form);
        Store.OrderLeg leg = mBackend.ordersOf("zhangsan").get(0).legs.get(0);
        // The stored reasons are the texts of the spinner items chosen at positions 1, 3 and 2.
        assertEquals("临时出差任务", leg.preDaysReason);
        assertEquals("与同行人员同一航班", leg.priceReason);
        assertEquals("客户或会议指定航班", leg.discountReason);
    }

    /** Chooses the reason at the position (0 is the prompt) in the reason spinner. */
    static void reason(FlightFillOrderActivity form, int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        // A Spinner hands its selection to the listener through the main looper, so idling lets
        // the form record the choice before the next submit.
        idle();
    }

    /** Picks the trip purpose at the position of the list the form offers. */
    static void purpose(FlightFillOrderActivity form, int position) {
        // Opens the purpose chooser, then pickListItem takes the entry at the position.
        click(form, R.id.travel_goal_view);
        pickListItem(position);
    }

    /** Taps the person with that name in the list under the root, once the list shows them. */
    static void pickPerson(final View root, final String name) throws Exception {
        // The list or its rows can arrive after the screen shows; positionOf gives -1 both when no
        // list is found and when the name is not yet listed, so the wait covers both cases.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return positionOf(shownList(root), name) >= 0;
            }
        });
        ListView list = shownList(root);
        int position = positionOf(list, name);
        // A row built by the adapter with no view to reuse is enough for performItemClick, which
        // calls the list's item click listener with that row, position and the adapter's id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /**
     * Returns the root itself when it is a ListView, or else the first of three known list ids
     * under it that is visible and already has an adapter; null when none qualifies.
     */
    private static ListView shownList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int id : new int[] {R.id.list_view, R.id.list, R.id.contact_list}) {
            View list = root.findViewById(id);
            if (list != null && list.getVisibility() == View.VISIBLE && ((ListView) list).getAdapter() != null) {
                return (ListView) list;
            }
        }
        return null;
    }

    /**
     * Matches the name against userName of PersonModel or ContactModel items; items of any other
     * type never match, and with duplicate names the first position wins.
     */
    private static int positionOf(ListView list, String name) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String itemName = item instanceof PersonModel ? ((PersonModel) item).userName
                    : item instanceof ContactModel ? ((ContactModel) item).userName : null;
            if (name.equals(itemName)) {
                return i;
            }
        }
        return -1;
    }

    /** The text with the id in each row of the container, top to bottom. */
    static List<String> rowTexts(Activity activity, int container, int id) {
        // The container must be a ViewGroup whose every child holds a view with the id, since each
        // child's text is read in turn.
        ViewGroup rows = (ViewGroup) activity.findViewById(container);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(text(rows.getChildAt(i), id));
        }
        return texts;
    }

    /**
     * Names in the order the order's passengers are stored, which the tests compare with the order
     * they were picked.
     */
    static List<String> passengerNames(Store.Order order) {
        List<String> names = new ArrayList<String>();
        for (Store.OrderPassenger passenger : order.passengers) {
            names.add(passenger.name);
        }
        return names;
    }

    /**
     * True only when the adapter is set and holds exactly count items; a list that has grown past
     * count does not pass.
     */
    static Condition adapterHolds(final RecyclerView list, final int count) {
        return new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        };
    }

    /** The message of the dialog on screen, or null. */
    static String shownMessage() {
        // Idles first so that a dialog posted by the last action is already showing when it is
        // looked for.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a message already handled by seeMessage cannot
        // satisfy a later wait.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // MaterialDialog keeps its text in a content view, while a plain AlertDialog's message is
        // read through its shadow; other dialog kinds give null.
        if (dialog instanceof MaterialDialog) {
            TextView content = ((MaterialDialog) dialog).getContentView();
            return content == null ? null : content.getText().toString();
        }
        if (dialog instanceof AlertDialog) {
            CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
            return message == null ? null : message.toString();
        }
        return null;
    }

    static void seeMessage(final String message) throws Exception {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return message.equals(shownMessage());
            }
        });
        // Dismissing the dialog once its message matches leaves the screen free for the next step
        // and the next dialog.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    static void idle() {
        // Runs every task queued on the main looper, including ones posted by the tasks it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
