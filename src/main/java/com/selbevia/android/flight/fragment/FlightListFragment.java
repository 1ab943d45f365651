/*
 * Shows a RecyclerView list of flights and lets the user sort it through a popup or filter it
 * through a FlightFilterFragment shown over it. The host calls setCondition and setBackTrip before
 * the view exists and calls setData afterwards. setData keeps the unfiltered flights, fills
 * display fields, puts each flight's own cabin at the front of its classes, saves a backup of
 * those classes in subClassesTemp, and hands the flights to FlightListAdapter. filterFlights
 * always starts from the kept flights and the backups: it selects flights by airline, then narrows
 * their classes by cabin type. A bottom bar holding the sort and filter buttons slides out and
 * back, and isBottomBarVisible records where the last finished animation left it.
 */
package com.selbevia.android.flight.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListPopupWindow;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.flight.AirLineModel;
import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.business.flight.FlightListModel;
import com.selbevia.android.enumtype.FlightSortEnum;
import com.selbevia.android.flight.activity.FlightListActivity;
import com.selbevia.android.flight.adapter.FlightListAdapter;
import com.selbevia.android.flight.adapter.SortTypeAdapter;
import com.selbevia.android.flight.model.FlightFilterModel;
import com.selbevia.android.flight.model.FlightPriceAsceComparator;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.flight.model.FlightTimeComparator;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.AnimatorEndListener;
import com.selbevia.android.widget.MyLayoutManager;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.Collections;

