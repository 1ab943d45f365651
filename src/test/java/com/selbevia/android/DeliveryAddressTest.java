/*
 * Exercises the delivery address screen: list loading, adding, editing and deleting through the
 * fragment tagged UserInfoAddAddressFragment, an answer with no list, and the field rules for
 * phone, zip code and receiver name. Places are chosen through the province, city and district
 * dialogs, and a save counts as done once the fragment has left the fragment manager. The rule
 * tests reuse one add form whose province is never picked, so every submit stops at validation.
 * check types one value, clears the old errors and submits, then reads either that field's error
 * or the province error that proves the field passed.
 */
package com.selbevia.android;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevia.android.business.account.GetMemberDeliverResponse;
import com.selbevia.android.http.ResponseData;
import com.selbevia.android.server.BackendStub;
import com.selbevia.android.user.activity.UserDeliveryAddressActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressTest extends AppTestCase {
    /**
     * The fragment tag that openForm and save look up.
     */
    private static final String TAG = "UserInfoAddAddressFragment";

    @Test
    public void addressesAreAddedEditedAndDeleted() throws Exception {
        IndexActivity index = home("zhangsan", "123456");
        UserDeliveryAddressActivity addresses = open(index, R.id.entry_addresses);
        RecyclerView list = (RecyclerView) addresses.findViewById(R.id.list_address);
        // zhangsan starts with two addresses.
        waitForRows(list, R.id.receiver, "王芳", "张三");

        View form = openForm(addresses, addresses.findViewById(R.id.button_floating_action));
        // Province, city and district are picked in that order, each from its own dialog list.
        fill(form, "李雷", "010-12345678", "10001", "长安街2号");
        pick(form, R.id.type_layout_privince, "北京市");
        pick(form, R.id.type_layout_city, "北京市");
        pick(form, R.id.type_layout_canton, "东城区");
        // A five-digit zip is refused on the field with input_zipCode_error before anything is
        // saved.
        form.findViewById(R.id.userinfoaddress_submit_btn).performClick();
        assertEquals(addresses.getString(R.string.input_zipCode_error), error(form, R.id.zipCode));
        type(form, R.id.zipCode, "100010");
        save(addresses, form);
        waitForRows(list, R.id.receiver, "李雷", "王芳", "张三");
        assertEquals(addresses.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        form = openForm(addresses, addresses.findViewById(R.id.button_floating_action));
        fill(form, "陈明", "13900000032", "200030", "肇嘉浜路1号");
        pick(form, R.id.type_layout_privince, "上海市");
        pick(form, R.id.type_layout_city, "上海市");
        pick(form, R.id.type_layout_canton, "徐汇区");
        save(addresses, form);
        waitForRows(list, R.id.receiver, "陈明", "李雷", "王芳", "张三");

        // The edit form is filled from the stored address, shown here by its zip code; only the
        // receiver's name and the district are changed.
        form = openForm(addresses, rowWith(list, R.id.receiver, "王芳").findViewById(R.id.content_layout));
        assertEquals("210008", text(form, R.id.zipCode));
        type(form, R.id.recive_name, "王丽");
        pick(form, R.id.type_layout_canton, "鼓楼区");
        save(addresses, form);
        waitForRows(list, R.id.receiver, "陈明", "李雷", "王丽", "张三");

        rowWith(list, R.id.receiver, "张三").findViewById(R.id.delete_btn).performClick();
        confirm();
        waitForRows(list, R.id.receiver, "陈明", "李雷", "王丽");
        assertEquals(addresses.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // The backend keeps insertion order, with the edited receiver left in place of the old
        // one.
        assertEquals(Arrays.asList("王丽", "李雷", "陈明"), mBackend.receiversOf("zhangsan"));
        // The receiver row joins name and phone with one space; the phone is the stored one, as
        // the edit left it alone.
        assertEquals("王丽 13900000011", text(rowWith(list, R.id.receiver, "王丽"), R.id.receiver));
        // The address line is province, city, district and detail joined with no separators; the
        // edit kept the stored province and city and changed only the district.
        assertEquals("江苏省南京市鼓楼区中山路100号", text(rowWith(list, R.id.receiver, "王丽"), R.id.address));
        assertEquals("北京市北京市东城区长安街2号", text(rowWith(list, R.id.receiver, "李雷"), R.id.address));
        // Headers follow the first letter of the receiver's pinyin.
        assertEquals(Arrays.asList("C", "L", "W"), letters(list));
    }

    /** Opening the address list when the answer carries no list at all shows the empty text. */
    @Test
    public void anAnswerWithNoListShowsTheEmptyText() throws Exception {
        // Overrides the list endpoint to answer with a default GetMemberDeliverResponse, which
        // carries no list at all.
        mBackend.register("account_1_1/GetMemberDeliverList/api/", new BackendStub.Endpoint() {
            @Override
            public ResponseData handle(String json) {
                return BackendStub.ok(new GetMemberDeliverResponse());
            }
        });
        final UserDeliveryAddressActivity addresses = open(home("zhangsan", "123456"), R.id.entry_addresses);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // The empty message appears in error_text while the list itself is GONE.
                return addresses.getString(R.string.tip_address_empty).equals(text(addresses, R.id.error_text));
            }
        });
        assertEquals(View.GONE, addresses.findViewById(R.id.list_address).getVisibility());
    }

    @Test
    public void phoneWithADashOrOfAtMostEightCharactersIsALandlineAnyOtherAMobile() throws Exception {
        View form = addForm();
        // Each of these passes the phone check: with a dash it is read as a landline, and with
        // eight characters or fewer as a landline number.
        for (String phone : new String[]{"010-12345678", "0755-1234567", "12345678", "1234567", "13800000000"}) {
            assertNull(phone, check(form, R.id.reciver_telephone, phone));
        }
        // "138-0000-0000" has a dash, so it is held to the landline form; "01012345678" (a landline
        // without its dash), "12345678901" and ten digits are over eight, so held to the mobile form.
        String[] wrong = {"138-0000-0000", "010-1234", "0123456", "01012345678", "12345678901", "1380000000"};
        // Each of these must be refused with input_phone_error; the phone is passed as the
        // assertion message so a failure names the value.
        for (String phone : wrong) {
            assertEquals(phone, string(R.string.input_phone_error), check(form, R.id.reciver_telephone, phone));
        }
    }

    @Test
    public void zipCodeMustBeSixDigits() throws Exception {
        View form = addForm();
        assertNull(check(form, R.id.zipCode, "100010"));
        // A leading space still passes and three spaces get the empty-field message input_zipCode,
        // so the zip is trimmed before it is checked.
        assertNull(check(form, R.id.zipCode, " 100010"));
        assertEquals(string(R.string.input_zipCode), check(form, R.id.zipCode, "   "));
        // Five digits, seven digits and a letter each get input_zipCode_error.
        for (String zip : new String[]{"10001", "1000100", "10001a"}) {
            assertEquals(zip, string(R.string.input_zipCode_error), check(form, R.id.zipCode, zip));
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void onAChineseScreenTheReceiverIsTwoToTwentyChineseCharacters() throws Exception {
        View form = addForm();
        // Three Chinese characters pass, one gets user_name_error1, and Latin letters or a space
        // get user_name_error.
        assertNull(check(form, R.id.recive_name, "欧阳明"));
        assertEquals(string(R.string.user_name_error1), check(form, R.id.recive_name, "李"));
        assertEquals(string(R.string.user_name_error), check(form, R.id.recive_name, "Tom"));
        assertEquals(string(R.string.user_name_error), check(form, R.id.recive_name, "李 雷"));
        String twentyOne = "李雷李雷李雷李雷李雷" + "李雷李雷李雷李雷李雷" + "李";
        // Twenty-one characters go one over the limit and get receiver_name_length.
        assertEquals(string(R.string.receiver_name_length), check(form, R.id.recive_name, twentyOne));
    }

    /** An add form, good but for the province, which is left unpicked so that nothing is saved. */
    private View addForm() throws Exception {
        // lisi is used, so none of zhangsan's addresses come into these checks.
        IndexActivity index = home("lisi", "654321");
        UserDeliveryAddressActivity addresses = open(index, R.id.entry_addresses);
        View form = openForm(addresses, addresses.findViewById(R.id.button_floating_action));
        fill(form, "李雷", "13900000031", "100010", "长安街2号");
        return form;
    }

    /**
     * Types the text into the field and submits; gives the field's message, or null when the form
     * got past the field to the unpicked province.
     */
    private static String check(View form, int id, String text) {
        // Only the field under test changes between tries; the other fields keep the good values
        // fill gave them.
        type(form, id, text);
        // The messages of the last try go, as the user's typing takes them away.
        for (int field : new int[]{R.id.recive_name, R.id.reciver_telephone, R.id.zipCode, R.id.user_Province}) {
            ((TextView) form.findViewById(field)).setError(null);
        }
        // Submitting runs the checks; with the province never picked, nothing can be saved.
        form.findViewById(R.id.userinfoaddress_submit_btn).performClick();
        String error = error(form, id);
        if (error == null) {
            // When the field has no error, the province must carry select_city, which shows the
            // checks got past the field instead of stopping earlier.
            assertEquals(string(R.string.select_city), error(form, R.id.user_Province));
        }
        return error;
    }

    // ---- helpers ----

    private static View openForm(final UserDeliveryAddressActivity addresses, View clicked) throws Exception {
        clicked.performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                Fragment form = addresses.getFragmentManager().findFragmentByTag(TAG);
                // The form counts as up only once its scroll view is visible and fully opaque.
                return form != null && form.getView() != null
                        && form.getView().findViewById(R.id.address_scrollview).getVisibility() == View.VISIBLE
                        && form.getView().findViewById(R.id.address_scrollview).getAlpha() == 1f;
            }
        });
        return addresses.getFragmentManager().findFragmentByTag(TAG).getView();
    }

    private static void fill(View form, String receiver, String phone, String zip, String detail) {
        type(form, R.id.recive_name, receiver);
        type(form, R.id.reciver_telephone, phone);
        type(form, R.id.zipCode, zip);
        type(form, R.id.Address_detail, detail);
    }

    /** Opens the place list of a field and taps the place of that name. */
    private static void pick(View form, int fieldId, String name) {
        form.findViewById(fieldId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView places = (ListView) dialog.findViewById(R.id.province_list);
        for (int i = 0; i < places.getAdapter().getCount(); i++) {
            // getView builds a fresh row for each position only so its label can be read; the
            // click goes through the ListView with the position and id both set to i.
            View row = places.getAdapter().getView(i, null, places);
            if (name.equals(((TextView) row).getText().toString())) {
                places.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no place " + name);
    }

    /** Saves and waits until the form has gone. */
    private static void save(final UserDeliveryAddressActivity addresses, View form) throws Exception {
        // Waits until the fragment has left the manager, which happens once the save has been
        // answered and the form closed.
        form.findViewById(R.id.userinfoaddress_submit_btn).performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return addresses.getFragmentManager().findFragmentByTag(TAG) == null;
            }
        });
    }

    private static String string(int id) {
        // Strings come from the application, so they follow the qualifiers set on the test.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
