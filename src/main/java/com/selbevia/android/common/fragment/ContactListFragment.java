/*
 * Loads passengers for the stored corp id, twenty per page, through
 * UserBusinessHelper.searchPassengerByPage, with a LoadingFragment covering loading, empty and
 * error states. When a response reports totalPages of 1, its results are grouped into letter
 * sections on a background AsyncTask and shown in the IndexableListView, and the plain list is
 * hidden. Otherwise each page is appended to the plain ListView, and onScroll requests the next
 * page once the last row, the loading footer, is in view. pageIndex, isLoading and hasMoreItems
 * are shared by onScroll and the request callbacks, and isLoading keeps onScroll from starting a
 * request while one is running.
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
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.SearchPassengersPersonResponse;
import com.selbevia.android.business.account.SearchPassengersRequest;
import com.selbevia.android.common.adapter.ContactListAdapter;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.IndexableListView;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactListFragment extends Fragment implements AbsListView.OnScrollListener {

    public static final String TAG = "ContactListFragment";

    /**
     * Plain list used when results span several pages; it carries the loading footer.
     */
    ListView mListView;

    /**
     * Indexed list with section fast-scroll, used when the results fit on one page.
     */
    IndexableListView listView;

    ContactListAdapter adapter;

    /**
     * sections, data and sectionPositions are filled by processData and handed to the adapter;
     * sections and sectionPositions line up by index.
     */
    ArrayList<String> sections = new ArrayList<>();

    ArrayList<PersonModel> data = new ArrayList<>();

    ArrayList<Integer> sectionPositions = new ArrayList<>();

    /**
     * Results of the latest successful response only, not of all pages so far.
     */
    ArrayList<PersonModel> responseData;

    int selectedType;

    private View loadingLayout;

    private LoadingFragment mLoadingFragment;

    /**
     * 1-based number of the page being requested.
     */
    int pageIndex = 1;

    View loadingFooterView;

    /**
     * Starts true so onScroll cannot request a page before the first response arrives.
     */
    boolean isLoading = true;

    boolean hasMoreItems = false;

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts in totalItemCount. Example: 20 rows plus the footer give 21, and a
        // first visible row of 5 with 16 visible also gives 21, so the next page is requested.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (!isLoading && hasMoreItems && (lastInScreen == totalItemCount)) {
            pageIndex++;
            // 加载更多
            getAllContact();
        }
    }

    public void setSelectType(int selectType) {
        this.selectedType = selectType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_list_layout, container, false);
        mListView = (ListView) view.findViewById(R.id.contact_list);
        mListView.setOnScrollListener(this);
        listView = (IndexableListView) view.findViewById(R.id.list_view);

        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list gets no header or footer, so parent.getAdapter() is the
                // ContactListAdapter itself.
                ContactListAdapter adapter = (ContactListAdapter) parent.getAdapter();
                adapter.selectPosition(position);
            }
        });

        loadingLayout = view.findViewById(R.id.passenger_progress_fragment);
        mLoadingFragment = new LoadingFragment();
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, at the cost of it not being restored.
        getFragmentManager().beginTransaction().add(R.id.passenger_progress_fragment, mLoadingFragment).commitAllowingStateLoss();

        // The first request is not started here; it runs when LoadingFragment runs this task.
        mLoadingFragment.setLoadTask(new Runnable() {

            @Override
            public void run() {
                getAllContact();
            }
        });

        loadingFooterView = inflater.inflate(R.layout.loading_footer_view, null, false);
        // Added before any adapter is set, which older Android versions require for addFooterView.
        mListView.addFooterView(loadingFooterView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Uses the field because ListView wraps its adapter once a footer is added, so
                // parent.getAdapter() would not be the ContactListAdapter.
                adapter.selectPosition(position);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void reLoadData() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (mLoadingFragment != null) {
            getFragmentManager().beginTransaction().show(mLoadingFragment).commitAllowingStateLoss();
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadingFragment = new LoadingFragment();
            getFragmentManager().beginTransaction().add(R.id.passenger_progress_fragment, mLoadingFragment).commitAllowingStateLoss();
        }
        // Restarts paging from the first page.
        pageIndex = 1;
        getAllContact();
    }

    public void reload() {
        adapter.notifyDataSetChanged();
    }

    private void getAllContact() {
        isLoading = true;
        SearchPassengersRequest request = new SearchPassengersRequest();
        // Every page request carries the corp id and a fixed page size of 20.
        request.corpId = PreferencesKeeper.getUserCropId(getActivity().getApplicationContext());
        request.pageSize = 20;
        request.pageNumber = pageIndex;
        UserBusinessHelper.searchPassengerByPage(request, new ResponseCallback<SearchPassengersPersonResponse>() {
            @Override
            public void onSuccess(SearchPassengersPersonResponse response) {
                // The callback can arrive after the fragment is detached, when getString and the
                // views are no longer usable.
                if (!isAdded()) {
                    return;
                }
                if (response.results == null) {
                    mLoadingFragment.showEmptyView(getString(R.string.tip_passenager_empty), false);
                    return;
                }
                // An empty first page shows the empty view; this path and the null-results path
                // return with isLoading still true.
                if (pageIndex == 1 && response.results.size() == 0) {
                    setHasMoreItems(false);
                    mLoadingFragment.showEmptyView(getString(R.string.tip_passenager_empty), false);
                    return;
                } else {
                    // Example: with totalPages 3, page 3 or an empty page turns paging off and
                    // removes the footer, while page 2 keeps paging on.
                    if (response.totalPages == pageIndex || response.results.size() == 0) {
                        setHasMoreItems(false);
                    } else {
                        setHasMoreItems(true);
                    }
                }
                responseData = response.results;
                // A single page is cached in memory under the response class name and sectioned
                // off the UI thread. With more pages, each page is appended unsectioned.
                if (response.totalPages == 1) {
                    CacheManager.getInstance().putBeanToMemoryCache(response.getClass().getName(), response);
                    DataTask dataTask = new DataTask();
                    dataTask.execute();
                } else {
                    initDataListView();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                final int failedPage = pageIndex;
                // 翻页异常
                if (pageIndex > 1) {
                    // Undoes the increment from onScroll. The retry below asks for the failed page.
                    pageIndex--;
                }
                isLoading = false;
                // Paging stays off until a later success sets hasMoreItems again.
                setHasMoreItems(false);
                mLoadingFragment.showErrorView(code, errorMsg, new Runnable() {
                    @Override
                    public void run() {
                        // Example: if page 3 fails, pageIndex drops to 2, and the retry sets it
                        // back to 3 before requesting.
                        pageIndex = failedPage;
                        getAllContact();
                    }
                }, false);
            }
        });
    }

    public void hideLoadingFragment() {
        getFragmentManager().beginTransaction().hide(mLoadingFragment).commitAllowingStateLoss();
        loadingLayout.setVisibility(View.GONE);
    }

    class DataTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; onPostExecute then calls initData on the UI thread.
            processData();
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            initData();
        }
    }

    private void processData() {
        // Starts from empty lists, so the fields hold only this response's rows.
        sections.clear();
        data.clear();
        sectionPositions.clear();
        for (PersonModel person : responseData) {
            String n;
            if (person.userName != null && !person.userName.equals("")){
                n = person.userName;
            } else {
                n = person.fullENName;
            }
            // The display name is userName, or fullENName when userName is null or empty. The
            // section key is the first character of its first-letter string, upper-cased.
            String firstLetter = StringUtils.getNameFirstLetter(n).substring(0, 1).toUpperCase();
            if (sections.size() != 0) {
                boolean isContained = false;
                for (String str : sections) {
                    if (str.equals(firstLetter)) {
                        isContained = true;
                        break;
                    }
                }
                // Linear scan of known letters; each new letter gets a title row placed just
                // before its first person.
                if (!isContained) {
                    sections.add(firstLetter);
                    // 加头部
                    data.add(createSectionTitleModel(firstLetter));
                }
            } else {
                sections.add(firstLetter);
                // 加头部
                data.add(createSectionTitleModel(firstLetter));
            }
            person.nameFirstLetter = firstLetter;
            data.add(person);
        }

        // Collections.sort is stable, so a title row, added before every person with its letter,
        // stays first in its group. Example: letters W, L, W give [W title, W1, L title, L1, W2],
        // which sorts to [L title, L1, W title, W1, W2], with sections [L, W] and sectionPositions
        // [0, 2].
        Collections.sort(data, new firstLetterComparator());
        // Uses the same String ordering as the rows, so sections[i] matches sectionPositions[i].
        Collections.sort(sections);

        // 计算section头部位置
        for (int i = 0; i < data.size(); i++) {
            PersonModel person = data.get(i);
            if (person.isTitle) {
                sectionPositions.add(i);
            }
        }
    }

    class firstLetterComparator implements Comparator<PersonModel> {

        @Override
        public int compare(PersonModel p1, PersonModel p2) {
            // String.compareTo orders by character code, so upper-case keys run A to Z.
            return p1.nameFirstLetter.compareTo(p2.nameFirstLetter);
        }
    }

    private void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        if (!hasMoreItems) {
            // Without the footer, onScroll's totalItemCount counts only the rows.
            mListView.removeFooterView(loadingFooterView);
        }
    }

    private void initDataListView() {
        // One adapter is reused and each page is appended to it. It is attached on page 1 only, so
        // later pages keep the scroll position.
        if (adapter == null) {
            adapter = new ContactListAdapter(getActivity(), selectedType, sections, sectionPositions);
        }
        adapter.addAll(responseData);
        if (pageIndex == 1) {
            mListView.setAdapter(adapter);
        }
        // isLoading is cleared only while an activity is attached.
        if (getActivity() != null) {
            isLoading = false;
            hideLoadingFragment();
        }
    }

    private void initData() {
        if (!isAdded()) {
            return;
        }
        // A new adapter over the sectioned rows replaces any earlier one, and the indexed list
        // takes the plain list's place.
        adapter = new ContactListAdapter(getActivity(), selectedType, sections, sectionPositions);
        adapter.addAll(data);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        if (getActivity() != null) {
            isLoading = false;
            hideLoadingFragment();
        }
    }

    public void refreshAdapter() {
        // Same as reload, but does nothing before any adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A title row carries no person data, only isTitle and its letter, which the comparator uses
     * to sort it into its group.
     */
    private PersonModel createSectionTitleModel(String text) {
        PersonModel model = new PersonModel();
        model.isTitle = true;
        model.nameFirstLetter = text;
        return model;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // LeakCanary's RefWatcher reports the fragment if it is still reachable after a garbage
        // collection following destroy.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