public class FlightListFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "FlightListFragment";

    private RecyclerView mListView;
    private FlightListAdapter adapter;
    private View policyView;
    private View sortBtn;

    private FlightSearchConditionsModel conditionModel;
    private CorpPolicyResponse policyResponse;
    private boolean isBackTrip;

    private ListPopupWindow sortPopWindow;
    private SortTypeAdapter sortTypeAdapter;
    /**
     * The policy view height plus the action bar height, measured after layout in setPolicyView
     * and passed to the adapter on each initData.
     */
    int height;

    private View bottomBar;
    /**
     * True while the filter panel is added. onBackPressed uses it to close the panel instead of
     * leaving.
     */
    boolean isFilterFragmentShown = false;
    /**
     * Distinct airlines found in the last data set, built by filterAirlines and shown as rows in
     * the filter panel.
     */
    private ArrayList<AirLineModel> filterAirLines = new ArrayList<AirLineModel>();
    /**
     * Created on the first showFilterFragment and kept between filter sessions, so earlier choices
     * reappear in the panel. clearData resets it to null.
     */
    private FlightFilterModel filterModel;
    /**
     * Set by every filter pass except the reset branch. filterFlights restores the full data only
     * when this flag is true and the filter is empty.
     */
    private boolean isFiltered = false;
    private boolean isBottomBarVisible = true;
    /**
     * The unfiltered flights from the latest non-null setData. They are the same objects the
     * adapter gets, and every filter pass starts from them.
     */
    private ArrayList<FlightListModel> adapterFilterData = new ArrayList<FlightListModel>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sort_btn:
                showSortPopMenu();
                break;
            case R.id.filter_btn:
                showFilterFragment();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flight_list_fragment, container, false);
        mListView = (RecyclerView) view.findViewById(R.id.list_view);
        MyLayoutManager myLayoutManager = new MyLayoutManager(getActivity().getApplicationContext());
        mListView.setLayoutManager(myLayoutManager);

        bottomBar = view.findViewById(R.id.bottom_bar);
        sortBtn = view.findViewById(R.id.sort_btn);
        sortBtn.setOnClickListener(this);

        View filterBtn = view.findViewById(R.id.filter_btn);
        filterBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built here from conditionModel and isBackTrip, so setCondition and
        // setBackTrip must be called before the view is created. A later setBackTrip only changes
        // the field.
        this.adapter = new FlightListAdapter(getActivity(), conditionModel, isBackTrip, this);
        mListView.setAdapter(adapter);
        adapter.setBackTrip(isBackTrip);
        adapter.setPolicy(policyResponse);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    /**
     * Calls the adapter directly, so this works only after onViewCreated.
     */
    public void setPolicy(CorpPolicyResponse policy) {
        this.policyResponse = policy;
        adapter.setPolicy(policyResponse);
    }

    public void setPolicyView(View view) {
        this.policyView = view;
        // Posted so the heights are read after layout. For example, a 120 px policy view and a 56
        // px action bar give a height of 176.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                int actionBarHeight = ((FlightListActivity)getActivity()).getSupportActionBar().getHeight();
                height = policyView.getHeight() + actionBarHeight;
            }
        });
    }

    public void setCondition(FlightSearchConditionsModel condition) {
        this.conditionModel = condition;
    }

    public void setBackTrip(boolean isBackTrip) {
        this.isBackTrip = isBackTrip;
    }

    /**
     * The popup is built on the first open and reused afterwards. Its width is the sort button's
     * width at that moment. Choosing a type sorts the adapter's data through FlightHelper and
     * closes the popup. A call while the popup is showing does nothing.
     */
    private void showSortPopMenu() {
        if (sortPopWindow != null && sortPopWindow.isShowing()) {
            return;
        }
        if (sortPopWindow == null) {
            sortPopWindow = new ListPopupWindow(getActivity());
            sortPopWindow.setAnchorView(sortBtn);
            sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup));
            sortTypeAdapter = new SortTypeAdapter(getActivity());
            sortTypeAdapter.setOnItemSelectedListener(new SortTypeAdapter.OnItemSelectedListener() {
                @Override
                public void OnItemSelected(FlightSortEnum sst) {
                    FlightHelper.sortFlightList(adapter, sst);
                    sortPopWindow.dismiss();
                }
            });
            sortPopWindow.setAdapter(sortTypeAdapter);
            sortPopWindow.setContentWidth(sortBtn.getWidth());
        }
        sortPopWindow.show();
    }

    /**
     * Sets each flight's airShortName from its airline code and adds one AirLineModel per new
     * code. A code counts as already added when an existing entry's code ends with it.
     */
    private void filterAirlines(ArrayList<FlightListModel> data) {
        filterAirLines.clear();
        for (FlightListModel model : data) {
            String code = model.airlineCode;
            String sName = FlightHelper.getAirLineName(code);
            model.airShortName = sName;

            boolean hasAdded = false;
            for (AirLineModel aModel : filterAirLines) {
                if (aModel.code.endsWith(code)) {
                    hasAdded = true;
                    break;
                }
            }
            if (!hasAdded) {
                filterAirLines.add(new AirLineModel(code, sName));
            }
        }
    }

    /**
     * Null input is ignored, so the previous list and adapter contents stay.
     */
    public void setData(ArrayList<FlightListModel> data) {
        if (data != null) {
            adapterFilterData.clear();
            adapterFilterData.addAll(data);
            initData(data);
        }
    }

    /**
     * Order matters: processFlightData puts each flight's own class at index 0 of subClasses
     * before the backup below is taken, so subClassesTemp includes it. adapterFilterData holds the
     * same objects as data, so the backup loop sees the processed flights.
     */
    private void initData(ArrayList<FlightListModel> data) {
        processFlightData(data);
        filterAirlines(data);
        bottomBar.setVisibility(View.VISIBLE);
        showBottomBar();

        adapter.setHeight(height);
        adapter.setAllData(data);
        adapter.notifyDataSetChanged();

        // Backup of every flight's full class list. Each filter pass rebuilds or narrows
        // subClasses from this copy.
        for (FlightListModel model : adapterFilterData) {
            model.subClassesTemp = new ArrayList<FlightClassModel>();
            model.subClassesTemp.addAll(model.subClasses);
        }
    }

    /**
     * Does nothing until the filter panel has been opened at least once. For example, with type
     * coach and airline A selected: the classes of every flight are first restored from the
     * backup, flights of A are kept, each is narrowed to the classes whose flightClass contains
     * the label in caString, and any flight left with no such class is dropped.
     */
    public void filterFlights() {
        if (filterModel == null) {
            return;
        }
        // Only an empty filter (no class limit, no airlines) after an earlier filter takes this
        // reset path. The same empty filter with isFiltered false goes to the else branch, which
        // shows all flights with their classes as they currently are.
        if (filterModel.classFilterType == FlightFilterModel.CLASS_FILTER_NO_LIMIT && filterModel.filterAirLines.isEmpty() && isFiltered) {
            isFiltered = false;
            for (FlightListModel model : adapterFilterData) {
                model.subClasses.clear();
                model.subClasses.addAll(model.subClassesTemp);
            }
            adapter.setAllData(adapterFilterData);
            adapter.notifyDataSetChanged();
            showBottomBar();
        } else {
            isFiltered = true;
            ArrayList<FlightListModel> filterData = new ArrayList<FlightListModel>();
            // With no airline selected, every flight is kept and subClasses is not restored here.
            // The class filters below read subClassesTemp, so they still start from the full class
            // list.
            if (filterModel.filterAirLines.isEmpty()) {
                filterData.addAll(adapterFilterData);
            } else {
                // Restores every flight's classes from the backup, so classes narrowed by a
                // previous coach or first filter come back before this pass.
                for (FlightListModel model : adapterFilterData) {
                    model.subClasses.clear();
                    model.subClasses.addAll(model.subClassesTemp);
                }

                for (FlightListModel model : adapterFilterData) {
                    boolean isContain = false;
                    for (AirLineModel airLine : filterModel.filterAirLines) {
                        if (airLine.code.equals(model.airlineCode)) {
                            isContain = true;
                            break;
                        }
                    }
                    if (isContain) {
                        filterData.add(model);
                    }
                }
            }
            // Each kept flight's subClasses is replaced by its matching classes, and flights with
            // no match are dropped from the result.
            if (filterModel.classFilterType == FlightFilterModel.CLASS_FILTER_COACH) {
                for (FlightListModel model : filterData) {
                    filterCoachClass(model);
                }
                ArrayList<FlightListModel> data = new ArrayList<FlightListModel>();
                for (FlightListModel model : filterData) {
                    if (!model.filterClasses.isEmpty()) {
                        model.subClasses.clear();
                        model.subClasses.addAll(model.filterClasses);
                        data.add(model);
                    }
                }
                filterData = data;
            } else if (filterModel.classFilterType == FlightFilterModel.CLASS_FILTER_FIRST) {
                for (FlightListModel model : filterData) {
                    filterFirstClass(model);
                }
                ArrayList<FlightListModel> data = new ArrayList<FlightListModel>();
                for (FlightListModel model : filterData) {
                    if (!model.filterClasses.isEmpty()) {
                        model.subClasses.clear();
                        model.subClasses.addAll(model.filterClasses);
                        data.add(model);
                    }
                }
                filterData = data;
            }

            // The result keeps the order of adapterFilterData, which is by take-off time, so any
            // sort the user chose must be applied again afterwards.
            adapter.setAllData(filterData);
            adapter.notifyDataSetChanged();
            showBottomBar();
        }

    }


    /**
     * Fills derived display fields for each flight: take-off time in minutes, short airport names
     * and a logo resource. It then adds the flight's own class as a FlightClassModel. The list
     * must hold at least one flight, because the lowest price is read from index 0 after sorting
     * by price. The list is then sorted by time, which is the order it is shown in.
     */
    private void processFlightData(ArrayList<FlightListModel> data) {
        // prepend the flight's own cabin class to its sub-classes
        for (FlightListModel model : data) {
            model.takeOffTimeMinute = DateUtils.convertTimeStrToMinute(model.takeOffTime);
            model.dAirportShortName = StringUtils.shortAirPortName(model.dAirport);
            model.aAirportShortName = StringUtils.shortAirPortName(model.aAirport);
            model.airLineLogo = FlightHelper.getAirLineLogoByCode(model.airlineCode);

            FlightClassModel classModel = new FlightClassModel();
            classModel.OTAType = model.OTAType;
            classModel.adultOilFee = model.adultOilFee;
            classModel.adultPrice = model.adultPrice;
            classModel.adultStandardPrice = model.adultStandardPrice;
            classModel.adultTax = model.adultTax;
            classModel.childOilFee = model.childOilFee;
            classModel.childPrice = model.childPrice;
            classModel.childStandardPrice = model.childStandardPrice;
            classModel.childTax = model.childTax;
            classModel.discount = model.discount;
            classModel.flightClass = model.flightClass;
            classModel.guid = model.guid;
            classModel.miutripguid = model.miutripguid;
            classModel.quantity = model.quantity;
            classModel.subClass = model.subClass;
            classModel.serverFee = model.serverFee;

            if (model.subClasses == null) {
                model.subClasses = new ArrayList<FlightClassModel>();
            }
            // Inserted at index 0, so the flight's own cabin comes before any sub-classes already
            // present.
            model.subClasses.add(0, classModel);
        }
        Collections.sort(data, new FlightPriceAsceComparator());
        int price = (int)data.get(0).adultPrice;
        adapter.setLowestPrice(price);
        Collections.sort(data, new FlightTimeComparator());
    }

    /**
     * Reads the backup, not subClasses, so earlier narrowing does not affect the result.
     * filterClasses is reused across calls and cleared on each call.
     */
    private void filterCoachClass(FlightListModel model) {
        final String caString = "经济舱";
        if (model.filterClasses == null) {
            model.filterClasses = new ArrayList<FlightClassModel>();
        }
        model.filterClasses.clear();
        for (FlightClassModel classModel : model.subClassesTemp) {
            // The class name is trimmed and then searched for the label, so a match can sit
            // anywhere in the name.
            if (classModel.flightClass.trim().contains(caString)) {
                model.filterClasses.add(classModel);
            }
        }
    }

    /**
     * Complement of filterCoachClass: keeps every class whose trimmed name lacks the label.
     */
    private void filterFirstClass(FlightListModel model) {
        final String caString = "经济舱";
        if (model.filterClasses == null) {
            model.filterClasses = new ArrayList<FlightClassModel>();
        }
        model.filterClasses.clear();
        for (FlightClassModel classModel : model.subClassesTemp) {
            if (!classModel.flightClass.trim().contains(caString)) {
                model.filterClasses.add(classModel);
            }
        }
    }

    public RecyclerView getListView() {
        return mListView;
    }


    /**
     * Slides the bar down by its own height. The flag changes only when the animation ends, so a
     * second call during the animation starts another animation.
     */
    public void hideBottomBar() {
        if (isBottomBarVisible) {
            int height = bottomBar.getHeight();
            int mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            ObjectAnimator hideAnim = ObjectAnimator.ofFloat(bottomBar, "TranslationY", 0, height);
            hideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            hideAnim.setDuration(mShortAnimTime);
            hideAnim.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    isBottomBarVisible = false;
                }
            });
            hideAnim.start();
        }
    }


    public void showBottomBar() {
        // Slides the bar from its own height back to 0. The null check covers calls made before
        // the view has been created.
        if (bottomBar != null && !isBottomBarVisible) {
            int height = bottomBar.getHeight();
            int mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            ObjectAnimator showAnim = ObjectAnimator.ofFloat(bottomBar, "TranslationY", height, 0);
            showAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            showAnim.setDuration(mShortAnimTime);
            showAnim.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    isBottomBarVisible = true;
                }
            });
            showAnim.start();
        }
    }

    /**
     * Shares this fragment's filterModel and airline list with a new panel. On apply, the panel is
     * removed and the flights are filtered. If the sort popup has been opened before, its current
     * sort is then applied again, because filtering restores time order.
     */
    public void showFilterFragment() {
        if (filterModel == null) {
            filterModel = new FlightFilterModel();
        }
        FlightFilterFragment filterFragment = new FlightFilterFragment();
        filterFragment.setData(filterModel, filterAirLines);
        filterFragment.setOnBeginFilterListener(new FlightFilterFragment.OnBeginFilterListener() {
            @Override
            public void onBeginFilter() {
                removeFilterFragment();
                filterFlights();
                if (sortTypeAdapter != null) {
                    FlightHelper.sortFlightList(adapter, sortTypeAdapter.getCurrentSortType());
                }
            }
        });
        // Added to the back stack, so the system back action also pops the panel; onBackPressed
        // removes it through removeFilterFragment.
        getFragmentManager().beginTransaction().
                setCustomAnimations(R.animator.slide_in_bottom, 0, 0, R.animator.slide_out_bottom)
                .add(R.id.flight_filter_container, filterFragment, FlightFilterFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss();

        FlightListActivity listActivity = (FlightListActivity) getActivity();
        listActivity.getSupportActionBar().setTitle(R.string.flight_filter_title);
        isFilterFragmentShown = true;
    }

    /**
     * Finds the panel by tag and removes it with a slide-out, then asks the activity to restore
     * the list title.
     */
    private void removeFilterFragment() {
        getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_bottom)
                .remove(getFragmentManager().findFragmentByTag(FlightFilterFragment.TAG)).commitAllowingStateLoss();
        FlightListActivity activity = (FlightListActivity) getActivity();
        activity.setListTitle();
        if (isBackTrip) {

        }
        isFilterFragmentShown = false;
    }

    public boolean getFilterShown() {
        return isFilterFragmentShown;
    }

    public void setFilterShown(Boolean b) {
        isFilterFragmentShown = b;
    }

    /**
     * Empties the adapter and forgets the filter choices, so the next panel starts from a new
     * FlightFilterModel.
     */
    public void clearData() {
        adapter.resetData();
        filterModel = null;
    }

    /**
     * Closes the filter panel first, otherwise the sort popup. It returns true only when neither
     * was open.
     */
    public boolean onBackPressed() {

        boolean superBack = false;
        if (isFilterFragmentShown) {
            removeFilterFragment();

        } else if (sortPopWindow != null && sortPopWindow.isShowing()) {
            sortPopWindow.dismiss();
        } else {
            superBack = true;
        }
        return superBack;
    }
}
