/*
 * Exercises the flight order form reached by booking a private trip, each test starting from a
 * fresh form. Where prices matter, two colleagues are picked as passengers. Contacts are chosen
 * and added through the contact picker and checked against the backend stub. Delivery, insurance
 * and boarding check are toggled while the shown total is compared. The other trip purpose and the
 * passenger edit fragment are checked for their errors. The last test calls the helper's passenger
 * and contact checks directly, reading each failure from the alert dialog it shows.
 */
package com.selbevia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.flight.activity.FlightContactorActivity;
import com.selbevia.android.flight.activity.FlightFillOrderActivity;
import com.selbevia.android.helper.CommonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selbevia.android.TravellerPickerTest.clicked;
import static com.selbevia.android.TravellerPickerTest.passengers;
import static com.selbevia.android.TravellerPickerTest.pickColleagues;
import static com.selbevia.android.TravellerPickerTest.privateOrderForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parts of the flight order form: contacts, delivery, insurance and boarding check, purpose, passengers. */
@RunWith(RobolectricTestRunner.class)
public class OrderFormTest extends AppTestCase {

    @Test
    public void contactsArePickedAndAddedUpToThreeAndShownOnTheForm() throws Exception {
        FlightFillOrderActivity form = privateOrderForm();
        // The form starts with the signed-in user as its only contact.
        assertEquals(Arrays.asList("张三"), contacts(form));
        FlightContactorActivity picker = follow(clicked(form, R.id.edit_btn2));
        ListView list = (ListView) picker.findViewById(R.id.flight_contactorList);
        // The picker fills its list asynchronously, so the test waits for this exact order, with
        // the signed-in user's entry last.
        waitForNames(list, "王芳", "赵强", "张三");

        click(picker, R.id.button_floating_action);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View add = dialog.getCustomView();
        type(add, R.id.user_name, "李雷");
        // A ten-digit number gets the phone error and keeps the dialog open; the eleven-digit one
        // below is accepted.
        type(add, R.id.user_telephone, "1390000003");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(picker.getString(R.string.input_phone_error), error(add, R.id.user_telephone));
        type(add, R.id.user_telephone, "13900000031");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The saved contact joins the list before the user's own entry, and the stub now stores it
        // for the account in the same order.
        waitForNames(list, "王芳", "赵强", "李雷", "张三");
        assertEquals(picker.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("王芳", "赵强", "李雷"), mBackend.contactsOf("zhangsan"));

        tap(list, "王芳");
        tap(list, "赵强");
        tap(list, "李雷");
        // The user's own entry starts ticked, so the three taps above make four. Done then refuses
        // with a toast, and the picker stays open.
        shadowOf(picker).clickMenuItem(R.id.done);
        assertEquals(picker.getString(R.string.flightcontactor), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // Tapping the user's entry unticks it, leaving three, which done accepts.
        tap(list, "张三");
        shadowOf(picker).clickMenuItem(R.id.done);
        OrderSteps.returnTo(form, picker);
        // Once the picker's result reaches the form, the form lists just the three picked, in list
        // order.
        assertEquals(Arrays.asList("王芳", "赵强", "李雷"), contacts(form));
    }

    @Test
    public void ticketsAreTakenAtAPickUpPointOrSentToTheCompany() throws Exception {
        FlightFillOrderActivity form = privateOrderForm();
        pickColleagues(form, "赵敏", "孙伟");
        // With two passengers and no delivery chosen, the total starts at 1600.0.
        assertEquals(total(form, "1600.0"), text(form, R.id.total_price));
        click(form, R.id.delivery_switch_pic);
        assertEquals(View.VISIBLE, form.findViewById(R.id.delivery).getVisibility());

        // A counter pick-up shows the counter's address and phone but no receiver, and leaves the
        // total unchanged.
        pickAddress(form, "机场柜台自取", 0);
        assertEquals(":机场柜台自取", text(form, R.id.delivery_type));
        assertEquals(":上海虹桥国际机场T2出发层12号票务柜台", text(form, R.id.delivery_address));
        assertEquals(form.getString(R.string.flight_receiver_phone) + ":021-52341234", text(form, R.id.delivery_mobile));
        assertEquals(View.GONE, form.findViewById(R.id.delivery_receiver).getVisibility());
        assertEquals(total(form, "1600.0"), text(form, R.id.total_price));

        // Company delivery adds a receiver line to the address and mobile, and also costs nothing.
        pickAddress(form, "公司统一配送", 0);
        assertEquals(":公司统一配送", text(form, R.id.delivery_type));
        assertEquals(":北京市北京市朝阳区建国路88号A座1201", text(form, R.id.delivery_address));
        assertEquals(form.getString(R.string.flight_receiver_label) + ":陈红", text(form, R.id.delivery_receiver));
        assertEquals(form.getString(R.string.flight_receiver_phone) + ":13800000010", text(form, R.id.delivery_mobile));
        assertEquals(total(form, "1600.0"), text(form, R.id.total_price));

        // Mail delivery adds its fee of 20, and taking the tickets at the counter afterwards drops it again.
        click(form, R.id.delivery_layout);
        RecyclerView addresses = (RecyclerView) form.findViewById(R.id.delivery_address_list);
        // The address list fills asynchronously, so the test waits for two rows before tapping the
        // inner layout of the second.
        waitUntil(FlightOrderTest.adapterHolds(addresses, 2));
        rowAt(addresses, 1).findViewById(R.id.address1_nodata_layout).performClick();
        assertEquals(total(form, "1620.0"), text(form, R.id.total_price));
        pickAddress(form, "机场柜台自取", 0);
        assertEquals(total(form, "1600.0"), text(form, R.id.total_price));
    }

    @Test
    public void insuranceAndBoardingCheckAreAddedAndExplained() throws Exception {
        FlightFillOrderActivity form = privateOrderForm();
        pickColleagues(form, "赵敏", "孙伟");

        click(form, R.id.insurance_info);
        // Each explanation is a fragment that retitles the action bar. Back removes it and puts
        // the form's own title back.
        assertTrue(shown(form, "InsuranceInfoFragment"));
        assertEquals(form.getString(R.string.flight_insurance_info), form.getSupportActionBar().getTitle());
        form.onBackPressed();
        assertFalse(shown(form, "InsuranceInfoFragment"));
        assertEquals(form.getString(R.string.fill_order), form.getSupportActionBar().getTitle());

        click(form, R.id.boarding_explain);
        assertTrue(shown(form, "BoardingExxplainFragment"));
        assertEquals(form.getString(R.string.flight_boarding_check), form.getSupportActionBar().getTitle());
        form.onBackPressed();
        assertFalse(shown(form, "BoardingExxplainFragment"));

        // One unit per traveller for the boarding check, 20 per traveller for the first insurance.
        click(form, R.id.boarding_switch);
        // With two travellers: 1600 + 2 = 1602 with the check, 1602 + 2 × 20 = 1642 with the first
        // insurance, and 1642 − 2 = 1640 once the check is off again.
        assertEquals(total(form, "1602.0"), text(form, R.id.total_price));
        ViewGroup insurances = (ViewGroup) form.findViewById(R.id.flight_insurance_list);
        // Two insurance rows are offered, and only the first is switched on.
        assertEquals(2, insurances.getChildCount());
        insurances.getChildAt(0).findViewById(R.id.insurance_switch).performClick();
        assertEquals(total(form, "1642.0"), text(form, R.id.total_price));
        click(form, R.id.boarding_switch);
        assertEquals(total(form, "1640.0"), text(form, R.id.total_price));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theOtherTripPurposeNeedsARemark() throws Exception {
        FlightFillOrderActivity form = privateOrderForm();
        pickColleagues(form, "赵敏", "孙伟");
        // Purpose index 4 is compared against its Chinese label, which is why this test runs under
        // the Chinese locale.
        FlightOrderTest.purpose(form, 4);
        assertEquals("其他", text(form, R.id.travel_goal_view));

        // Submitting without a remark puts the error on the remark field and sends no order, so
        // the stub records none for the user.
        click(form, R.id.submit_btn);
        assertEquals(form.getString(R.string.flight_purpose_remark), error(form, R.id.travel_remark));
        assertTrue(mBackend.ordersOf("zhangsan").isEmpty());
    }

    @Test
    public void aPassengerIsEditedWithTheNameRules() throws Exception {
        FlightFillOrderActivity form = privateOrderForm();
        pickColleagues(form, "赵敏", "孙伟");
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.passenger_list);
        // The second row's edit button opens the edit fragment for the second colleague. Idling
        // lets the fragment attach before its view is read.
        rows.getChildAt(1).findViewById(R.id.edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View edit = form.getFragmentManager().findFragmentByTag("ModifyPassengerFragment").getView();
        assertEquals("孙伟", text(edit, R.id.modify_cn_name));
        assertEquals("Sun/Wei", text(edit, R.id.modify_en_name));

        // Latin letters followed by more Chinese characters are rejected on save, and the fragment
        // stays open.
        type(edit, R.id.modify_cn_name, "孙A伟");
        edit.findViewById(R.id.modify_save).performClick();
        assertEquals("英文之后不可再输入中文", error(edit, R.id.modify_cn_name));
        type(edit, R.id.modify_cn_name, "孙小伟");
        // With valid Chinese and English names, saving closes the fragment, and the second
        // passenger shows the new Chinese name.
        type(edit, R.id.modify_en_name, "SUN/XIAO WEI");
        edit.findViewById(R.id.modify_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(form, "ModifyPassengerFragment"));
        assertEquals(Arrays.asList("赵敏", "孙小伟"), passengers(form));
    }

    @Test
    public void passengerNamesAndContactsAreCheckedBeforeAnOrderIsSent() {
        // A bare activity is enough to give the helper a context for its strings and dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty passenger list is refused with the select-passenger message.
        assertEquals(activity.getString(R.string.order_select_passenger), passengerError(activity));
        // Chinese names, with English letters only at the end.
        assertEquals("", passengerError(activity, cn("张三"), cn("张San"), cn("阿依古丽买买提")));
        // A one-character Chinese name fails the length check. The message names the failing
        // passenger, here the second of two.
        assertEquals(activity.getString(R.string.name_length_error1, "张"), passengerError(activity, cn("张三"), cn("张")));
        assertEquals(activity.getString(R.string.name_form_error, "张三#"), passengerError(activity, cn("张三#")));
        assertEquals(activity.getString(R.string.name_error_CN_EN_CN, "张San三"), passengerError(activity, cn("张San三")));
        // The train rules take "·", the flight rules do not.
        assertEquals(activity.getString(R.string.name_form_error, "阿依·木"), passengerError(activity, cn("阿依·木")));
        // Module 2 applies the train rules, under which the same name passes.
        assertEquals("", error(activity, 2, cn("阿依·木")));
        // English names as LAST/FIRST MIDDLE.
        assertEquals("", passengerError(activity, en("ZHANG", "SAN", null), en("ZHANG", "SAN", "MING")));
        // Digits fail the English form check, and a one-letter last name fails the length check. A
        // space inside the last or first name fails, and the middle name must be one word without
        // spaces.
        assertEquals(activity.getString(R.string.name_EN_name_error1, "ZHANG1/SAN"), passengerError(activity, en("ZHANG1", "SAN", null)));
        assertEquals(activity.getString(R.string.lastname_length_error, "Z/SAN"), passengerError(activity, en("Z", "SAN", null)));
        assertEquals(activity.getString(R.string.lastname_form_error, "DE LA/CRUZ"), passengerError(activity, en("DE LA", "CRUZ", null)));
        assertEquals(activity.getString(R.string.firstname_form_error, "ZHANG/SAN FENG"), passengerError(activity, en("ZHANG", "SAN FENG", null)));
        assertEquals(activity.getString(R.string.middlename_form_error, "ZHANG/SAN MING LI"), passengerError(activity, en("ZHANG", "SAN", "MING LI")));
        // 28 characters pass; the middle name counts towards the length.
        assertEquals("", passengerError(activity, en("ABCDEFGHIJ", "ABCDEFGHIJ", "ABCDEF")));
        // The same name with a seven-letter middle name is 10 + 1 + 10 + 1 + 7 = 29 characters,
        // one over, and gets the length message.
        assertEquals(activity.getString(R.string.name_length_error2, "ABCDEFGHIJ/ABCDEFGHIJ ABCDEFG"),
                passengerError(activity, en("ABCDEFGHIJ", "ABCDEFGHIJ", "ABCDEFG")));
        // A passenger with no ID card is refused by name even though the other passenger is valid.
        PersonModel noCard = cn("赵强");
        noCard.cardList.clear();
        assertEquals(activity.getString(R.string.order_passenger_no_card, "赵强"), passengerError(activity, cn("张三"), noCard));

        // No contacts at all are refused with the add-contact message.
        assertEquals(activity.getString(R.string.order_add_contact), contactError(activity));
        // The email is optional: a null one passes, while a present one must be well formed.
        assertEquals("", contactError(activity, contact("张三", "13800000001", "zhangsan@example.com"),
                contact("王芳", "13900000011", null)));
        // A name of only blanks counts as missing.
        assertEquals(activity.getString(R.string.tip_input_name), contactError(activity, contact(" ", "13800000001", null)));
        assertEquals(activity.getString(R.string.input_mobile), contactError(activity, contact("张三", null, null)));
        // A ten-digit mobile gets the phone error, and an email with no @ gets the email error.
        assertEquals(activity.getString(R.string.input_phone_error), contactError(activity, contact("张三", "1380000000", null)));
        assertEquals(activity.getString(R.string.input_email_error),
                contactError(activity, contact("张三", "13800000001", "zhangsan.example.com")));
    }

    private static String passengerError(Activity activity, PersonModel... people) {
        // Module 1 applies the flight rules.
        return error(activity, 1, people);
    }

    /** What checkPassenger shows for the travellers of a flight (1) or train (2) order, "" when they pass. */
    private static String error(Activity activity, int module, PersonModel... people) {
        // The people are copied into an ArrayList, the list type the check is given, and the
        // check's boolean result is turned into the shown message.
        return shownError(CommonHelper.checkPassenger(activity, new ArrayList<PersonModel>(Arrays.asList(people)), module));
    }

    private static String contactError(Activity activity, ContactModel... contacts) {
        return shownError(CommonHelper.checkContacts(activity, new ArrayList<ContactModel>(Arrays.asList(contacts))));
    }

    private static String shownError(boolean passed) {
        // Idling first lets any dialog the check posted be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        if (passed) {
            return "";
        }
        // Only a failed check is read back. The latest dialog is dismissed, so it does not stay
        // open while later checks in the same test show theirs.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    /** A traveller as the order form holds him: a name, the name it sends, an ID card. */
    private static PersonModel cn(String name) {
        // Each traveller gets one ID card, so the name rules decide the outcome unless the list is
        // cleared, as in the no-card case.
        PersonModel person = new PersonModel();
        person.userName = name;
        person.applyUserName = name;
        person.cardList = new ArrayList<IDCardModel>();
        IDCardModel card = new IDCardModel();
        card.cardNumber = "110101198803151237";
        person.cardList.add(card);
        return person;
    }

    private static PersonModel en(String last, String first, String middle) {
        // Starting from cn(null) leaves the Chinese names null, so the English names are the ones
        // checked, still with one ID card.
        PersonModel person = cn(null);
        person.lastName = last;
        person.firstName = first;
        person.middleName = middle;
        return person;
    }

    private static ContactModel contact(String name, String mobile, String email) {
        ContactModel contact = new ContactModel();
        contact.userName = name;
        contact.mobilephone = mobile;
        contact.email = email;
        return contact;
    }

    /** The total as the form writes it. */
    private static String total(Activity form, String amount) {
        // The amount is prefixed with the currency string, so "1600.0" becomes that string
        // followed by 1600.0.
        return form.getString(R.string.rmb) + amount;
    }

    private static boolean shown(Activity form, String tag) {
        // Idling applies pending fragment transactions. A fragment counts as shown only if it is
        // found by its tag and is still added.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = form.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded();
    }

    /** Opens the delivery picker, chooses the delivery type and taps the address in the row. */
    private static void pickAddress(FlightFillOrderActivity form, String deliveryType, int row) throws Exception {
        click(form, R.id.delivery_layout);
        // The picker fragment is looked up right after the click. Its type buttons are matched by
        // the start of their text, and every button that matches is clicked.
        View picker = form.getFragmentManager().findFragmentByTag("DeliveryAddressFragment").getView();
        ViewGroup types = (ViewGroup) picker.findViewById(R.id.delivery_type_group);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (((TextView) types.getChildAt(i)).getText().toString().startsWith(deliveryType)) {
                types.getChildAt(i).performClick();
            }
        }
        // The list is laid out before its row is read. The row's inner layout is tapped when it
        // has one, otherwise the row itself.
        View address = rowAt(layOut(picker.findViewById(R.id.delivery_address_list)), row);
        View tapped = address.findViewById(R.id.address1_nodata_layout);
        (tapped != null ? tapped : address).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking an address must close the picker.
        assertFalse(shown(form, "DeliveryAddressFragment"));
    }

    /** The names of the contacts the order form lists. */
    private static List<String> contacts(FlightFillOrderActivity form) {
        return FlightOrderTest.rowTexts(form, R.id.contactor_layout, R.id.linkman_name);
    }

    /**
     * Each row is built fresh from the adapter, so every item is read whether or not the list has
     * laid it out.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.contact_name));
        }
        return names;
    }

    private static void waitForNames(final ListView list, String... expected) throws Exception {
        // The match is exact, order included, so a missing, extra or misplaced name keeps the wait
        // going.
        final List<String> names = Arrays.asList(expected);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return names.equals(names(list));
            }
        });
    }

    /** Taps the contact's row, which ticks or unticks him. */
    private static void tap(ListView list, String name) {
        // The row is found by its name, and an absent name fails with that name in the message.
        // performItemClick reaches the list's item listener, with the position passed as both
        // position and id.
        int position = names(list).indexOf(name);
        assertTrue("no row " + name, position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
