/*
 * Lists company staff for picking people, fetching them in pages of 50 through
 * UserBusinessHelper.getCorpStaff while a loading overlay covers the content. onViewCreated adds
 * the overlay and requests page 1, and onScroll requests the next page when the last row shows and
 * more exist. A single-page result is grouped into letter sections on a background DataTask and
 * shown in the indexable list. Multi-page results are appended to the plain list, under a loading
 * footer. The done button fills GuestKeeper's guests from personContainer when that list is empty,
 * then warns or notifies the listener.
 */
package com.selbevia.android.common.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.GetCorpStuffRequest;
import com.selbevia.android.business.account.GetCorpStuffResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.common.OnSelectPersonDoneListener;
import com.selbevia.android.common.adapter.PassengerListAdapter;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.IndexableListView;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EmployeeListFragment extends Fragment implements
        AbsListView.OnScrollListener {

    public final static String TAG = "EmployeeListFragment";


    /**
     * People chosen earlier. If the caller set none, onViewCreated fills this from GuestKeeper's
     * guests.
     */
    ArrayList<PersonModel> personContainer;
    OnSelectPersonDoneListener onSelectPersonDoneListener;


    /**
     * Used only for single-page results, which are shown with letter sections and fast scroll.
     */
    IndexableListView listView;
    int selectType;

    /**
     * Controls whether the done button is shown once loading ends.
     */
    boolean hasButton = true;

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public void setHasButton(boolean hasButton) {
        this.hasButton = hasButton;
    }

    public void setPersonContainer(ArrayList<PersonModel> personContainer) {
        this.personContainer = personContainer;
    }

    public void setOnSelectPersonDoneListener(OnSelectPersonDoneListener onSelectPersonDoneListener) {
        this.onSelectPersonDoneListener = onSelectPersonDoneListener;
    }

    PassengerListAdapter adapter;
    /**
     * Passed to PassengerListAdapter each time initData creates one.
     */
    boolean showPolicy = true;

    public void setShowPolicy(boolean showPolicy) {
        this.showPolicy = showPolicy;
    }

    /**
     * Plain list used for multi-page results. Its footer shows that more pages are loading.
     */
    ListView mListView;
    View mDoneBtn;

    /**
     * processData rebuilds these three lists together. sections holds the sorted letters, data
     * holds title rows mixed with people, and sectionPositions holds the index in data of each
     * title row.
     */
    ArrayList<String> sections = new ArrayList<String>();
    ArrayList<PersonModel> data = new ArrayList<PersonModel>();
    ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
    GetCorpStuffResponse stuffResponse;
    /**
     * 1-based page number; onScroll increments it before each request, and a failed request rolls
     * it back.
     */
    int pageIndex = 1;
    /**
     * Starts true so that onScroll cannot request a page before the first request has even
     * started.
     */
    boolean isLoading = true;
    View loadingFooterView;
    boolean hasMoreItems = false;
    UserInfoResponse userInfo;


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {


        // totalItemCount includes the footer. With 50 rows plus the footer, the total is 51, so a
        // first visible row of 41 with 10 visible gives 51 and triggers the next page. When the
        // list is empty, 0 equals 0, and only isLoading prevents a request.
        int lastItem = firstVisibleItem + visibleItemCount;

        if (!isLoading && hasMoreItems && lastItem == totalItemCount) {
            pageIndex++;
            getAllEmployee();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.passenger_list_layout, container, false);
        mListView = (ListView) root.findViewById(R.id.list);
        mListView.setOnScrollListener(this);

        mDoneBtn = root.findViewById(R.id.btn);
        mDoneBtn.setVisibility(View.GONE);

        mDoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ArrayList<PersonModel> persons = GuestKeeper.getInstance().guests;

                // Only an empty guest list is filled from personContainer; an existing selection
                // is kept as it is.
                if (personContainer != null && persons.isEmpty()) {
                    persons.clear();
                    persons.addAll(personContainer);
                }

                if (persons == null || persons.size() == 0) {
                    int strId = R.string.select_passenger;
                    // selectType 1 switches the warning to the hotel-guest wording.
                    if (selectType == 1) {
                        strId = R.string.select_hotel_passenger;
                    }
                    ViewHelper.showToast(getActivity().getWindow().getDecorView(), strId);
                } else {
                    if (onSelectPersonDoneListener != null) {
                        onSelectPersonDoneListener.onSelectPersonDone();
                    }
                }
            }
        });

        userInfo = CacheManager.getInstance().getUserInfo(getActivity());

        listView = (IndexableListView) root.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Both lists pass taps to the adapter, so the same selection logic serves
                // whichever list is visible.
                adapter.selectPosition(position);

            }
        });
        listView.setFastScrollEnabled(true);

        loadingFooterView = inflater.inflate(
                R.layout.loading_footer_view, null, false);
        // The footer is added before any adapter is set, which older Android ListView versions
        // require.
        mListView.addFooterView(loadingFooterView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                adapter.selectPosition(position);
            }
        });

        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoadingFragment loadingFragment = new LoadingFragment();
        // The overlay is tagged LoadingFragment so that removeLoadingFragment, reLoadData and
        // onFailure can find it again.
        getFragmentManager().beginTransaction()
                .add(R.id.content_container, loadingFragment, "LoadingFragment")
                .commitAllowingStateLoss();

        if (personContainer == null) {
            personContainer = new ArrayList<PersonModel>();
            personContainer.addAll(GuestKeeper.getInstance().guests);
        }

        getAllEmployee();
    }

    /**
     * Clears the shown rows, adds the overlay again only if it is gone, and starts over from page
     * 1.
     */
    public void reLoadData() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        Fragment fragment = getFragmentManager().findFragmentByTag("LoadingFragment");
        if (fragment == null) {
            LoadingFragment loadingFragment = new LoadingFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.content_container, loadingFragment, "LoadingFragment")
                    .commitAllowingStateLoss();
        }

        pageIndex = 1;
        getAllEmployee();
    }


    /**
     * Only redraws the current rows and fetches nothing; the adapter must already exist.
     */
    public void reload() {

        adapter.notifyDataSetChanged();

    }

    private void removeLoadingFragment() {
        Fragment loadingFragment = getFragmentManager().findFragmentByTag("LoadingFragment");
        if (loadingFragment != null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .remove(loadingFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void getAllEmployee() {

        isLoading = true;

        GetCorpStuffRequest request = new GetCorpStuffRequest();
        request.corpId = PreferencesKeeper.getUserCropId(getActivity().getApplicationContext());
        // Each request asks for 50 staff of the company id kept in preferences.
        request.pageSize = 50;
        request.pageNumber = pageIndex;
        UserBusinessHelper.getCorpStaff(request,
                new ResponseCallback<GetCorpStuffResponse>() {

                    @Override
                    public void onSuccess(GetCorpStuffResponse responses) {

                        // A null list, or an empty first page, ends paging and shows an empty
                        // result. The getActivity check avoids touching views and fragments once
                        // the fragment is detached.
                        if (responses.stuffs == null
                                || (pageIndex == 1 && responses.stuffs.size() == 0)) {
                            setHasMoreItems(false);
                            isLoading = false;
                            if (getActivity() != null) {
                                if (hasButton)
                                    mDoneBtn.setVisibility(View.VISIBLE);
                                removeLoadingFragment();
                            }
                        } else {
                                // Paging stops on the last page or on an empty page. With
                                // totalPages 3, pages 1 and 2 leave paging on and page 3 turns it
                                // off.
                                if (responses.totalPages == pageIndex
                                        || responses.stuffs.size() == 0) {
                                    setHasMoreItems(false);
                                } else {
                                    setHasMoreItems(true);
                                }


                                stuffResponse = responses;

                                // A single page is kept in the memory cache under the class-name
                                // keys and then sectioned in the background. Larger results skip
                                // both steps and are appended as they arrive.
                                if (stuffResponse.totalPages == 1) {
                                    CacheManager.getInstance().putBeanToMemoryCache(responses.getClass().getName(), responses);
                                    CacheManager.getInstance().putBeanToMemoryCache(GetCorpStuffResponse.class.getName(), responses);
                                    DataTask task = new DataTask();
                                    task.execute();
                                } else {
                                    initData();
                                }
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorInfo) {

                        // Rolling back the page lets the retry action request the same page again.
                        if (pageIndex > 1) {
                            pageIndex -= 1;
                        }
                        isLoading = false;
                        setHasMoreItems(false);

                        // A null fragment manager means the fragment is detached, so there is no
                        // overlay to show the error on.
                        if (getFragmentManager() == null) {
                            return;
                        }
                        Fragment loadingFragment = getFragmentManager().findFragmentByTag("LoadingFragment");
                        if (loadingFragment != null) {
                            LoadingFragment fragment = (LoadingFragment) loadingFragment;
                            fragment.showErrorView(code, errorInfo, new Runnable() {

                                @Override
                                public void run() {
                                    getAllEmployee();
                                }
                            }, false);
                        }
                    }
                });
    }

    /**
     * Once no more pages exist the footer is removed; setting true does not add it back.
     */
    private void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;

        if (!hasMoreItems) {
            mListView.removeFooterView(loadingFooterView);
        }
    }

    private void initData() {
        if (!isAdded()) {
            return;
        }
        if (adapter == null) {
            adapter = new PassengerListAdapter(getActivity(), selectType, showPolicy, sectionPositions, sections);
        }
        // A single-page result replaces the adapter with one filled from the sectioned data list
        // and swaps which list is visible.
        if (stuffResponse.totalPages == 1) {
            adapter = new PassengerListAdapter(getActivity(), selectType, showPolicy, sectionPositions, sections);
            adapter.addAll(data);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            // Later pages only add rows to the same adapter. The plain list gets the adapter on
            // page 1 only.
            adapter.addAll(stuffResponse.stuffs);

            if (pageIndex == 1) {
                mListView.setAdapter(adapter);
            }

        }

        if (getActivity() != null) {
            if (hasButton)
                mDoneBtn.setVisibility(View.VISIBLE);
            isLoading = false;
            removeLoadingFragment();
        }

    }

    private PersonModel createSectionTitleModel(String firstLetter) {
        PersonModel model = new PersonModel();
        model.isTitle = true;
        model.nameFirstLetter = firstLetter;
        return model;
    }

    /**
     * Runs on DataTask's background thread. It derives each person's uppercase first letter from
     * StringUtils.getNameFirstLetter and adds a title row the first time each letter appears. Then
     * it sorts and records where the title rows sit. For people B1 then A1, data is first [title
     * B, B1, title A, A1], becomes [title A, A1, title B, B1] after sorting, and sectionPositions
     * is [0, 2].
     */
    private void processData() {
        sections = new ArrayList<String>();
        data = new ArrayList<PersonModel>();
        sectionPositions = new ArrayList<Integer>();
        for (PersonModel personModel : stuffResponse.stuffs) {
            String str = StringUtils.getNameFirstLetter(personModel.userName).substring(0, 1).toUpperCase();

            if (sections.size() == 0) {
                sections.add(str);
                data.add(createSectionTitleModel(str));
            } else {
                boolean find = false;
                // A linear scan over the letters seen so far keeps one title row per letter.
                for (String each : sections) {
                    if (each.equals(str)) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    sections.add(str);
                    data.add(createSectionTitleModel(str));
                }
            }

            personModel.nameFirstLetter = str;
            data.add(personModel);
        }

        // Collections.sort is stable, so each title row, which was added before its people, stays
        // ahead of the people with the same letter.
        Collections.sort(data, new FirstLetterComparator());
        Collections.sort(sections);

        for (int i = 0; i < data.size(); i++) {
            PersonModel personModel = data.get(i);
            if (personModel.isTitle) {
                sectionPositions.add(i);
            }
        }

    }

    public PassengerListAdapter getAdapter() {
        return adapter;
    }

    class FirstLetterComparator implements Comparator<PersonModel> {

        /**
         * Orders by letter only. Title rows and people with the same letter compare equal, so the
         * stable sort decides their order.
         */
        @Override
        public int compare(PersonModel person1, PersonModel person2) {

            return person1.nameFirstLetter.compareTo(person2.nameFirstLetter);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hands the destroyed fragment to LeakCanary's RefWatcher, which checks that it gets
        // garbage-collected.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    /**
     * Runs processData off the main thread, then initData on the main thread in onPostExecute,
     * where views can be touched.
     */
    class DataTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            processData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            initData();
        }

    }
}
