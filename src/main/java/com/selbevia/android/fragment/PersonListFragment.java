/*
 * An activity for picking people for an order from two tabs, an EmployeeListFragment page and a
 * ContactListFragment page; the current selection lives in the shared GuestKeeper list. The
 * orderType intent extra sets the title, chooses which add form the floating button opens, and
 * decides which duplicate checks run when Done is pressed. Done first checks the guest count, then
 * checkValue scans the ordered pairs of guests and shows a dialog for the first duplicate it
 * finds. With no duplicate, the activity finishes with orderType as its result code. The
 * add-passenger form is a fragment pushed over the pager, and isAddPassengerFragmentShown tracks
 * it so that the menu and the back button change with it.
 */
package com.selbevia.android.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.common.fragment.ContactListFragment;
import com.selbevia.android.common.fragment.EmployeeListFragment;
import com.selbevia.android.helper.IDCardHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.hotel.fragment.HotelConsumerModifyFragment;
import com.selbevia.android.storage.GuestKeeper;

import java.util.ArrayList;

public class PersonListFragment extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "PersonListFragment";
    ViewPager mViewPager;
    SelectPassengerPagerAdapter adapter;
    FloatingActionButton floatButton;
    /**
     * Read from the intent in onCreate. It sets the title, picks the add form, and is the type
     * passed to the duplicate checks.
     */
    int orderType;
    /**
     * Window position of the floating button at its last click, stored by onClick.
     */
    int downX;
    int downY;
    /**
     * Passed to the contact page when that page is created, so setType must come before page
     * creation to take effect.
     */
    int type;
    OnAddNewPersonListener mOnAddNewPersonListener;
    /**
     * Reset by checkValue before each pair and set by the OK button of a repeated-name dialog.
     */
    boolean isContinue = false;
    boolean isNameRepeat = false;
    /**
     * True while the add-passenger form covers the pager. It hides Done and redirects back
     * presses.
     */
    boolean isAddPassengerFragmentShown = false;

    public PersonListFragment() {

    }

    public interface OnAddNewPersonListener {
        void onAddNewPerson(int yPosition, int height);
    }

    @Override
    public void onClick(View v) {
        // Only the floating button is handled. Its window position is recorded before the add form
        // opens.
        switch (v.getId()) {
            case R.id.button_floating_action:
                int[] location = new int[2];
                floatButton.getLocationInWindow(location);
                downX = location[0];
                downY = location[1];
                addNewPerson();
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_addperson_layout);
        setUpToolbar();
        // A missing or zero extra leaves orderType at 0, which takes the default title.
        if (getIntent().getIntExtra("orderType", 0) != 0) {
            orderType = getIntent().getIntExtra("orderType", 0);
        }
        if (orderType == 777) {
            getSupportActionBar().setTitle(getString(R.string.select_passenger_title));
        } else if (orderType == 888) {
            getSupportActionBar().setTitle(R.string.select_consumer);
        } else {
            getSupportActionBar().setTitle(getString(R.string.select_passenger_title));
        }

        mViewPager = (ViewPager) findViewById(R.id.add_view_pager);
        adapter = new SelectPassengerPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both fragments alive, so the adapter's fields for
        // both pages get set once the pager lays out.
        mViewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Unselected tabs get translucent white text (alpha 0x88), and the selected tab gets
        // opaque white.
        tabLayout.setTabTextColors(0x88ffffff, 0xffffffff);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        floatButton = (FloatingActionButton) findViewById(R.id.button_floating_action);
        floatButton.setRippleColor(getResources().getColor(R.color.blue));
        floatButton.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
        menu.findItem(R.id.done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.contact_search).setVisible(false);
        // invalidateOptionsMenu calls back here when the add form opens or closes, so Done shows
        // only while the pager is visible.
        if (isAddPassengerFragmentShown) {
            menu.findItem(R.id.done).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Validate the selection before confirming
        if (item.getItemId() == R.id.done) {
            // Done needs between one and nine guests. Outside that range a toast is shown and the
            // activity stays open.
            if (GuestKeeper.getInstance().guests.size() == 0) {
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.select_passenger));
                return result;
            }
            if (GuestKeeper.getInstance().guests.size() > 9) {
                ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.nine_passenger_most));
                return result;
            }

            // doSelected returns true when a duplicate dialog was shown. The activity then stays
            // open, and that dialog's OK button may finish it instead.
            boolean isRepeat = doSelected(orderType);
            if (!isRepeat) {
                setResult(orderType);
                finish();
                return result;
            }

        }

        // A Done press that found a duplicate also reaches this point. It is not home, so it goes
        // to the superclass, whose return value becomes the result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * The reload methods use the fragments kept when pages are instantiated. They throw if the matching page has
     * not been created yet.
     */
    private class SelectPassengerPagerAdapter extends FragmentPagerAdapter {
        String mPagerTitleArray[];

        EmployeeListFragment employeeListFragment;
        ContactListFragment contactListFragment;

        public SelectPassengerPagerAdapter(FragmentManager fm) {
            super(fm);
            mPagerTitleArray = getResources().getStringArray(R.array.selectpassenger_title_array);
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return mPagerTitleArray[pos];
        }

        /**
         * FragmentPagerAdapter calls this only when the manager holds no fragment for the page. A
         * restored fragment is reused, and instantiateItem then sets these fields.
         */
        @Override
        public Fragment getItem(int pos) {
            // Page 0 is the employee list without its button and policy display. Page 1 is the
            // contact list, given the current type.
            if (pos == 0) {
                employeeListFragment = new EmployeeListFragment();
                employeeListFragment.setHasButton(false);
                employeeListFragment.setShowPolicy(false);
                return employeeListFragment;
            } else {
                contactListFragment = new ContactListFragment();
                contactListFragment.setSelectType(type);
                return contactListFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            Fragment fragment = (Fragment) super.instantiateItem(container, pos);
            // The cast is by position: page 0 must hold an EmployeeListFragment and page 1 a
            // ContactListFragment, or the cast fails.
            if (pos == 0) {
                employeeListFragment = (EmployeeListFragment) fragment;
            } else {
                contactListFragment = (ContactListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // getPageTitle indexes mPagerTitleArray by position, so that array needs at least two
            // entries.
            return 2;
        }

        public void reLoadContactDate() {
            contactListFragment.reLoadData();
        }

        public void reLoadAllDate() {
            contactListFragment.reLoadData();
            employeeListFragment.reLoadData();
        }
    }


    public void reloadContactData() {
        // Needs the contact page to exist already. reloadAllData below needs both pages.
        adapter.reLoadContactDate();
    }

    public void reloadAllData() {
        adapter.reLoadAllDate();
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean doSelected(int type) {
        boolean result = false;

        // A null guest list yields false, meaning no duplicate.
        if (GuestKeeper.getInstance().guests != null) {
            result = checkValue(GuestKeeper.getInstance().guests, type);
        }
        return result;
    }

    /**
     * Makes two passes over every ordered pair (i, j) with i != j. The first match shows a single
     * dialog and returns true; if no pair matches, the method returns false. Each pair is seen in
     * both orders, and the lower index is met first, so card messages name the earlier guest
     * first.
     */
    private boolean checkValue(ArrayList<PersonModel> personlist, int type) {
        boolean result = true;
        for (int i = 0; i < personlist.size(); i++) {
            PersonModel personModel = personlist.get(i);
            for (int j = 0; j < personlist.size(); j++) {
                PersonModel personModel1 = personlist.get(j);
                if (i != j) {
                    isContinue = false;
                    isNameRepeat = false;
                    if (type == 777 || type == 999) {
                        IDCardHelper helper = new IDCardHelper();
                        // Applies only to types 777 and 999. Guests without cards are skipped, and
                        // two guests clash when the default cards chosen by IDCardHelper share
                        // card type and number. Example: guests 0 and 1 with the same card type
                        // and number get a message naming guest 0, then guest 1.
                        if (personModel.cardList.size() == 0 || personModel1.cardList.size() == 0) {
                            continue;
                        }
                        IDCardModel defaultCard = helper.defaultCard(personModel.cardList);
                        IDCardModel selectCard = helper.defaultCard(personModel1.cardList);
                        if (defaultCard.cardType == selectCard.cardType &&
                                defaultCard.cardNumber.equals(selectCard.cardNumber)) {
                            // The value stored here is isContinue as it stood when the dialog
                            // appeared. A non-repeat dialog's OK button does not change it.
                            isContinue = createDialog(String.format(getString(R.string.repeat_card_num), personModel.userName, personModel1.userName), false, type);
                            return result;
                        }
                    }

                }
            }
        }


        for (int i = 0; i < personlist.size(); i++) {
            PersonModel personModel = personlist.get(i);
            for (int j = 0; j < personlist.size(); j++) {
                PersonModel personModel1 = personlist.get(j);
                if (i != j) {
                    isContinue = false;
                    isNameRepeat = false;
                    // In the second pass, types 777 and 999 compare non-empty user names. Every
                    // other type compares corpUID, and type 888 also compares names after that.
                    if (type == 777 || type == 999) {
                        if (personModel.userName != null && !personModel.userName.equals("")) {
                            if (personModel.userName.equals(personModel1.userName)) {
                                if (!isNameRepeat) {
                                    isNameRepeat = true;
                                    // Name clashes pass isrepeat as true, so the dialog's OK
                                    // button finishes the activity with the type as result code.
                                    // Card and employee clashes only close the dialog.
                                    isContinue = createDialog(String.format(getString(R.string.repeat_passenger_name), personModel.userName), isNameRepeat, type);
                                }
                                return result;
                            }
                        }
                    } else {
                        if (personModel.corpUID != null && personModel.corpUID.equals(personModel1.corpUID)) {
                            isContinue = createDialog(String.format(getString(R.string.repeat_employee), personModel1.userName), false, type);
                            return result;
                        }
                    }

                    // For 888 the corpUID check above runs first, so a pair sharing both corpUID
                    // and name gets the employee message.
                    if (type == 888) {
                        if (personModel.userName != null && !personModel.userName.equals("")) {
                            if (personModel.userName.equals(personModel1.userName)) {
                                if (!isNameRepeat) {
                                    isNameRepeat = true;
                                    isContinue = createDialog(String.format(getString(R.string.repeat_customer_name), personModel.userName), isNameRepeat, type);
                                }
                                return result;
                            }
                        }
                    }
                }
            }
        }
        // Reaching this point means no pair matched, and the result is false.
        if (isNameRepeat && isContinue) {
            return true;
        }
        return false;
    }

    /**
     * Builds an OK/Cancel dialog around msg and shows it without waiting. show returns at once, so
     * the returned value is isContinue as it stood before any button press. When isrepeat is true,
     * OK sets isContinue and, for type 777, 888 or 999, finishes with that type as the result
     * code.
     */
    public boolean createDialog(String msg, final boolean isrepeat, final int type) {
        View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.back_layout, null, false);
        TextView message = (TextView) customView.findViewById(R.id.message);
        if (msg != null) {
            message.setText(msg);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(PersonListFragment.this);
        builder.title(R.string.hint);
        builder.positiveText(R.string.ok);

        builder.positiveColorRes(R.color.blue);
        builder.negativeColorRes(R.color.blue);
        builder.titleColor(0xff666666);

        builder.negativeText(R.string.cancel);
        builder.customView(customView, false);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                if (isrepeat) {
                    isContinue = true;
                    if (type == 777) {
                        setResult(777);
                        finish();
                    }
                    if (type == 888) {
                        setResult(888);
                        finish();
                    }
                    if (type == 999) {
                        setResult(999);
                        finish();
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();


            }
        });
        builder.show();
        return isContinue;
    }

    private void addNewPerson() {
        // Type 888 opens the consumer dialog. Every other type pushes the add-passenger form.
        if (orderType == 888) {
            showAddConsumerFragment();
        } else {
            addAddPassengerFragment();
        }
    }

    private void showAddConsumerFragment() {
        HotelConsumerModifyFragment consumerModifyFragment = new HotelConsumerModifyFragment();
        consumerModifyFragment.setData(false, false, 0, true);
        consumerModifyFragment.setModifyFinishedListener(new HotelConsumerModifyFragment.OnModifyFinishedListener() {
            @Override
            public void onModifyFinished(MaterialDialog dlg) {
                dlg.dismiss();
                // After a consumer is saved the contact page reloads, so that page must already
                // exist.
                reloadContactData();
            }
        });
        consumerModifyFragment.show(getFragmentManager(), "");
    }

    private void addAddPassengerFragment() {
        UserAddPassengerFragment fragment = new UserAddPassengerFragment();
        // The form type is 0 for 777 and 1 for 888. Any other order type leaves the form's own
        // default.
        if (orderType == 777) {
            fragment.setType(0);
        } else if (orderType == 888) {
            fragment.setType(1);
        }
        fragment.setOnEditFinishedListener(new UserAddPassengerFragment.OnEditFinishedListener() {
            @Override
            public void setOnEditFinished() {
                removeAddFragment();
                reloadContactData();
            }
        });
        // Added under a tag and onto the back stack, and removeAddFragment uses both.
        // commitAllowingStateLoss lets the add go through even after state is saved, but the
        // change may be lost on restore.
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_right, 0)
                .add(R.id.layout_container, fragment, "UserAddPassengerFragment").addToBackStack("")
                .commitAllowingStateLoss();
        getSupportActionBar().setTitle(R.string.train_add_passenger_title);
        isAddPassengerFragmentShown = true;
        // Rebuilds the menu so that onCreateOptionsMenu hides Done.
        invalidateOptionsMenu();

    }

    public void removeAddFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag("UserAddPassengerFragment");
        if (fragment != null) {
            // Removes the fragment and also pops the back stack, clearing the entry added with it.
            getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_right)
                    .remove(fragment).commitAllowingStateLoss();
            getFragmentManager().popBackStack();
            // The title goes back to the passenger title whatever orderType set in onCreate.
            getSupportActionBar().setTitle(R.string.select_passenger_title);
            isAddPassengerFragmentShown = false;
            invalidateOptionsMenu();
        }
    }

    public void setOnAddNewPersonListener(OnAddNewPersonListener listener) {
        mOnAddNewPersonListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the add form. It leaves the activity only when no form is showing.
        if (isAddPassengerFragmentShown) {
            removeAddFragment();
        } else {
            super.onBackPressed();
        }
    }

}
