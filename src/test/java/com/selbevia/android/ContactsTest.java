/*
 * Exercises the contacts screen against the test backend: loading the list, adding, editing and
 * deleting through EditContactsFragment, leaving while a save is held, and grouping by the first
 * letter of the pinyin. Each change is followed by waitForRows, which waits for a newly bound
 * adapter whose rows have the expected names in order. The results are then checked on screen with
 * letters and against mBackend's stored contacts.
 */
package com.selbevia.android;

import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.selbevia.android.server.BackendStub;
import com.selbevia.android.server.Store;
import com.selbevia.android.user.activity.UserContactActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTestCase {

    @Test
    public void contactsAreAddedEditedAndDeleted() throws Exception {
        IndexActivity index = home("zhangsan", "123456");
        UserContactActivity contacts = open(index, R.id.entry_contacts);
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.list);
        // zhangsan starts with two contacts, under W and Z.
        waitForRows(list, R.id.name, "王芳", "赵强");
        assertEquals(Arrays.asList("W", "Z"), letters(list));

        View form = openForm(contacts, contacts.findViewById(R.id.button_floating_action));
        fill(form, "李雷", "1390000003");
        // A ten-digit phone is refused on the field with input_phone_error, and the form stays
        // open for the fix that follows.
        form.findViewById(R.id.ok).performClick();
        assertEquals(contacts.getString(R.string.input_phone_error), error(form, R.id.user_telephone));
        fill(form, "李雷", "13900000031");
        save(form);
        // The new contact goes first on screen because the list is ordered by pinyin letter and
        // not by when contacts were added.
        waitForRows(list, R.id.name, "李雷", "王芳", "赵强");
        assertEquals(contacts.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        form = openForm(contacts, contacts.findViewById(R.id.button_floating_action));
        fill(form, "陈明", "13900000032");
        save(form);
        waitForRows(list, R.id.name, "陈明", "李雷", "王芳", "赵强");

        // Tapping a row's content_layout opens the form filled with that contact, shown here by
        // the stored phone.
        form = openForm(contacts, rowWith(list, R.id.name, "赵强").findViewById(R.id.content_layout));
        assertEquals("13900000012", text(form, R.id.user_telephone));
        fill(form, "赵刚", "13900000013");
        save(form);
        waitForRows(list, R.id.name, "陈明", "李雷", "王芳", "赵刚");

        rowWith(list, R.id.name, "王芳").findViewById(R.id.delete_btn).performClick();
        // The delete button asks first; confirm presses the positive button of the latest
        // AlertDialog.
        confirm();
        waitForRows(list, R.id.name, "陈明", "李雷", "赵刚");
        assertEquals(contacts.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // The backend keeps insertion order, with the edit left in place of the old entry and the
        // deleted contact gone, while the screen sorts by letter.
        assertEquals(Arrays.asList("赵刚", "李雷", "陈明"), mBackend.contactsOf("zhangsan"));
        assertEquals(Arrays.asList("C", "L", "Z"), letters(list));
    }

    // The user closes the contact form before the save is answered.
    @Test
    public void contactSaveAnsweredAfterClosingTheForm() throws Exception {
        UserContactActivity contacts = open(home("zhangsan", "123456"), R.id.entry_contacts);
        waitForRows((RecyclerView) contacts.findViewById(R.id.list), R.id.name, "王芳", "赵强");
        View form = openForm(contacts, contacts.findViewById(R.id.button_floating_action));
        fill(form, "李雷", "13900000031");
        // Holding the backend before the save keeps its answer back until the form and the screen
        // have both been closed.
        BackendStub.hold();
        save(form);
        // Back is pressed on the latest dialog and then on the activity; releaseUntilContactSaved
        // lets the answer through and waits until the contact is stored.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        contacts.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        releaseUntilContactSaved("zhangsan", "李雷");
    }

    @Test
    public void contactsAreGroupedUnderTheFirstLetterOfTheirPinyinInAlphabeticalOrder() throws Exception {
        // Contacts are put straight into lisi's store with empty card lists, mixing upper- and
        // lower-case Latin names with Chinese ones.
        Store.User lisi = mBackend.store().userByName("lisi");
        for (String name : new String[]{"bob", "王芳", "Alice", "白雪", "Bill"}) {
            Store.Contact contact = new Store.Contact();
            contact.name = name;
            contact.cards = new ArrayList<Store.IdCard>();
            mBackend.store().addContact(lisi, contact);
        }
        IndexActivity index = home("lisi", "654321");
        UserContactActivity contacts = open(index, R.id.entry_contacts);
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.list);
        // Within a letter the stand-in's order stays; the first of each letter carries the header.
        waitForRows(list, R.id.name, "Alice", "bob", "白雪", "Bill", "陈静", "王芳");
        assertEquals(Arrays.asList("A", "B", "C", "W"), letters(list));
        // Only the first row of a letter shows letter_title, and the rows after it hide it with
        // GONE.
        assertEquals(View.VISIBLE, rowWith(list, R.id.name, "bob").findViewById(R.id.letter_title).getVisibility());
        assertEquals(View.GONE, rowWith(list, R.id.name, "白雪").findViewById(R.id.letter_title).getVisibility());
    }

    /** Opens the edit form by a click and returns its view once it is up. */
    private static View openForm(final UserContactActivity contacts, View clicked) throws Exception {
        clicked.performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // The form counts as up only when it is added, not being removed and showing
                // content_layout, so a form still closing from an earlier save is not taken.
                Fragment form = contacts.getFragmentManager().findFragmentByTag("EditContactsFragment");
                return form != null && form.getView() != null && form.isAdded() && !form.isRemoving()
                        && form.getView().findViewById(R.id.content_layout).getVisibility() == View.VISIBLE;
            }
        });
        return contacts.getFragmentManager().findFragmentByTag("EditContactsFragment").getView();
    }

    private static void fill(View form, String name, String phone) {
        ((EditText) form.findViewById(R.id.user_name)).setText(name);
        ((EditText) form.findViewById(R.id.user_telephone)).setText(phone);
    }

    /**
     * Only clicks and idles; the answer is waited for by the waitForRows call that follows.
     */
    private static void save(View form) {
        form.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
