package com.selbevia.android;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selbevia.android.server.Store;
import com.selbevia.android.user.activity.UserContactActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTestCase {
    private RecyclerView.Adapter mShown;

    @Test
    public void contactsAreAddedEditedAndDeleted() throws Exception {
        IndexActivity index = home("zhangsan", "123456");
        UserContactActivity contacts = open(index, R.id.entry_contacts);
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.list);
        waitForRows(list, "王芳", "赵强");
        assertEquals(Arrays.asList("W", "Z"), letters(list));

        View form = openForm(contacts, contacts.findViewById(R.id.button_floating_action));
        fill(form, "李雷", "1390000003");
        form.findViewById(R.id.ok).performClick();
        assertEquals(contacts.getString(R.string.input_phone_error),
                ((EditText) form.findViewById(R.id.user_telephone)).getError().toString());
        fill(form, "李雷", "13900000031");
        save(form);
        waitForRows(list, "李雷", "王芳", "赵强");
        assertEquals(contacts.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        form = openForm(contacts, contacts.findViewById(R.id.button_floating_action));
        fill(form, "陈明", "13900000032");
        save(form);
        waitForRows(list, "陈明", "李雷", "王芳", "赵强");

        form = openForm(contacts, row(list, "赵强").findViewById(R.id.content_layout));
        assertEquals("13900000012", ((EditText) form.findViewById(R.id.user_telephone)).getText().toString());
        fill(form, "赵刚", "13900000013");
        save(form);
        waitForRows(list, "陈明", "李雷", "王芳", "赵刚");

        row(list, "王芳").findViewById(R.id.delete_btn).performClick();
        confirm();
        waitForRows(list, "陈明", "李雷", "赵刚");
        assertEquals(contacts.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("赵刚", "李雷", "陈明"), mBackend.contactsOf("zhangsan"));
        assertEquals(Arrays.asList("C", "L", "Z"), letters(list));
    }

    @Test
    public void contactsAreGroupedUnderTheFirstLetterOfTheirPinyinInAlphabeticalOrder() throws Exception {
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
        waitForRows(list, "Alice", "bob", "白雪", "Bill", "陈静", "王芳");
        assertEquals(Arrays.asList("A", "B", "C", "W"), letters(list));
        assertEquals(View.VISIBLE, row(list, "bob").findViewById(R.id.letter_title).getVisibility());
        assertEquals(View.GONE, row(list, "白雪").findViewById(R.id.letter_title).getVisibility());
    }

    /** Opens the edit form by a click and returns its view once it is up. */
    private static View openForm(final UserContactActivity contacts, View clicked) throws Exception {
        clicked.performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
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

    private static void save(View form) {
        form.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row with that name, scrolled into view. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waits for the list the last change brings: each load binds a new adapter, and rows are read
     * only then, as the list is rebuilt off the main thread before.
     */
    private void waitForRows(final RecyclerView list, String... names) throws Exception {
        final List<String> expected = Arrays.asList(names);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != mShown && expected.equals(names(list));
            }
        });
        mShown = list.getAdapter();
    }

    /** The letter headers shown, top to bottom. */
    private static List<String> letters(RecyclerView list) {
        List<String> letters = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View title = rowAt(list, i).findViewById(R.id.letter_title);
            if (title.getVisibility() == View.VISIBLE) {
                letters.add(((TextView) title).getText().toString());
            }
        }
        return letters;
    }

    /** The names shown, top to bottom, or none while the list is hidden. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<String>();
        if (list.getVisibility() == View.VISIBLE && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                names.add(((TextView) rowAt(list, i).findViewById(R.id.name)).getText().toString());
            }
        }
        return names;
    }
}
