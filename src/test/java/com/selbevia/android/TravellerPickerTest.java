/*
 * Robolectric tests that drive the flight order form's traveller picker as a user would: open it
 * from the form's edit button, tick colleagues and contacts on its two tabs, add a new passenger
 * and press Done. They check how Done answers when no one is ticked, when ten people are ticked
 * and when two people share one ID card. They also check that the picker opens again after being
 * left early, and that a save answered after its form closed still reaches the backend. The static
 * helpers that are not private build a private-trip order form and pick colleagues on it for other
 * classes in the package. The private helpers find a tab's list among the picker's fragments, wait
 * until a name shows in it and tap rows, running the main looper after each tap so its posted work
 * is done before the next step.
 */
package com.selbevia.android;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.common.fragment.ContactListFragment;
import com.selbevia.android.common.fragment.EmployeeListFragment;
import com.selbevia.android.flight.activity.FlightFillOrderActivity;
import com.selbevia.android.fragment.PersonListFragment;
import com.selbevia.android.server.BackendStub;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TravellerPickerTest extends AppTestCase {

    /**
     * Walks one picker through each Done check in turn; every refused Done must leave the picker
     * open, which isFinishing checks, so the next step can go on in the same picker.
     */
    @Test
    public void travellersArePickedFromColleaguesAndContactsAddedAndReturnedToTheOrderForm() throws Exception {
        FlightFillOrderActivity form = privateOrderForm();
        PersonListFragment picker = follow(clicked(form, R.id.edit_btn));

        // Done with nothing ticked yet is refused with the select_passenger toast.
        shadowOf(picker).clickMenuItem(R.id.done);
        assertEquals(picker.getString(R.string.select_passenger), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Waiting for 孙伟 makes sure the colleagues have arrived before tick looks up rows, since
        // tick asserts that the row exists.
        ListView colleagues = rows(picker, EmployeeListFragment.class, "孙伟");
        tick(colleagues, "赵敏");
        tick(colleagues, "孙伟");
        ((TabLayout) picker.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        tick(rows(picker, ContactListFragment.class, "王芳"), "王芳");

        // A new passenger holding 赵敏's ID card joins the travellers and the frequent contacts.
        click(picker, R.id.button_floating_action);
        // The floating button opens the add form as a fragment found by this tag; its view holds
        // the name, phone and card fields typed below.
        View add = picker.getFragmentManager().findFragmentByTag("UserAddPassengerFragment").getView();
        type(add, R.id.user_name, "赵敏");
        type(add, R.id.user_telephone, "13900000041");
        type(add, R.id.user_card_number, "110108199204183025");
        add.findViewById(R.id.ok).performClick();
        // The contacts list showing 赵敏 means the save was answered and the list reloaded; the two
        // asserts expect the same three names in the same order in the backend and on screen.
        ListView contacts = rows(picker, ContactListFragment.class, "赵敏");
        assertEquals(Arrays.asList("王芳", "赵强", "赵敏"), mBackend.contactsOf("zhangsan"));
        assertEquals(Arrays.asList("王芳", "赵强", "赵敏"), names(contacts));

        shadowOf(picker).clickMenuItem(R.id.done);
        // Colleague 赵敏 and the new contact 赵敏 are now both ticked with one card number, so Done
        // opens a dialog naming both instead of finishing.
        MaterialDialog repeat = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(picker.getString(R.string.repeat_card_num), "赵敏", "赵敏"),
                text(repeat.getCustomView(), R.id.message));
        // Even after the positive button and a looper run, the picker must stay open: confirming
        // the dialog does not accept the duplicate.
        repeat.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isFinishing());

        // tick toggles, so this second tap unticks the new contact and leaves colleague 赵敏; this
        // time Done finishes and the form takes the travellers.
        tick(contacts, "赵敏");
        shadowOf(picker).clickMenuItem(R.id.done);
        OrderSteps.returnTo(form, picker);
        // The form is expected to list the travellers in the order they were ticked: 赵敏 and 孙伟
        // from the colleagues, then 王芳 from the contacts.
        assertEquals(Arrays.asList("赵敏", "孙伟", "王芳"), passengers(form));
    }

    @Test
    public void tenTravellersAreMoreThanAnOrderTakes() throws Exception {
        // Ten ticked travellers: Done shows the nine-traveller limit and the picker stays open.
        PersonListFragment picker = follow(clicked(privateOrderForm(), R.id.edit_btn));
        ListView colleagues = rows(picker, EmployeeListFragment.class, "孙伟");
        // Ticks every named row of the colleagues tab; together with 王芳 from the contacts these
        // are the travellers Done must refuse.
        for (String name : names(colleagues)) {
            tick(colleagues, name);
        }
        ((TabLayout) picker.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        tick(rows(picker, ContactListFragment.class, "王芳"), "王芳");
        shadowOf(picker).clickMenuItem(R.id.done);
        // The refusal is the nine_passenger_most toast, not the select_passenger one.
        assertEquals(picker.getString(R.string.nine_passenger_most), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    // Back out of the traveller picker before its colleagues and contacts arrive, then open it again.
    @Test
    public void thePickerLeftBeforeItsListsArriveOpensAgain() throws Exception {
        FlightFillOrderActivity form = privateOrderForm();
        // Only clicked, not followed, so the first picker's lists are never waited for.
        click(form, R.id.edit_btn);
        leaveBeforeAnswers(form);
        // The test's only check is that the reopened picker's contacts tab comes to list 王芳, which
        // rows waits for.
        rows(follow(clicked(form, R.id.edit_btn)), ContactListFragment.class, "王芳");
    }

    // A new passenger whose save is answered after the add form was closed.
    @Test
    public void aNewPassengerSaveAnsweredAfterClosingTheForm() throws Exception {
        PersonListFragment picker = follow(clicked(privateOrderForm(), R.id.edit_btn));
        click(picker, R.id.button_floating_action);
        View add = picker.getFragmentManager().findFragmentByTag("UserAddPassengerFragment").getView();
        type(add, R.id.user_name, "李雷");
        type(add, R.id.user_telephone, "13900000031");
        type(add, R.id.user_card_number, "110108199204183025");
        // Holding the backend keeps the save unanswered while both screens close: back on the
        // latest dialog closes the add form, the picker is backed out of, and the looper runs what
        // that posted.
        BackendStub.hold();
        add.findViewById(R.id.ok).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        picker.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Only then are the held answers let through, until the backend lists 李雷 as a contact of
        // zhangsan.
        releaseUntilContactSaved("zhangsan", "李雷");
    }

    /** Books the first fare of a one-way flight three days ahead as a private trip and waits for the form. */
    static FlightFillOrderActivity privateOrderForm() throws Exception {
        IndexActivity home = home("zhangsan", "123456");
        DateTime day = DateTime.today(TimeZone.getDefault()).plusDays(3);
        FlightFillOrderActivity form = OrderSteps.bookFare(OrderSteps.oneWayList(home, day), 0,
                R.id.travel_type_private);
        return OrderSteps.loaded(form);
    }

    /** Picks the colleagues in the traveller picker the form's edit button opens, and returns to the form. */
    static void pickColleagues(FlightFillOrderActivity form, String... names) throws Exception {
        PersonListFragment picker = follow(clicked(form, R.id.edit_btn));
        // Only the last name is waited for, as the sign that the list has loaded, and tick asserts
        // each of the others; names must hold at least one name, or names.length - 1 is -1 and the
        // index throws.
        ListView colleagues = rows(picker, EmployeeListFragment.class, names[names.length - 1]);
        for (String name : names) {
            tick(colleagues, name);
        }
        shadowOf(picker).clickMenuItem(R.id.done);
        OrderSteps.returnTo(form, picker);
    }

    /**
     * Clicks and hands back the same activity, so a click can sit inside follow(...) in one
     * expression.
     */
    static Activity clicked(Activity activity, int id) {
        click(activity, id);
        return activity;
    }

    /** The names of the travellers the order form lists. */
    static List<String> passengers(FlightFillOrderActivity form) {
        // Reads the R.id.name text of each row of the form's passenger_list.
        return FlightOrderTest.rowTexts(form, R.id.passenger_list, R.id.name);
    }

    /** The list of the picker's tab, once it shows the name. */
    private static ListView rows(PersonListFragment picker, Class<? extends Fragment> tab, final String name)
            throws Exception {
        // If several fragments are instances of tab, the last in the manager's list wins; if none
        // is, fragment stays null and the findViewById line throws NullPointerException.
        Fragment fragment = null;
        for (Fragment each : picker.getFragmentManager().getFragments()) {
            if (tab.isInstance(each)) {
                fragment = each;
            }
        }
        final ListView list = (ListView) fragment.getView().findViewById(R.id.list_view);
        // list is final so the anonymous Condition can read it; both visibility and the name must
        // hold at once.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return list.getVisibility() == View.VISIBLE && names(list).contains(name);
            }
        });
        return list;
    }

    /** The names in the list's rows, letter titles left out. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // A null adapter gives an empty list, so the condition in rows is false rather than
        // throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so rows are
            // read whether or not they are on screen.
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
            // Rows with no R.id.name view, the letter titles, are skipped: rows "Z", 赵敏, 赵强 give
            // [赵敏, 赵强].
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Taps the row of the name, which ticks or unticks the traveller. */
    private static void tick(ListView list, String name) {
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
            // When several rows carry the name, the loop keeps the last one, and that row is
            // tapped.
            if (text != null && name.equals(text.getText().toString())) {
                position = i;
            }
        }
        assertTrue("no row " + name, position >= 0);
        // Taps through the list's item-click path with a freshly built row, passing the position
        // also as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs the main looper so work the click posted is done before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
