/*
 * Edits the user profile and its ID cards, then checks what the backend stored and what
 * CacheManager holds. The first test shows a bad email blocking submit. It then changes the names,
 * email, the first card's number, the birthday and the cost center, and checks the stored and
 * cached values once the screen finishes. The second test deletes, adds, edits and re-defaults
 * cards, including a number refused for its check digit. The third adds cards from the home entry,
 * hands the entry's result to home by hand and waits for home to re-cache the card list. Card
 * dialogs are driven by saveCardDialog, and card rows are reached by index in card_type_list.
 */
package com.selbevia.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.server.Store;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.user.activity.UserAddCardActivity;
import com.selbevia.android.user.activity.UserInfoModifyActivity;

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
public class ProfileTest extends AppTestCase {

    @Test
    public void profileChangesAreSavedAndCachedAgain() throws Exception {
        final UserInfoModifyActivity profile = openProfile("zhangsan", "123456");
        type(profile, R.id.user_passenger_name, "张三丰");
        type(profile, R.id.user_first_en_name, "ZHANG SANFENG");
        // The address lacks a full domain, so the email check fails and submit leaves the stored
        // email unchanged.
        type(profile, R.id.email, "sanfeng@example");
        click(profile, R.id.passenger_submit_btn);
        assertEquals(profile.getString(R.string.input_email_error), error(profile, R.id.email));
        assertEquals("zhangsan@example.com", mBackend.profileOf("zhangsan").email);

        type(profile, R.id.email, "sanfeng@example.com");
        // The birthday must agree with the ID card, so the card number changes with it.
        cardRow(profile, 0).findViewById(R.id.card_info_layout).performClick();
        // The -1 keeps the first card's type, so only its number changes.
        saveCardDialog(-1, "110101199006011236");
        click(profile, R.id.user_birthday_layout);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so year 1990, month 5, day 1 is June 1 and shows as
        // 1990-06-01.
        picker.updateDate(1990, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the picked date reaches the birthday text before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-06-01", text(profile, R.id.user_birthday));
        click(profile, R.id.default_cost_center_layout);
        // Item 1 of the cost center list is saved below as cost center ID 2, so here the list
        // position and the ID differ by one.
        pickListItem(1);
        assertEquals(profile.getString(R.string.flight_cost_center, "市场部"), text(profile, R.id.default_cost_center));

        click(profile, R.id.passenger_submit_btn);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return profile.isFinishing();
            }
        });
        // The finished screen must hand result code 9 back to its caller.
        assertEquals(9, shadowOf(profile).getResultCode());
        Store.Profile stored = mBackend.profileOf("zhangsan");
        assertEquals("张三丰", stored.chineseName);
        // The English name typed as one string is stored split: "ZHANG SANFENG" gives lastName
        // ZHANG and firstName SANFENG.
        assertEquals("ZHANG", stored.lastName);
        assertEquals("SANFENG", stored.firstName);
        assertEquals("sanfeng@example.com", stored.email);
        assertEquals("1990-06-01", stored.birthday);
        assertEquals(2, stored.costCenterID);
        assertEquals("110101199006011236", stored.cards.get(0).cardNumber);
        // The cache is refilled after the save, so the cached user info carries the new name,
        // birthday and cost center as well.
        UserInfoResponse cached = CacheManager.getInstance().getUserInfo(profile);
        assertEquals("张三丰", cached.userName);
        assertEquals("1990-06-01", cached.birthday);
        assertEquals(2, cached.defaultCostCenter);
    }

    @Test
    public void cardsAreAddedEditedDeletedAndMadeDefault() throws Exception {
        final UserInfoModifyActivity profile = openProfile("zhangsan", "123456");
        // Deleting the first row leaves one card row.
        cardRow(profile, 0).findViewById(R.id.delete_btn).performClick();
        assertEquals(1, cards(profile).getChildCount());

        click(profile, R.id.add_card_float_button);
        // This number has a wrong check digit, so the dialog stays open with an error on the
        // number field; changing only the last digit lets OK close it.
        MaterialDialog dialog = saveCardDialog(0, "110105198803150417");
        EditText number = (EditText) dialog.findViewById(R.id.user_card_number);
        assertEquals("身份证号码的校验位不正确", number.getError().toString());
        assertTrue(dialog.isShowing());
        number.setText("110105198803150416");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        cardRow(profile, 0).findViewById(R.id.card_info_layout).performClick();
        // Row 0 is still the card left after the delete, and the added ID card is row 1, as its
        // type name shows below. Tapping row 0's radio layout makes it the default.
        saveCardDialog(-1, "E87654321");
        cardRow(profile, 0).findViewById(R.id.rdbtn_layout).performClick();
        assertEquals("E87654321", text(cardRow(profile, 0), R.id.user_card_number));
        assertEquals(profile.getResources().getStringArray(R.array.id_card_type)[0],
                text(cardRow(profile, 1), R.id.card_type_name));

        click(profile, R.id.passenger_submit_btn);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return profile.isFinishing();
            }
        });
        Store.Profile stored = mBackend.profileOf("zhangsan");
        assertEquals(2, stored.cards.size());
        // The stored cards follow the rows: the edited card is first, of type 1 and default, and
        // the added ID card is second, of type 0 and not default.
        assertEquals(1, stored.cards.get(0).cardType);
        assertEquals("E87654321", stored.cards.get(0).cardNumber);
        assertTrue(stored.cards.get(0).isDefault);
        assertEquals(0, stored.cards.get(1).cardType);
        assertEquals("110105198803150416", stored.cards.get(1).cardNumber);
        assertFalse(stored.cards.get(1).isDefault);
    }

    @Test
    public void homeCardEntryAddsCardsOfNewTypes() throws Exception {
        // This user starts with one card, so the card count reaches 2 after the first add and 3
        // after the second.
        IndexActivity home = home("lisi", "654321");
        // Spinner position 1 is stored as cardType 1.
        addCardFromHome(home, 1, "G12345678", 2);

        // The passport just added comes back in the re-cached cards, so a second one is refused.
        UserAddCardActivity add = openCardEntry(home);
        ((Spinner) add.findViewById(R.id.user_card_type)).setSelection(1);
        type(add, R.id.user_card_number, "G87654321");
        click(add, R.id.ok);
        // The refusal comes as a toast and the entry stays open. It is then finished by hand, and
        // its result is never passed to home.
        assertEquals(add.getString(R.string.card_type_label_error), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        add.finish();

        // Spinner position 5 is stored as cardType 5, and the original first card stays the
        // default.
        addCardFromHome(home, 5, "T1234567", 3);
        Store.Profile stored = mBackend.profileOf("lisi");
        assertEquals(1, stored.cards.get(1).cardType);
        assertEquals("G12345678", stored.cards.get(1).cardNumber);
        assertEquals(5, stored.cards.get(2).cardType);
        assertEquals("T1234567", stored.cards.get(2).cardNumber);
        assertEquals("31010119821102002X", stored.cards.get(0).cardNumber);
        assertTrue(stored.cards.get(0).isDefault);
    }

    /** Adds a card through the home entry and waits until the home screen has cached the saved cards. */
    private void addCardFromHome(final IndexActivity home, int type, String number, final int cardCount)
            throws Exception {
        UserAddCardActivity add = openCardEntry(home);
        ((Spinner) add.findViewById(R.id.user_card_type)).setSelection(type);
        type(add, R.id.user_card_number, number);
        click(add, R.id.ok);
        assertTrue(add.isFinishing());
        // The finished entry's request intent, result code and result intent are handed to home
        // through receiveResult. The wait then checks that home's cached card list reaches
        // cardCount.
        shadowOf(home).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return CacheManager.getInstance().getUserInfo(home).cardList.size() == cardCount;
            }
        });
        // The save toast and the backend count are read only after the cache has caught up.
        assertEquals(home.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(cardCount, mBackend.profileOf("lisi").cards.size());
    }

    /** Opens the home card entry, handing it a parcelled copy of the intent as the system does. */
    private static UserAddCardActivity openCardEntry(IndexActivity home) throws Exception {
        click(home, R.id.entry_cards);
        return follow(home);
    }

    private UserInfoModifyActivity openProfile(String user, String password) throws Exception {
        final UserInfoModifyActivity profile = open(home(user, password), R.id.entry_profile);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // Callers touch card rows and fields only after this loading layout is hidden.
                return profile.findViewById(R.id.loading_layout).getVisibility() == View.GONE;
            }
        });
        return profile;
    }

    /** Fills the card dialog on screen (type -1 keeps the type) and presses OK. */
    private static MaterialDialog saveCardDialog(int type, String number) {
        // Idles first, so the dialog opened by the last click is the latest one when it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A negative type leaves the spinner as the dialog set it, as when an existing card is
        // edited.
        if (type >= 0) {
            ((Spinner) dialog.findViewById(R.id.user_card_type)).setSelection(type);
        }
        ((EditText) dialog.findViewById(R.id.user_card_number)).setText(number);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idles again so the save reaches the card rows, and returns the dialog so callers can
        // check whether it stayed open.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static LinearLayout cards(Activity activity) {
        return (LinearLayout) activity.findViewById(R.id.card_type_list);
    }

    private static View cardRow(Activity activity, int index) {
        // Rows are the children of card_type_list in display order, and an index past the end
        // gives null.
        return cards(activity).getChildAt(index);
    }
}
