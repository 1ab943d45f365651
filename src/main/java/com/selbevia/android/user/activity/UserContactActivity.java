/*
 * Shows the user's contacts grouped by the first letter of their names, with a side index that
 * jumps to each group. A LoadingFragment runs getContact for the cached user's corpID. A non-empty
 * result is stored in responseData, and DataTask turns it into the parallel lists sections, data
 * and sectionPositions off the main thread. initData then builds the adapter and hides the loading
 * view. Adding (from the floating button) and editing (from the adapter) both open
 * EditContactsFragment over the list, with isAdd and isEditContactFragmentShown tracking the mode
 * and whether back should close it. Deleting a contact or finishing an edit refetches the whole
 * list.
 */
package com.selbevia.android.user.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.DeleteMemberPassengerRequest;
import com.selbevia.android.business.account.DeleteMemberPassengerResponse;
import com.selbevia.android.business.account.GetContactRequest;
import com.selbevia.android.business.account.GetContactResponse;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.fragment.ProgressPopDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.user.adapter.UserContactAdapter;
import com.selbevia.android.user.fragment.EditContactsFragment;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.ListIndexView;
import com.selbevia.android.widget.MyLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//联系人
public class UserContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sorted, distinct first letters, passed to the index view.
     */
    ArrayList<String> sections = new ArrayList<String>();
    /**
     * Contacts sorted by first letter; this is the list the adapter shows.
     */
    ArrayList<ContactModel> data = new ArrayList<>();
    /**
     * For each entry in sections at the same index, the position in data of the first contact with
     * that letter.
     */
    ArrayList<Integer> sectionPositions = new ArrayList<>();
    /**
     * Read by processData on DataTask's background thread.
     */
    ArrayList<ContactModel> responseData; //返回的contactModel原始数据
    RecyclerView mListView;
    ListIndexView indexlistView;
    FloatingActionButton mFab;
    UserInfoResponse userInfo;
    /**
     * When true, back closes the edit fragment instead of leaving the activity.
     */
    boolean isEditContactFragmentShown = false;
    UserContactAdapter contactAdapter;
    Context context;
    private LoadingFragment mLoadingFragment;
    /**
     * Also picks the removal animation in removeEditContactsFragment.
     */
    boolean isAdd; //判断是添加还是修改

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_contact_layout);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.user_Contact);

        context = this;
        // Its corpID is used for every contact fetch in this activity.
        userInfo = CacheManager.getInstance().getUserInfo(getApplicationContext());

        mFab = (FloatingActionButton) findViewById(R.id.button_floating_action);
        mFab.setRippleColor(getResources().getColor(R.color.gray));
        mFab.setOnClickListener(this);

        //加载失败图标
        mLoadingFragment = new LoadingFragment();
        getFragmentManager().beginTransaction().replace(R.id.contact_progress_layout, mLoadingFragment).show(mLoadingFragment).commitAllowingStateLoss();
        // getContact is not called directly in onCreate; the fetch starts only when the loading
        // fragment runs this task.
        mLoadingFragment.setLoadTask(new Runnable() {
            @Override
            public void run() {
                //获取联系人数据
                getContact(userInfo.corpID);//存在cacheMap
            }
        });

        mListView = (RecyclerView) findViewById(R.id.list);
        //设置LayoutManager
        MyLayoutManager layoutManager = new MyLayoutManager(getApplicationContext());
        mListView.setLayoutManager(layoutManager);

        indexlistView = (ListIndexView) findViewById(R.id.index_view);
        indexlistView.setOnTouchIndexListener(new ListIndexView.OnTouchIndexListener() {
            @Override
            public void onTouchIndex(int index) {
                // Maps an index letter to its list position; with sections [A, C, M] and
                // sectionPositions [0, 3, 5], touching index 1 scrolls to position 3.
                mListView.scrollToPosition(sectionPositions.get(index));
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the floating button registers this listener, so a click always opens an empty form
        // in add mode.
        isAdd = true;
        //新建
        editContacts(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 0 (the value of RESULT_CANCELED) hides the list and refetches; other
        // codes leave the list as it is.
        if(resultCode == 0) {
            mListView.setVisibility(View.GONE);
            showLoadingFragment();
            getContact(userInfo.corpID);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 删除用户联系人
     *
     * @param position
     */
    public void deleteUserContact(int position) {
        final ProgressPopDialog dialog = new ProgressPopDialog();
        dialog.setMessage(getString(R.string.send_delete));
        dialog.show(getFragmentManager(), "");

        DeleteMemberPassengerRequest request = new DeleteMemberPassengerRequest();
        // position indexes the adapter's list, which initData sets to data.
        request.passengerID = contactAdapter.getData().get(position).passengerID;
        UserBusinessHelper.deleteMemberPassenger(request, new ResponseCallback<DeleteMemberPassengerResponse>() {
            @Override
            public void onSuccess(DeleteMemberPassengerResponse response) {
                dialog.dismiss();
                // The list and index are hidden while the refetch runs; initData shows them again
                // through hideLoadingFragment.
                getContact(userInfo.corpID);
                indexlistView.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                showLoadingFragment();
                ViewHelper.showToast(getWindow().getDecorView(),R.string.delete_success);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dialog.dismiss();
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.delete_failed);
                }
                ViewHelper.showToast(getWindow().getDecorView(),errorMsg);
            }
        });
    }
    //获取联系人
    private void getContact(int corpId) {
        GetContactRequest request = new GetContactRequest();
        request.CorpID = corpId;
        UserBusinessHelper.getContact(request, new ResponseCallback<GetContactResponse>() {

            @Override
            public void onSuccess(GetContactResponse response) {
                // An empty or null result shows the empty view and starts no DataTask, so data and
                // the adapter stay as they were.
                if(response.results == null || response.results.size() == 0) {
                    //提示没有联系人
                    mLoadingFragment.showEmptyView(getString(R.string.tip_no_contact), false);
                } else {
                    responseData = response.results;
                    DataTask task = new DataTask();
                    task.execute();

                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // The retry Runnable refetches with the same corpID.
                mLoadingFragment.showErrorView(code, errorMsg, new Runnable() {
                    @Override
                    public void run() {
                        getContact(userInfo.corpID);
                    }
                }, false);
            }
        });
    }


    //初始化界面数据
    private void initData() {
        // A new adapter is built on every load, so both listeners are registered again each time.
        contactAdapter = new UserContactAdapter((UserContactActivity) context);
        contactAdapter.setData(data);
        mListView.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
        //修改
        contactAdapter.setOnEditDoneListener(new UserContactAdapter.OnEditDoneListener() {
            @Override
            public void onEditDone(ContactModel model) {
                // Edit mode makes removeEditContactsFragment use the slide-out removal.
                isAdd = false;
                editContacts(model);
                // Set after editContacts so it replaces the add title that editContacts sets.
                getSupportActionBar().setTitle(R.string.user_editConact);
            }
        });
        //删除
        contactAdapter.setOnDeleteDoneListener(new UserContactAdapter.OnDeleteDoneListener() {
            @Override
            public void onDeleteDone(int pos) {
                deleteUserContact(pos);
            }
        });
        indexlistView.setIndexLetters(sections);

        hideLoadingFragment();
    }

    // 把返回的数据处理成adpter需要的格式
    private void processData() {
        // New lists, so repeated loads do not append to the previous results.
        sections = new ArrayList<String>();
        data = new ArrayList<ContactModel>();
        sectionPositions = new ArrayList<Integer>();

        for (ContactModel person : responseData) {
            String name = person.userName;
            // Assumes getNameFirstLetter returns at least one character, since substring(0, 1)
            // throws on an empty string.
            String firstLetter = StringUtils.getNameFirstLetter(name).substring(0, 1).toUpperCase();
            // The first contact met for each letter, in response order, is flagged as that
            // letter's group title.
            if (sections.size() != 0) {
                boolean hasAdded = false;
                for (String s : sections) {
                    if (s.equals(firstLetter)) {
                        hasAdded = true;
                        break;
                    }
                }
                if (!hasAdded) {
                    sections.add(firstLetter);
                    person.isTitle = true;
                }
            } else {
                sections.add(firstLetter);
                person.isTitle = true;
            }
            person.nameFirstLetter = firstLetter;
            data.add(person);
        }
        // Collections.sort is stable, so each flagged contact stays first within its letter group.
        Collections.sort(data, new firstLetterComparator());
        //先对首字母数组排序
        Collections.sort(sections);

        //从数据中获取各个索引的定位位置
        for (int i = 0, len = data.size(); i < len; i++) {
            ContactModel person = data.get(i);
            if (person.isTitle) {
                sectionPositions.add(i);
            }
        }
    }

    private ContactModel createSectionTitleModel(String text) {
        ContactModel titleModel = new ContactModel();
        titleModel.isTitle = true;
        titleModel.nameFirstLetter = text;
        return titleModel;
    }

    //********************************************************************************************************************
    //paper UI
    //********************************************************************************************************************

    public void showLoadingFragment() {
        getFragmentManager().beginTransaction().show(mLoadingFragment).commitAllowingStateLoss();
        mLoadingFragment.showLoadingView();
    }

    public void hideLoadingFragment() {
        // isDestroyed exists from API 17, so on older versions this method changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!isDestroyed()) {
                getFragmentManager().beginTransaction().hide(mLoadingFragment).commitAllowingStateLoss();
                mListView.setVisibility(View.VISIBLE);
                indexlistView.setVisibility(View.VISIBLE);
            }
        }
    }


    //********************************************************************************************************************
    //fragment UI
    //********************************************************************************************************************

    private void removeEditContactsFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag("EditContactsFragment");
        if (fragment != null) {
            // Edit mode removes the fragment with a slide-out animation and shows the button at
            // once; add mode lets the fragment remove itself and shows the button after 200 ms.
            if (!isAdd) {
                getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_right).remove(fragment).commitAllowingStateLoss();
                mFab.setVisibility(View.VISIBLE);
            } else {
                EditContactsFragment editFragment = (EditContactsFragment) fragment;
                editFragment.remove();
                mFab.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFab.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }

        // Runs even when no fragment is found, so the flag and the list visibility are always
        // reset.
        isEditContactFragmentShown = false;
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // If the flag is set but the tagged fragment is missing, back does nothing.
        if (isEditContactFragmentShown) {
            Fragment fragment = getFragmentManager().findFragmentByTag("EditContactsFragment");
            if (fragment != null) {
                removeEditContactsFragment();
                getSupportActionBar().setTitle(R.string.user_Contact);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 修改添加  /////  编辑页面
     *
     * @param model
     */
    public void editContacts(ContactModel model) {
        EditContactsFragment fragment = new EditContactsFragment();

        // The reveal starts at the button's horizontal centre, half its height above its top; for
        // example, x=900, y=1600 and a 168-pixel button give (984, 1516).
        fragment.setRevealCenter((int) ViewCompat.getX(mFab) + mFab.getWidth() / 2, (int) ViewCompat.getY(mFab) - mFab.getHeight() / 2);//设置动画所需要的View

        fragment.setContactModel(model);
        // The tag is the one removeEditContactsFragment and onBackPressed look up.
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_bottom, 0).add(R.id.fragment_container, fragment, "EditContactsFragment").commitAllowingStateLoss();
        getSupportActionBar().setTitle(R.string.user_addConact);
        mListView.setVisibility(View.GONE);
        mFab.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFab.setVisibility(View.GONE);
            }
        }, 200);
        isEditContactFragmentShown = true;
        fragment.setOnEditContactsListener(new EditContactsFragment.OnEditContactsListener() {
            @Override
            public void onEditContacts(boolean editContacts, boolean isAdd) {
                // The fragment reports the mode, which decides how removeEditContactsFragment
                // removes it.
                UserContactActivity.this.isAdd = isAdd;
                getSupportActionBar().setTitle(R.string.user_Contact);
                removeEditContactsFragment();
                // Only a completed change triggers the loading view and a refetch.
                if (editContacts == true) {
                    showLoadingFragment();
                    getContact(userInfo.corpID);
                    isEditContactFragmentShown = false;
                }
                if (editContacts == false) {
                    isEditContactFragmentShown = false;
                }
                mListView.setVisibility(View.VISIBLE);
                mFab.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------------------
     * class
     */

    /**
     * 自定义比较器 A B C D……
     */
    class firstLetterComparator implements Comparator<ContactModel> {
        @Override
        public int compare(ContactModel person1, ContactModel person2) {
            // Relies on nameFirstLetter being set, which processData does for each contact before
            // sorting.
            return person1.nameFirstLetter.compareTo(person2.nameFirstLetter);
        }
    }

    // 异步处理联系人数据
    class DataTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Replaces sections, data and sectionPositions with new lists built from responseData.
            processData();
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread after processData has finished, so initData
            // can safely touch views and read the new lists.
            initData();
        }
    }

}
