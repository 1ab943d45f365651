/*
 * Loads flight-status results and shows them either as a scrolling list or, when there is one
 * result, directly in a details fragment. onCreate reads the search from the launching intent:
 * either a flight number, or a departure and arrival pair, plus a date. loadPage then sets the
 * toolbar text and adds a loading fragment whose task calls getDynamicData. The response JSON is
 * parsed into the shared list field, and its size decides the layout; tapping a list row opens the
 * details fragment for that one flight. A flag records whether details are on screen, so the back
 * button can return to the list instead of leaving.
 */
package com.selbevia.android.flight.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.flight.FlightDynamicModel;
import com.selbevia.android.business.flight.FlightDynamicRequest;
import com.selbevia.android.business.flight.FlightDynamicResponse;
import com.selbevia.android.flight.adapter.FlightDynamicListAdapter;
import com.selbevia.android.flight.fragment.FlightDynamicDetailsFragment;
import com.selbevia.android.flight.helper.FlightBussinessHelper;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.MyLayoutManager;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FlightDynamicListActivity extends BaseActivity {

    public static final String TAG = "FlightDynamicListActivity";

    /**
     * Parsed results. Each successful response replaces the whole list, and its size decides list
     * versus details view and how back behaves.
     */
    private ArrayList<FlightDynamicModel> list = new ArrayList<>();
    /**
     * The launching screen, read from the "id" extra; it picks which other extras are read.
     */
    private String where;

    private String myArriveCode;
    private String mydepartCode;
    private String myFlightNO;

    @Bind(R.id.myRelativeLayout)
    RelativeLayout myRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_dynamic_list);
        ButterKnife.bind(this);
        setUpToolbar();


        Intent intent = getIntent();
        where = intent.getStringExtra("id");

        // Flight-number searches fill only myFlightNO; route searches fill only the codes and
        // cities. The unused fields stay null and are sent as null in the request. Any other "id"
        // value loads nothing.
        if (where.equals("travel") || where.equals("FlightDynamicActivity")) {

            myFlightNO = intent.getStringExtra("flightNo");

            myFlightDate = intent.getStringExtra("date");

            myDateTime = intent.getStringExtra("mydate");

            loadPage();
        } else if (where.equals("legSearch")) {
            myArriveCode = intent.getStringExtra("arriveCode");
            mydepartCode = intent.getStringExtra("departCode");
            myFlightDate = intent.getStringExtra("date");
            myDateTime = intent.getStringExtra("mydate");
            myArriveCity = intent.getStringExtra("arriveCity");
            myDepartCity = intent.getStringExtra("departCity");
            loadPage();
        }

    }

    @Override
    public void onBackPressed() {
        // With several results the details fragment sits over the list, so back closes it. With
        // exactly one result the details are the whole screen, so back leaves the activity.
        if (isDetailsFragmentShow && list.size() != 1) {
            removeFlightDynamicDetailsFragment();
        } else
            super.onBackPressed();
    }

    private void setbarTitle() {

        if (timeType == 0) {
            // substring(5) drops the first five characters, so a "yyyy-MM-dd" value shows as
            // "MM-dd" followed by a day label. timeType 3, the initial value, matches no branch
            // and sets no subtitle.
            getSupportActionBar().setSubtitle(myDateTime.substring(5, myDateTime.length()) + " " + getString(R.string.today));
        } else if (timeType == 1) {
            getSupportActionBar().setSubtitle(myDateTime.substring(5, myDateTime.length()) + " " + getString(R.string.tomorrow));
        } else if (timeType == 2) {
            getSupportActionBar().setSubtitle(myDateTime.substring(5, myDateTime.length()) + " " + DateUtils.getWeek(getApplicationContext(), myFlightDate));
        } else if (timeType == 4) {
            getSupportActionBar().setSubtitle(myDateTime.substring(5, myDateTime.length()) + " " + getString(R.string.yesterday));
        }
        // A null flight number means a route search, so the title is the city pair.
        if (myFlightNO == null)
            getSupportActionBar().setTitle(myDepartCity + "-" + myArriveCity);
        else
            getSupportActionBar().setTitle(exChange(myFlightNO));
    }


    @Bind(R.id.flight_dynamic_listView)
    RecyclerView recyclerView;

    public void initVertical() {

        recyclerView = (RecyclerView) findViewById(R.id.flight_dynamic_listView);
        final MyLayoutManager myLayoutManager = new MyLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(myLayoutManager);

        final FlightDynamicListAdapter dynamicAdapter = new FlightDynamicListAdapter(FlightDynamicListActivity.this, list);
        dynamicAdapter.setOnClickItemListener(new FlightDynamicListAdapter.OnClickItemListener() {

            @Override
            public void setOnClickItem(FlightDynamicModel model) {

                // Wraps the tapped flight in a one-element list, so the details fragment gets the
                // same "list" argument shape as the single-result path in getDynamicData. This
                // local list shadows the field.
                ArrayList<FlightDynamicModel> list = new ArrayList<>();

                list.add(model);

                getSupportActionBar().setTitle(model.flightNo);
                addFlightDynamicDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", list);
                myFragment.setArguments(bundle);
            }
        });
        recyclerView.setAdapter(dynamicAdapter);

        recyclerView.setVisibility(View.VISIBLE);

    }

    private void ifToday() {

        // The chosen date and the current date are both parsed at 00:00 with this pattern, so the
        // comparisons below are between midnights in milliseconds.
        SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date choiceDate = null;

        try {
            choiceDate = sDate.parse(myFlightDate + " " + "00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long choiceTime = choiceDate.getTime();

        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String now = sDate.format(curDate);

        try {
            // Keeps only the date part of the formatted current time, so the result is today's
            // midnight.
            Date dateNow = sDate.parse(now.substring(0, 11) + " 00:00");

            long sysTime = dateNow
                    .getTime();

            // 86400000 ms is one day. Equal midnights give 0 (today), one day later gives 1
            // (tomorrow), one day earlier gives 4 (yesterday), and anything else gives 2, shown
            // with its weekday.
            if (sysTime == choiceTime) {
                timeType = 0;
            } else if (choiceTime == sysTime + 86400000) {
                timeType = 1;
            } else if (choiceTime == sysTime - 86400000) {
                timeType = 4;
            } else {
                timeType = 2;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Day label code: ifToday sets it and setbarTitle reads it; 3 means not yet computed.
     */
    private int timeType = 3;
    private String myDateTime;
    private String myFlightDate;
    private String myDepartCity;
    private String myArriveCity;

    private void getDynamicData() {

        FlightDynamicRequest request = new FlightDynamicRequest();

        request.dep = mydepartCode;
        request.arr = myArriveCode;
        request.date = myFlightDate;
        request.fnum = myFlightNO;

        FlightBussinessHelper.flightDynamic(request, new ResponseCallback<FlightDynamicResponse>() {
            @Override
            public void onSuccess(FlightDynamicResponse response) {
                String str = response.FltVarFlightResult;
                // A lone object is wrapped so Gson can always parse a List; for example {...}
                // becomes [{...}], while a reply already starting with "[" is left as is.
                if (!(str.substring(0, 1).equals("["))) {
                    str = "[" + str + "]";
                }
                Gson gson = new Gson();
                Type listType = new TypeToken<List<FlightDynamicModel>>() {
                }.getType();
                list = gson.fromJson(str, listType);

                isLoadingShow = true;

                // Errors arrive inside the first element. A non-empty error_code sends its
                // errorMsg through onFailure with code 0, which shows the error view with a retry.
                if (list.get(0).error_code != null && !list.get(0).error_code.equals("")) {

                    onFailure(0, list.get(0).errorMsg);

                } else {

                    removeLoadingFragment();

                    // Several flights go to the list; exactly one opens the details fragment at
                    // once, with the whole list as its argument.
                    if (list.size() != 1) {

                        initVertical();

                    } else {
                        addFlightDynamicDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", list);
                        myFragment.setArguments(bundle);
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                showErrorView(code, errorMsg);
            }
        });
    }

    /**
     * ifToday must run before setbarTitle, because the subtitle depends on timeType.
     */
    private void loadPage() {

        ifToday();
        setbarTitle();

        LoadingFragment loadingFragment = new LoadingFragment();
        // Hands getDynamicData to the loading fragment as its load task.
        loadingFragment.setLoadTask(new Runnable() {
            @Override
            public void run() {
                getDynamicData();
            }
        });
        // Tagged "LoadingFragment" so showErrorView and removeLoadingFragment can find it later.
        getFragmentManager().beginTransaction()
                .add(R.id.flight_dynamic_loadingfragment, loadingFragment, "LoadingFragment")
                .commitAllowingStateLoss();

        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
    }


    private void showErrorView(int code, String errorMsg) {
        isLoadingShow = true;
        // An empty message falls back to the default error text.
        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = getString(R.string.defalut_error_msg);
        }
        Fragment fragment = getFragmentManager().findFragmentByTag("LoadingFragment");
        if (fragment != null) {
            LoadingFragment mLoadingFragment = (LoadingFragment) fragment;
            // The retry action calls getDynamicData again and keeps the same loading fragment. If
            // no fragment is tagged "LoadingFragment", no error is shown at all.
            mLoadingFragment.showErrorView(code, errorMsg, new Runnable() {
                        @Override
                        public void run() {
                            getDynamicData();
                        }
                    }, true
            );
        }
    }

    protected void removeLoadingFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag("LoadingFragment");
        if (fragment != null) {
            LoadingFragment loadingFragment = (LoadingFragment) fragment;
            // Removes the fragment only while it is still attached; the fade-out plays as it
            // leaves.
            if (loadingFragment.isAdded()) {
                loadingFragment.stopSpinning();
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(-1, R.animator.fade_out)
                        .remove(loadingFragment)
                        .commitAllowingStateLoss();
            }
            isLoadingShow = false;
        }
    }

    private FlightDynamicDetailsFragment myFragment;
    private boolean isDetailsFragmentShow;
    private boolean isLoadingShow;

    /**
     * Each call creates a new fragment and points myFragment at it. The caller uses that field to
     * set the arguments, and removeFlightDynamicDetailsFragment uses it to remove the fragment.
     */
    private void addFlightDynamicDetailsFragment() {
        myFragment = new FlightDynamicDetailsFragment();
        getFragmentManager().beginTransaction().
                setCustomAnimations(R.animator.slide_in_left, 0, 0, R.animator.slide_out_right)
                .add(R.id.flight_dynamic_details_fragment, myFragment, "FlightDynamicFragment")
                .commitAllowingStateLoss();
        isDetailsFragmentShow = true;
        // Details use a full background and a transparent action bar;
        // removeFlightDynamicDetailsFragment restores the list background and the blue bar.
        myRelativeLayout.setBackground(getResources().getDrawable(R.drawable.bg_dynamic720));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));


        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
    }

    /**
     * Undoes addFlightDynamicDetailsFragment and shows the list again; onBackPressed calls it when
     * there are several results.
     */
    public void removeFlightDynamicDetailsFragment() {

        getFragmentManager().beginTransaction().
                setCustomAnimations(0, R.animator.slide_out_right)
                .remove(myFragment)
                .commitAllowingStateLoss();
        isDetailsFragmentShow = false;
        myRelativeLayout.setBackground(getResources().getDrawable(R.drawable.bg_dynamic_s));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));

        if (recyclerView != null)
            recyclerView.setVisibility(View.VISIBLE);
        // Route searches get their city-pair title back; flight-number searches keep the title set
        // when the row was tapped.
        if (myDepartCity != null)
            getSupportActionBar().setTitle(myDepartCity + "-" + myArriveCity);

    }


    /**
     * Closes the soft keyboard attached to the given view's window.
     */
    public void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Upper-cases only the first two characters; the input needs at least two. For example, with
     * "ab1234", 'a' and 'b' equal their lower case and become "AB", then "1234" is appended
     * unchanged, giving "AB1234". A digit in the first two places stays as it is.
     */
    public static String exChange(String str) {

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < 2; i++) {

            if (str.substring(i, i + 1).equals(str.substring(i, i + 1).toLowerCase())) {

                sb.append(str.substring(i, i + 1).toUpperCase());
            } else {
                sb.append(str.substring(i, i + 1));
            }

        }
        String myNumber = sb.toString() + str.substring(2, str.length());

        return myNumber;
    }
}
