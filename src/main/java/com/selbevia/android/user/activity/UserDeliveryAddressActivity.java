/*
 * Lists the member's delivery addresses grouped by the receiver's first letter, with a side letter
 * index, and opens an add or edit form over the list. getData fetches the list. A non-empty result
 * goes to DataTask, whose processData builds the sections, the sorted rows and the section
 * positions off the main thread; initData then installs the adapter and the index. The floating
 * button and the adapter's edit callback both open the form through addEditFragment.
 * removePassengerFragment, reached by back or by the form finishing, restores the list. isAdd and
 * hasEditFragmentAdded carry the form's mode and presence between these calls.
 */
package com.selbevia.android.user.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.GetMemberDeliverRequest;
import com.selbevia.android.business.account.GetMemberDeliverResponse;
import com.selbevia.android.business.flight.CommonDeliveryAddressModel;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.adapter.UserDeliveryAddressAdapter;
import com.selbevia.android.user.fragment.UserInfoAddAddressFragment;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.ListIndexView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserDeliveryAddressActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    Context context;
    /**
     * True while the form fragment is on screen; onBackPressed uses it to close the form instead
     * of leaving the screen.
     */
    private boolean hasEditFragmentAdded = false;
    /**
     * Modes for updateTitle: edit, add, and back to the plain list.
     */
    private static final int EDIT_FLAG = 0;
    private static final int ADD_FLAG = 1;
    private static final int FLAG_NONE = 2;
    UserDeliveryAddressAdapter userAddressAdapter;
    RecyclerView mListView;
    ListIndexView indexlistView;
    ArrayList<CommonDeliveryAddressModel> responseData;
    FloatingActionButton floatButton;
    LoadingFragment mLoadingFragment;
    ArrayList<String> sections = new ArrayList<>();//index view data
    ArrayList<CommonDeliveryAddressModel> data = new ArrayList<>();//list view data
    /**
     * Row index in data of each section's first row, in the same order as sections, so letter i of
     * the index maps to sectionPositions.get(i).
     */
    ArrayList<Integer> sectionPositions = new ArrayList<>();
    /**
     * Whether the open form adds rather than edits; removePassengerFragment picks its closing path
     * from it.
     */
    boolean isAdd = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_floating_action:
                // isAdd is set before the form opens so that a later close takes the add path.
                isAdd = true;
                addEditFragment(null);
                updateTitle(ADD_FLAG);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_address_layout);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.user_address);
        context = this;
        floatButton = (FloatingActionButton) findViewById(R.id.button_floating_action);
        floatButton.setRippleColor(getResources().getColor(R.color.gray));
        floatButton.setOnClickListener(this);
        mListView = (RecyclerView) findViewById(R.id.list_address);
        LinearLayoutManager layoutManage = new LinearLayoutManager(context);
        mListView.setLayoutManager(layoutManage);
        mLoadingFragment = new LoadingFragment();
        // The loading fragment fills its slot at once, getData is its load task, and the same
        // fragment later shows the empty and error states.
        getFragmentManager().beginTransaction().replace(R.id.address_progress_layout, mLoadingFragment).show(mLoadingFragment).commitAllowingStateLoss();
        mLoadingFragment.setLoadTask(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
        indexlistView = (ListIndexView) findViewById(R.id.index_view);
        indexlistView.setOnTouchIndexListener(new ListIndexView.OnTouchIndexListener() {
            @Override
            public void onTouchIndex(int i) {
                // The index passes the touched letter's position, which processData kept aligned
                // with sectionPositions.
                mListView.scrollToPosition(sectionPositions.get(i));
            }
        });
        floatButton.setOnTouchListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying code 0 reloads the list, showing the loading view first.
        if (resultCode == 0) {
            showLoadingFragment();
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getData() {
        GetMemberDeliverRequest request = new GetMemberDeliverRequest();
        UserBusinessHelper.getMemberDeliverList(request, new ResponseCallback<GetMemberDeliverResponse>() {
            @Override
            public void onSuccess(GetMemberDeliverResponse getMemberDeliverResponse) {
                // A null or empty list shows the empty message in the loading fragment and hides
                // both the list and the index.
                if (getMemberDeliverResponse.deliverys == null || getMemberDeliverResponse.deliverys.size() == 0) {
                    mLoadingFragment.showEmptyView(getString(R.string.tip_address_empty), false);
                    indexlistView.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                } else {
                    // processData reads responseData, so it must be set before DataTask starts.
                    responseData = getMemberDeliverResponse.deliverys;
                    DataTask d = new DataTask();
                    d.execute();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // A failure with no message falls back to a generic one, and the error view's
                // retry runs getData again.
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.user_get_fail);
                }
                if (mLoadingFragment != null) {
                    mLoadingFragment.showErrorView(statusCode, errorMsg, new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }, false);
                }
            }
        });
    }

    int downX, downY;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Records the button's own position, not the touch point, as the form's start position;
        // returning false lets the click still fire.
        downX = (int) view.getX();
        downY = (int) view.getY();
        return false;
    }

    private void processData() {
        this.sections = new ArrayList<String>();
        this.data = new ArrayList<CommonDeliveryAddressModel>();
        this.sectionPositions = new ArrayList<Integer>();
        // Each receiver gives an upper-case first letter, and the first person met with a letter
        // not yet in sections is flagged as that section's title.
        for (CommonDeliveryAddressModel person : responseData) {
            String name = person.receiver;
            String firstLetter = StringUtils.getNameFirstLetter(name);
            firstLetter = firstLetter.substring(0, 1).toUpperCase();
            if (sections.size() != 0) {
                boolean isRepetition = false;
                for (String str : sections) {
                    if (str.equals(firstLetter)) {
                        isRepetition = true;
                        break;
                    }
                }
                if (!isRepetition) {
                    sections.add(firstLetter);
                    person.isTitle = true;
                }
            } else {
                sections.add(firstLetter);
                person.isTitle = true;
            }
            person.nameFirstLetter = firstLetter;
            this.data.add(person);
        }
        // Collections.sort is stable, so people with the same letter keep response order and each
        // flagged title stays first in its group. Example: letters B, A, B in response order flag
        // the first two people as titles; the sorted rows are A, B, B, so sectionPositions is [0,
        // 1], matching sections [A, B].
        Collections.sort(this.data, new firstLetterComparator());
        Collections.sort(sections);
        for (int i = 0; i < data.size(); i++) {
            CommonDeliveryAddressModel person = data.get(i);
            if (person.isTitle) {
                sectionPositions.add(i);
            }
        }
    }

    public void initData() {
        // The adapter receives the data list that processData built, so this must run after
        // DataTask's background step.
        this.userAddressAdapter = new UserDeliveryAddressAdapter(this.context, (UserDeliveryAddressActivity) this.context, this.data);
        this.userAddressAdapter.setOnEditDoneListener(new UserDeliveryAddressAdapter.OnEditDoneListener() {
            @Override
            public void onEditDone(CommonDeliveryAddressModel person) {
                // Edit path: with isAdd false, closing the form removes it with the slide-out
                // animation.
                isAdd = false;
                addEditFragment(person);
                updateTitle(EDIT_FLAG);
            }
        });
        mListView.setAdapter(userAddressAdapter);
        indexlistView.setIndexLetters(this.sections);
        hideLoadingFragment();
    }

    public void showLoadingFragment() {
        getFragmentManager().beginTransaction().show(mLoadingFragment).commitAllowingStateLoss();
        mLoadingFragment.showLoadingView();
    }

    public void hideLoadingFragment() {
        // DataTask can finish after the activity is destroyed, so the transaction is skipped in
        // that case.
        if (!isDestroyed()) {
            getFragmentManager().beginTransaction().hide(mLoadingFragment).commitAllowingStateLoss();
        }
    }

    private void addEditFragment(CommonDeliveryAddressModel person) {
        UserInfoAddAddressFragment fragment = new UserInfoAddAddressFragment();
        // Reveal center is the button's horizontal middle, half its height above its top edge.
        // Example: a 112 px button at x 900, y 1600 gives 956, 1544.
        int cx = (int) ViewCompat.getX(floatButton) + floatButton.getWidth() / 2;
        int cy = (int) ViewCompat.getY(floatButton) - floatButton.getHeight() / 2;
        fragment.setRevealCenter(cx,cy);
        fragment.setStartPosition(downX,downY);
        fragment.setData(person);
        mListView.setVisibility(View.GONE);
        floatButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                floatButton.setVisibility(View.GONE);
            }
        }, 200);
        // The form is added, not replaced, under a fixed tag so that removePassengerFragment can
        // find it; only an enter animation is set.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_bottom, 0)
                .add(R.id.layout_container, fragment, "UserInfoAddAddressFragment")
                .commitAllowingStateLoss();
        // The form reports whether it added. Both outcomes reload the list, and an add shows the
        // loading view first.
        fragment.setOnEditFinishedListener(new UserInfoAddAddressFragment.OnEditFinishedListener() {
            @Override
            public void setOnEditFinished(boolean isAdd) {
                UserDeliveryAddressActivity.this.isAdd = isAdd;
                removePassengerFragment();
                if (!isAdd) {
                    getData();
                } else {
                    showLoadingFragment();
                    getData();
                }
                mListView.setVisibility(View.VISIBLE);
                floatButton.setVisibility(View.VISIBLE);
            }
        });
        floatButton.setVisibility(View.GONE);
        invalidateOptionsMenu();
        hasEditFragmentAdded = true;
        indexlistView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the form when one is open; otherwise it leaves the screen.
        if (hasEditFragmentAdded) {
            removePassengerFragment();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    protected void updateTitle(int flag) {
        switch (flag) {
            case EDIT_FLAG:
                getSupportActionBar().setTitle(getString(R.string.user_editAddress));
                // Edit hides the button here; add leaves it to addEditFragment, which has already
                // hidden it.
                floatButton.setVisibility(View.GONE);
                break;
            case ADD_FLAG:
                getSupportActionBar().setTitle(getString(R.string.user_addAddress));
                break;
            case FLAG_NONE:
                getSupportActionBar().setTitle(R.string.user_address);
                floatButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void removePassengerFragment() {
        // If no fragment carries the tag, nothing changes, and hasEditFragmentAdded stays set.
        Fragment fragment = getFragmentManager().findFragmentByTag("UserInfoAddAddressFragment");
        if (fragment != null) {
            // Edit mode removes the fragment here with a slide-out; add mode lets the fragment run
            // its own remove and shows the button again after 200 ms.
            if (!isAdd) {
                getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_bottom).remove(fragment).commitAllowingStateLoss();
            } else {
                UserInfoAddAddressFragment userInfoAddAddressFragment = (UserInfoAddAddressFragment) fragment;
                userInfoAddAddressFragment.remove();
                floatButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatButton.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
            mListView.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
            updateTitle(FLAG_NONE);
            hasEditFragmentAdded = false;
            floatButton.setVisibility(View.VISIBLE);
            floatButton.setVisibility(View.VISIBLE);
            // Hides the soft keyboard through the window token of getActionView.
            hideInput(getActionView());
            indexlistView.setVisibility(View.VISIBLE);
        }
    }

    public void hideInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    class firstLetterComparator implements Comparator<CommonDeliveryAddressModel> {
        @Override
        public int compare(CommonDeliveryAddressModel person1, CommonDeliveryAddressModel person2) {
            return person1.nameFirstLetter.compareTo(person2.nameFirstLetter);
        }
    }

    class DataTask extends AsyncTask<Void, Integer, Void> {
        public DataTask() {
            super();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            UserDeliveryAddressActivity.this.processData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            UserDeliveryAddressActivity.this.initData();
        }
    }
}
