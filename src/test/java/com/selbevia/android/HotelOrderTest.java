/*
 * Robolectric tests that drive the hotel order form against the backend stub held in mBackend,
 * plus one unit test of the guarantee rules in HotelHelper. Each screen test reaches a hotel's
 * detail page through HotelSteps and books a room and rate. It then fills the form's guests,
 * rooms, arrival time, contact, card or reason, and submits. It follows the started activity to
 * OrderResultActivity and checks the order the backend stored for the logged-in user. The helpers
 * at the end turn spinner choices, number-picker dialogs and dialog or field-error states into
 * single calls or polling conditions for waitUntil.
 */
package com.selbevia.android;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.business.hotel.GetGuaranteePolicyResponse;
import com.selbevia.android.common.OrderResultActivity;
import com.selbevia.android.common.SelectPolicyActivity;
import com.selbevia.android.fragment.PersonListFragment;
import com.selbevia.android.helper.HotelHelper;
import com.selbevia.android.hotel.activity.HotelDetailActivity;
import com.selbevia.android.hotel.activity.HotelOrderActivity;
import com.selbevia.android.server.HotelData;
import com.selbevia.android.server.Store;
import com.selbevia.android.train.activity.TrainContactorActivity;
import com.selbevia.android.utils.StringUtils;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotelOrderTest extends AppTestCase {

    /**
     * Location allowed: the hotel list asks for it otherwise, and that request, never answered,
     * would be taken for the screen a later answer of the backend opens.
     */
    @Before
    public void allowLocation() {
        // The grant goes to the shadow of the current sandbox's application, so each test gets it
        // again through this @Before method.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Covers a private stay for two guests in two rooms. Two bad card or holder values are refused
     * with no order stored, before a valid card guarantees the booking.
     */
    @Test
    public void privateTripForTwoInTwoRoomsGuaranteedByCard() throws Exception {
        // Thursday to Sunday: the Friday and Saturday nights cost more; the policy has a service fee.
        DateTime in = DateTime.today(TimeZone.getDefault()).plusDays(5);
        // date4j numbers weekdays from 1 for Sunday, so 5 is Thursday. Starting five days out and
        // stepping at most six days gives a Thursday check-in. With three nights, that means
        // Thursday, Friday and Saturday, which produces the three night prices checked at the end.
        while (in.getWeekDay() != 5) {
            in = in.plusDays(1);
        }
        // Logs in, searches the city for that check-in date and three nights, and opens the named
        // hotel's detail page.
        HotelDetailActivity detail = HotelSteps.detail(home("zhangsan", "123456"), "Beijing", in, 3,
                "北京国贸商务酒店");
        // Books the named room and rate as a private trip. The form is used only once
        // OrderSteps.loaded hands it back.
        HotelOrderActivity form = OrderSteps.loaded(
                HotelSteps.<HotelOrderActivity>book(detail, "商务大床房", "含早", R.id.travel_type_private));

        // The guests: a colleague from the picker and a new guest added there.
        PersonListFragment picker = open(form, R.id.edit_btn);
        // The pager's first page holds the colleague list that the first guest is picked from.
        ViewPager pages = (ViewPager) picker.findViewById(R.id.add_view_pager);
        FlightOrderTest.pickPerson(pages.getChildAt(0), "孙伟");
        click(picker, R.id.button_floating_action);
        // The floating button shows the add-guest dialog. As the latest dialog, it is the one the
        // new name is typed into.
        MaterialDialog add = (MaterialDialog) ShadowDialog.getLatestDialog();
        type(add.getCustomView(), R.id.user_name, "韩梅梅");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        // Saving the new guest finishes only when the dialog closes, so the backend's contact list
        // is checked after that.
        waitUntil(closed(add));
        assertTrue(mBackend.contactsOf("zhangsan").contains("韩梅梅"));
        // The done item finishes the picker, and returnTo passes its result back to the form.
        shadowOf(picker).clickMenuItem(R.id.done);
        OrderSteps.returnTo(form, picker);
        assertEquals(Arrays.asList("孙伟", "韩梅梅"), FlightOrderTest.rowTexts(form, R.id.consumer_list, R.id.name));
        // With a single room the card guarantee section stays hidden.
        assertEquals(View.GONE, form.findViewById(R.id.dc_layout).getVisibility());

        // Two rooms of this policy need a card guarantee of a night of each.
        pick(form, R.id.room_count_layout, R.id.number_picker, 2);
        // The room-count rule of this rate is met at two rooms, so the guarantee section appears.
        assertEquals(View.VISIBLE, form.findViewById(R.id.dc_layout).getVisibility());
        // The picked value 20 is shown as the hour "20:00", and the stored order keeps the same
        // text.
        pick(form, R.id.arrive_time_layout, R.id.arrive_time_picker, 20);
        assertEquals("20:00", text(form, R.id.arrive_time));

        // The contact picker is a separate activity. Picking a person there and returning fills
        // the contact name, and that person's mobile ends up as the order's contactMobile.
        TrainContactorActivity contactor = open(form, R.id.contactor_layout);
        ListView contacts = (ListView) contactor.findViewById(R.id.train_contactorList);
        FlightOrderTest.pickPerson(contacts, "王芳");
        OrderSteps.returnTo(form, contactor);
        assertEquals("王芳", text(form, R.id.contactor_name));

        // The bank at spinner position 1 is the one the stored order names as cardBank.
        choose((Spinner) form.findViewById(R.id.spinner_bank), 1);
        type(form, R.id.card_number_text, "6217001234567893");
        type(form, R.id.cvv_text, "123");
        // The expiry year is set two years ahead and the month is left at the picker's default.
        // The expected label is rebuilt from both, so a default month of 3 gives "<year>-03".
        int year = DateTime.today(TimeZone.getDefault()).getYear() + 2;
        click(form, R.id.validity_layout);
        MaterialDialog expiry = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) expiry.getCustomView().findViewById(R.id.validity_year_picker)).setValue(year);
        int month = ((NumberPicker) expiry.getCustomView().findViewById(R.id.validity_month_picker)).getValue();
        // Confirms the expiry dialog, which writes the chosen year and month into the validity
        // field.
        PaymentTest.press(expiry);
        assertEquals(String.format(Locale.US, "%d-%02d", year, month), text(form, R.id.validity_text));
        type(form, R.id.card_holder_name, "韩梅梅");
        type(form, R.id.card_holder_mobile_text, "13900000021");
        type(form, R.id.holder_id_text, "11010519491231002X");

        // A number no cooperative bank issued.
        click(form, R.id.submit_btn);
        // The card-number check reports its error later, so the test polls for the first
        // card-number message instead of reading it once.
        waitUntil(fieldError(form, R.id.card_number_text, form.getString(R.string.credit_card_number_error1)));
        // A refused card leaves the backend with no hotel order for the user.
        assertEquals(0, mBackend.hotelOrdersOf("zhangsan").size());

        // A number that passes the bank check replaces the refused one, so only the holder ID is
        // wrong on the next submit.
        type(form, R.id.card_number_text, "6253301234567892");
        // A holder ID number with an impossible birth date (30 February) is refused and no order is placed.
        type(form, R.id.holder_id_text, "110105199002300010");
        click(form, R.id.submit_btn);
        // The holder-ID error is read straight after the click, so this check reports without
        // waiting.
        assertEquals(form.getString(R.string.credit_card_holder_id_error), error(form, R.id.holder_id_text));
        assertEquals(0, mBackend.hotelOrdersOf("zhangsan").size());
        // Restores a valid holder ID so the next submit goes through.
        type(form, R.id.holder_id_text, "11010519491231002X");

        // The amount and guarantee labels are read before submitting so they can be compared with
        // what the backend stored.
        String amount = text(form, R.id.amount);
        String guarantee = text(form, R.id.guarantee_amount);
        click(form, R.id.submit_btn);
        // follow returns the activity the form started after a successful submit.
        OrderResultActivity result = follow(form);
        // A card-guaranteed order is paid at the hotel, so the result page shows that status and
        // no pay button.
        assertEquals(result.getString(R.string.order_result_pay_at_hotel), text(result, R.id.pay_status));
        assertEquals(View.GONE, result.findViewById(R.id.pay_btn).getVisibility());

        // The only order stored for this user is the one just placed.
        HotelData.HotelOrder order = mBackend.hotelOrdersOf("zhangsan").get(0);
        assertEquals(HotelData.HotelOrder.STATUS_CONFIRMED, order.status);
        assertEquals(Arrays.asList("孙伟", "韩梅梅"), guestNames(order));
        assertEquals(2, order.roomNumber);
        assertEquals("20:00", order.arriveTime);
        assertEquals("王芳", order.contactName);
        assertEquals("13900000011", order.contactMobile);
        assertEquals("中国工商银行", order.cardBank);
        assertEquals("7892", order.cardLast4);
        // One price per night: Thursday at 680, then Friday and Saturday at 740 each.
        assertEquals(Arrays.asList(680, 740, 740), order.nightPrices);
        assertEquals(20, order.serviceFee);
        // The label is "￥" followed by the float form of guaranteeAmount, so an amount of 1480
        // reads "￥1480.0".
        assertEquals("￥" + (float) order.guaranteeAmount, guarantee);
        assertEquals("￥" + StringUtils.formatDouble1(order.amount), amount);
        // comeDate keeps the check-in day in date4j's YYYY-MM-DD form.
        assertEquals(in.format("YYYY-MM-DD"), order.comeDate);
    }

    /**
     * Covers a business booking for two colleagues, made through the policy selection screen. The
     * first guest's nightly cap is exceeded, so a price reason is required, and the prepaid rate
     * leaves the order unpaid.
     */
    @Test
    public void businessTripForTwoColleaguesAbovePolicyPrepaid() throws Exception {
        DateTime in = DateTime.today(TimeZone.getDefault()).plusDays(5);
        // Here the detail page is reached from the hotel list, opened for two nights from the
        // check-in date.
        HotelDetailActivity detail = HotelSteps.detail(HotelSteps.list(home("zhangsan", "123456"), "Shanghai", in, 2, true),
                "上海徐家汇精品酒店");
        // Booking for others opens the colleague and policy selection screen instead of the form.
        SelectPolicyActivity colleagues = HotelSteps.book(detail, "精品大床房", "预付含早", R.id.travel_type_others);
        View staff = colleagues.findViewById(R.id.person_container);
        FlightOrderTest.pickPerson(staff, "赵敏");
        FlightOrderTest.pickPerson(staff, "周婷");
        // The container's button confirms the two picks, and the form that opens lists them in
        // pick order.
        staff.findViewById(R.id.btn).performClick();
        HotelOrderActivity form = OrderSteps.loaded(HotelOrderTest.<HotelOrderActivity>follow(colleagues));
        assertEquals(Arrays.asList("赵敏", "周婷"), FlightOrderTest.rowTexts(form, R.id.consumer_list, R.id.name));
        // The reason card appears as soon as the form loads, because the price is above the
        // policy.
        assertEquals(View.VISIBLE, form.findViewById(R.id.reason_card_view).getVisibility());
        // The room count stays at one even with two guests.
        assertEquals("1间", text(form, R.id.room_count));

        // 周婷's stay is charged to 市场部.
        ((ViewGroup) form.findViewById(R.id.consumer_list)).getChildAt(1).findViewById(R.id.edit).performClick();
        // Lets the main looper show the dialog that the second guest's edit button opens.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog guest = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The cost-centre field opens a list. Its item 1 is the cost centre stored for the second
        // guest.
        guest.getCustomView().findViewById(R.id.user_costCenter).performClick();
        pickListItem(1);
        PaymentTest.press(guest);

        // 赵敏's policy caps a night at 400: the stay needs a reason.
        click(form, R.id.submit_btn);
        // The first submit stops at the price-reason message and stores no order.
        FlightOrderTest.seeMessage(form.getString(R.string.reason_price_title));
        // Spinner position 2 is the reason whose code the stored order carries.
        choose((Spinner) form.findViewById(R.id.spinner_price_reason), 2);
        String amount = text(form, R.id.amount);
        click(form, R.id.submit_btn);
        OrderResultActivity result = follow(form);
        // A prepaid rate leaves the order waiting for payment, so the pay button is shown.
        assertEquals(result.getString(R.string.order_result_wait_pay), text(result, R.id.pay_status));
        assertEquals(View.VISIBLE, result.findViewById(R.id.pay_btn).getVisibility());

        HotelData.HotelOrder order = mBackend.hotelOrdersOf("zhangsan").get(0);
        // The prepaid order is stored as unpaid, unlike the confirmed card-guaranteed one.
        assertEquals(Store.Order.STATUS_UNPAID, order.status);
        assertEquals("U004", order.policyUid);
        assertEquals("会议或客户指定酒店", order.reasonCode);
        assertEquals(Arrays.asList("赵敏", "周婷"), guestNames(order));
        assertEquals("RD01", order.guests.get(0).costCenter);
        assertEquals("MK01", order.guests.get(1).costCenter);
        // The stored night count matches the two nights searched.
        assertEquals(2, order.nights);
        assertEquals("￥" + StringUtils.formatDouble1(order.amount), amount);
    }

    /**
     * Covers a business booking for the user alone. The guest list cannot be edited, no guarantee
     * is asked, and reason position 1 allows the price above the user's cap.
     */
    @Test
    public void businessTripForOneselfAbovePolicyWithReason() throws Exception {
        DateTime in = DateTime.today(TimeZone.getDefault()).plusDays(5);
        HotelDetailActivity detail = HotelSteps.detail(home("zhangsan", "123456"), "Shanghai", in, 1,
                "上海外滩江景酒店");
        HotelOrderActivity form = OrderSteps.loaded(
                HotelSteps.<HotelOrderActivity>book(detail, "高级双床房", "无早", R.id.travel_type_self));
        // The user stays alone, in one room, charged to their own cost centre, above their 400.
        List<String> guests = FlightOrderTest.rowTexts(form, R.id.consumer_list, R.id.name);
        // Booking for oneself puts exactly one guest, the user, on the form.
        assertEquals(1, guests.size());
        assertEquals(View.GONE, form.findViewById(R.id.edit_btn).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.guarantee_layout).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.reason_card_view).getVisibility());
        choose((Spinner) form.findViewById(R.id.spinner_price_reason), 1);
        click(form, R.id.submit_btn);
        OrderResultActivity result = follow(form);
        assertEquals(result.getString(R.string.order_result_pay_at_hotel), text(result, R.id.pay_status));

        HotelData.HotelOrder order = mBackend.hotelOrdersOf("zhangsan").get(0);
        // The booking for oneself is stored with fee type "PUB".
        assertEquals("PUB", order.feeType);
        assertEquals("U001", order.policyUid);
        assertEquals("协议酒店已满房", order.reasonCode);
        assertEquals(guests, guestNames(order));
        assertEquals("RD01", order.guests.get(0).costCenter);
        assertEquals(1, order.roomNumber);
    }

    /**
     * Checks HotelHelper's guarantee rules directly. A card is needed from the arrival hour on or
     * from the room count on, and the amount covers either the first night of each room or the
     * whole stay.
     */
    @Test
    public void cardGuaranteeByArrivalHourOrRoomCountOfFirstNightOrWholeStay() {
        GetGuaranteePolicyResponse rule = new GetGuaranteePolicyResponse();
        rule.isTimeGuarantee = true;
        rule.arriveHour = 18;
        rule.isRoomCountGuarantee = true;
        rule.roomCount = 2;
        rule.guaranteeMode = 1;
        // One room, below the count of two, at 17, before the hour of 18, so no guarantee is
        // needed.
        assertFalse(HotelHelper.isNeedGuarantee(rule, 1, 17));
        // The arrival hour itself already counts, so 18 needs a guarantee.
        assertTrue(HotelHelper.isNeedGuarantee(rule, 1, 18));
        // 01:00 the next morning is hour 25, later than 18:00.
        assertTrue(HotelHelper.isNeedGuarantee(rule, 1, 25));
        // Two rooms reach the room count, so even a noon arrival needs a guarantee.
        assertTrue(HotelHelper.isNeedGuarantee(rule, 2, 12));

        // First night of each room, or the whole stay.
        assertEquals(1760f, HotelHelper.getGuaranteeAmount(rule, 880f, 2, 3), 0f);
        // Mode 1 charged the first night of each room: 880 × 2 rooms = 1760. Mode 2 charges every
        // night of every room: 880 × 2 × 3 nights = 5280.
        rule.guaranteeMode = 2;
        assertEquals(5280f, HotelHelper.getGuaranteeAmount(rule, 880f, 2, 3), 0f);

        // A rule without a time or a count never asks for a card.
        rule.isTimeGuarantee = false;
        rule.isRoomCountGuarantee = false;
        // With both triggers off, five rooms arriving at hour 30 still need no card.
        assertFalse(HotelHelper.isNeedGuarantee(rule, 5, 30));
    }

    /**
     * Chooses the spinner's item as a tap in its list does: the selection is reported with the
     * item's view once the spinner is laid out (Robolectric's shortcut reports no view).
     */
    static void choose(Spinner spinner, int position) {
        // Switches Robolectric to real spinner selection. The finally block clears the property,
        // so later spinners in the same run get the default behaviour back.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            spinner.setSelection(position);
            // Runs the queued main-looper work, which delivers the selection to the spinner's
            // listener before the caller goes on.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Opens the number picker dialog the row opens, sets the value and confirms. */
    private static void pick(HotelOrderActivity form, int row, int picker, int value) {
        // The row's click shows the picker dialog, which is then taken as the latest dialog.
        click(form, row);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.getCustomView().findViewById(picker)).setValue(value);
        // Confirming the dialog writes the value back into the form's row.
        PaymentTest.press(dialog);
    }

    /**
     * Holds once the dialog is no longer showing, for example after its positive button has saved
     * and dismissed it.
     */
    private static Condition closed(final Dialog dialog) {
        return new Condition() {
            @Override
            public boolean holds() {
                return !dialog.isShowing();
            }
        };
    }

    /**
     * Holds when the field's error equals the message. Calling equals on the message, not on the
     * error, keeps a field with no error at false.
     */
    private static Condition fieldError(final HotelOrderActivity form, final int id, final String message) {
        return new Condition() {
            @Override
            public boolean holds() {
                return message.equals(error(form, id));
            }
        };
    }

    /**
     * Keeps the stored guests' order, so the result can be compared with the order shown on the
     * form.
     */
    private static List<String> guestNames(HotelData.HotelOrder order) {
        List<String> names = new ArrayList<String>();
        for (HotelData.HotelGuest guest : order.guests) {
            names.add(guest.name);
        }
        return names;
    }
}
