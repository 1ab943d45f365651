/*
 * Shows a form for applying to change the flight tickets of one order, and submits that
 * application. The host must pass the order through setModel before the view is created, because
 * onViewCreated fills in defaults and builds one row per passenger in orderModel.passengers.
 * Tapping a row adds or removes that passenger from the shared passengers list. The time, airline
 * and class rows open pick-lists that set the matching exp* field and its label, while date
 * picking goes to the host through OnDatePickerListener and comes back through setDatePicker. On
 * submit, a non-empty selection, the exp* fields and the remarks go into a ChangeTicketRequest,
 * and success is reported through OnFinishListener.
 */
package com.selbevia.android.user.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.CheckBox;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.flight.ChangeModel;
import com.selbevia.android.business.flight.ChangeTicketRequest;
import com.selbevia.android.business.flight.ChangeTicketResponse;
import com.selbevia.android.business.flight.FlightListModel;
import com.selbevia.android.business.flight.FlightOrderModel;
import com.selbevia.android.business.flight.FlightOrderPassengerModel;
import com.selbevia.android.business.flight.PassengerAppleChangeModel;
import com.selbevia.android.flight.helper.FlightBussinessHelper;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.PaperButton;
import com.squareup.leakcanary.RefWatcher;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;

public class ApplyChangeFragment extends Fragment implements View.OnClickListener {


    /**
     * View references bound in onCreateView; the methods below assume onCreateView has already
     * run.
     */
    LinearLayout passengerList;
    TextView hopeDate;
    TextView hopeTime;
    TextView hopeAirLine;
    TextView hopeClass;
    View hopeDateLayout;
    View hopeTimeLayout;
    View hopeAirLineLayout;
    View hopeClassLayout;
    EditText remarks;
    PaperButton applyChange;

    /**
     * Set only by setModel and never null-checked: addPassengerList reads its passengers and
     * changes, and changeTicketOrder reads its id.
     */
    FlightOrderModel orderModel;
    FlightHelper flightHelper = new FlightHelper();
    /**
     * Starts at today and is passed to the date picker listener so the picker can open on the
     * current choice; setDatePicker replaces it.
     */
    DateTime dateTime = new DateTime(DateUtils.formatDate(new Date()));
    /**
     * Scratch field overwritten by showClassListDialog and showTimePicker while they build their
     * option lists; after either call it holds the last option built.
     */
    ChangeModel model;


    /**
     * Implemented by the host to show a date picker; the host is expected to report the chosen
     * date back through setDatePicker.
     */
    public interface OnDatePickerListener {
        public void onDatePicker(DateTime dateTime);
    }


    /**
     * Called once a change application has been accepted, so the host can close or leave this
     * screen.
     */
    public interface OnFinishListener {
        public void onFinishListener();
    }

    OnDatePickerListener onDatePickerListener;
    OnFinishListener onFinishListener;


    /**
     * Passengers chosen for the change, kept in the order they were tapped and sent in that order.
     * contains and remove go through the model's equals, so each passenger is toggled in or out
     * rather than added twice.
     */
    ArrayList<FlightOrderPassengerModel> passengers = new ArrayList<>();

    /**
     * Values sent in the request. expDate is set to today in onViewCreated, and the other three
     * stay empty until their pick-list is used.
     */
    String expDate = "";
    String expTime = "";
    String expAirline = "";
    String expClass = "";

    public static final String TAG = "ApplyChangeFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.apply_change_layout, null);
        passengerList = (LinearLayout) view.findViewById(R.id.passenger_list);

        hopeDate = (TextView) view.findViewById(R.id.hope_date);
        hopeTime = (TextView) view.findViewById(R.id.hope_time);
        hopeAirLine = (TextView) view.findViewById(R.id.hope_airline);
        hopeClass = (TextView) view.findViewById(R.id.hope_class);

        hopeDateLayout = view.findViewById(R.id.hope_date_layout);
        hopeTimeLayout = view.findViewById(R.id.hope_time_layout);
        hopeAirLineLayout = view.findViewById(R.id.hope_airline_layout);
        hopeClassLayout = view.findViewById(R.id.hope_class_layout);

        remarks = (EditText) view.findViewById(R.id.remarks);
        applyChange = (PaperButton) view.findViewById(R.id.apply_change_btn);

        // All four rows and the submit button share this fragment's onClick, which dispatches on
        // the view id.
        hopeDateLayout.setOnClickListener(this);
        hopeTimeLayout.setOnClickListener(this);
        hopeAirLineLayout.setOnClickListener(this);
        hopeClassLayout.setOnClickListener(this);
        applyChange.setOnClickListener(this);


        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The label and expDate both come from today's date, parsed through DateUtils.formatDate:
        // the label uses the year/month/day character pattern and expDate uses the dash pattern
        // the request carries.
        hopeDate.setText(new DateTime(DateUtils.formatDate(new Date())).format("YYYY年MM月DD日"));
        expDate = new DateTime(DateUtils.formatDate(new Date())).format("YYYY-MM-DD");
        // These labels start as the no-limit text to match the empty exp* values, which is the
        // same as picking the no-limit entry for airline or class.
        hopeTime.setText(getString(R.string.no_limit));
        hopeAirLine.setText(getString(R.string.no_limit));
        hopeClass.setText(getString(R.string.no_limit));
        // Needs orderModel to be set already, or the loop over its passengers fails.
        addPassengerList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to LeakCanary, which reports it if something still holds a
        // reference to it.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    public void showAirlineListDialog() {

        // Index 0 is a no-limit placeholder with an empty code, so choosing it sets expAirline to
        // an empty string. The rest come from flightHelper in their own order.
        final ArrayList<FlightListModel> airlineList = new ArrayList<>();
        FlightListModel model = new FlightListModel();
        model.airlineCode = "";
        model.airlineName = getString(R.string.no_limit);
        airlineList.add(model);
        airlineList.addAll(flightHelper.getAirLineList());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.delivery_type, null, false);

        // Labels are copied in list order, so the dialog index "which" is also the position in
        // airlineList.
        final String[] items = new String[airlineList.size()];
        for (int i = 0; i < airlineList.size(); i++) {
            items[i] = airlineList.get(i).airlineName;
        }


        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        builder.title(R.string.select_hope_airline);
        builder.items(items);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which,
                    CharSequence text) {
                // For example, which = 0 shows the no-limit text and clears expAirline, and which
                // = 1 takes the first airline from flightHelper.
                hopeAirLine.setText(airlineList.get(which).airlineName);
                expAirline = airlineList.get(which).airlineCode;
            }
        });
        builder.show();

    }

    public void showClassListDialog() {

        // Three options in a fixed order: no limit (""), "Y" and "CF". Their positions line up
        // with the dialog indexes, so which = 2 sets expClass to "CF".
        final ArrayList<ChangeModel> classList = new ArrayList<>();
        model = new ChangeModel();
        model.className = getString(R.string.no_limit);
        model.changeClass = "";

        classList.add(model);

        model = new ChangeModel();
        model.className = getString(R.string.coach_class);
        model.changeClass = "Y";

        classList.add(model);

        model = new ChangeModel();
        model.className = getString(R.string.business_or_first_class);
        model.changeClass = "CF";
        classList.add(model);
        final String[] items = new String[classList.size()];
        for (int i = 0; i < classList.size(); i++) {
            items[i] = classList.get(i).className;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.select_hope_class);
        builder.items(items);
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which,
                    CharSequence text) {
                hopeClass.setText(classList.get(which).className);
                expClass = classList.get(which).changeClass;
            }
        });
        builder.show();
    }

    public void addPassengerList() {

        // The whole list is rebuilt from scratch. Every toggle below calls this method again, so
        // each checkbox always matches the passengers list.
        passengerList.removeAllViews();
        for (final FlightOrderPassengerModel model : orderModel.passengers) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.apply_change_item, null, false);

            TextView passengerName = (TextView) view.findViewById(R.id.passenger_name);
            TextView passengerStaus = (TextView) view.findViewById(R.id.passenger_staus);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
            passengerName.setText(model.passengerName);
            // When the order has a non-null changes value, only passengers with status 3 or 17 can
            // be selected. When changes is null, every passenger can be selected whatever their
            // status.
            if (orderModel.changes != null) {
                if (model.status == 3 || model.status == 17) {

                    // Tapping the row and checking the box run the same toggle, then redraw the
                    // list so the checkbox shows the new membership.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (passengers.contains(model)) {
                                passengers.remove(model);
                            } else {
                                passengers.add(model);
                            }
                            addPassengerList();

                        }
                    });
                    checkBox.setOncheckListener(new com.gc.materialdesign.views.CheckBox.OnCheckListener() {
                        @Override
                        public void onCheck(com.gc.materialdesign.views.CheckBox checkBox,
                                boolean b) {
                            if (passengers.contains(model)) {
                                passengers.remove(model);
                            } else {
                                passengers.add(model);
                            }
                            addPassengerList();
                        }
                    });
                    passengerStaus.setText(getOrderStatus(model.status));
                } else {
                    // Passengers who cannot be selected get a grey, disabled row with no checkbox
                    // and no listeners, but their status text is still shown.
                    view.setBackgroundColor(getResources().getColor(R.color.gray_d));
                    view.setEnabled(false);
                    checkBox.setVisibility(View.GONE);
                    passengerStaus.setText(getOrderStatus(model.status));

                }

            } else {
                // Same toggle-and-redraw handlers as the status 3 and 17 branch, applied to every
                // passenger.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (passengers.contains(model)) {
                            passengers.remove(model);
                        } else {
                            passengers.add(model);
                        }
                        addPassengerList();

                    }
                });
                checkBox.setOncheckListener(new com.gc.materialdesign.views.CheckBox.OnCheckListener() {
                    @Override
                    public void onCheck(com.gc.materialdesign.views.CheckBox checkBox,
                            boolean b) {
                        if (passengers.contains(model)) {
                            passengers.remove(model);
                        } else {
                            passengers.add(model);
                        }
                        addPassengerList();
                    }
                });
                passengerStaus.setText(getOrderStatus(model.status));

            }
            // Checking is deferred with post, so it runs after this row has been added to
            // passengerList below. Unchecking happens at once.
            if (passengers.contains(model)) {


                checkBox.post(new Runnable() {
                    @Override
                    public void run() {
                        checkBox.setChecked(true);
                    }
                });

            } else {
                checkBox.setChecked(false);
            }

            // Each row fills the list's width and wraps its own height.
            passengerList.addView(view, +LinearLayout.LayoutParams.MATCH_PARENT,
                    +LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * Must be called before the fragment's view is created, since onViewCreated builds the
     * passenger rows from this order.
     */
    public void setModel(FlightOrderModel model) {
        this.orderModel = model;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hope_date_layout:
                // Date picking is left to the host. If no listener is set, tapping the date row
                // does nothing.
                if (onDatePickerListener != null) {
                    onDatePickerListener.onDatePicker(dateTime);
                }
                break;
            case R.id.hope_time_layout:
                showTimePicker();
                break;
            case R.id.hope_airline_layout:
                showAirlineListDialog();
                break;
            case R.id.hope_class_layout:
                showClassListDialog();
                break;
            case R.id.apply_change_btn:
                // The request is sent only if at least one passenger is selected.
                if (checkValue()) {
                    changeTicketOrder();
                }
                break;
            default:
                break;
        }
    }

    private void changeTicketOrder() {
        // Shown before the request starts and dismissed in both callbacks, unless the fragment is
        // no longer added.
        final ProgressDialog dialog = new ProgressDialog();
        dialog.setInfo(getString(R.string.send_submit));
        dialog.show(getFragmentManager(), "");
        ArrayList<PassengerAppleChangeModel> changePassengers = new ArrayList<>();
        int[] passengerIds = new int[passengers.size()];
        for (int i = 0; i < passengers.size(); i++) {
            // Each selected passenger becomes a request entry carrying only its id and name.
            PassengerAppleChangeModel model = new PassengerAppleChangeModel();
            model.passengerID = passengers.get(i).id;
            model.name = passengers.get(i).passengerName;
            changePassengers.add(model);
        }

        ChangeTicketRequest changeTicketRequest = new ChangeTicketRequest();
        changeTicketRequest.orderId = orderModel.id;
        changeTicketRequest.passengers = changePassengers;
        changeTicketRequest.expDate = expDate;
        changeTicketRequest.expTime = expTime;
        changeTicketRequest.expAirline = expAirline;
        changeTicketRequest.expClass = expClass;
        // The remarks are sent exactly as typed and may be empty.
        changeTicketRequest.note = remarks.getText().toString();


        FlightBussinessHelper
                .changeTicket(changeTicketRequest, new ResponseCallback<ChangeTicketResponse>() {
                    @Override
                    public void onSuccess(ChangeTicketResponse response) {
                        // If the fragment was detached while the request was running, nothing more
                        // is done, since getActivity and getString need an attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        dialog.dismiss();

                        ViewHelper.showToast(getActivity().getWindow().getDecorView(),
                                getString(R.string.apply_change_success));
                        if (onFinishListener != null) {
                            onFinishListener.onFinishListener();
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        if (!isAdded()) {
                            return;
                        }
                        dialog.dismiss();
                        // An empty server message is replaced with a generic change-failure text,
                        // so the error dialog never opens blank.
                        if (StringUtils.isEmpty(errorMessage)) {
                            errorMessage = getString(R.string.select_changeticket_error);
                        }
                        showErrorDialog(errorMessage);
                    }
                });

    }

    /**
     * Shows the error text in an ErrorInfoDialog with an empty fragment tag.
     */
    private void showErrorDialog(String error) {
        ErrorInfoDialog dialog = new ErrorInfoDialog();
        dialog.setErrorText(error);
        dialog.show(getFragmentManager(), "");
    }

    private boolean checkValue() {


        // With no passenger selected, an error dialog explains why and submission stops.
        if (passengers.size() == 0) {
            ErrorInfoDialog dialog = new ErrorInfoDialog();
            dialog.setErrorText(getString(R.string.select_change_error));
            dialog.show(getFragmentManager(), "");
            return false;
        }
        return true;
    }

    public void showTimePicker() {

        // Seven time options, coded "0" (no limit) through "6", with codes 1 to 6 standing for
        // four-hour slots from 00:00 to 24:00. The list's name and fields are borrowed from the
        // class picker.
        final ArrayList<ChangeModel> classList = new ArrayList<>();
        model = new ChangeModel();
        model.className = getString(R.string.no_limit);
        // Picking no limit sets expTime to "0", but before this list is used at all expTime is
        // still the empty string.
        model.changeClass = "0";

        classList.add(model);

        model = new ChangeModel();
        model.className = "00:00-04:00";
        model.changeClass = "1";

        classList.add(model);
        model = new ChangeModel();
        model.className = "04:00-08:00";
        model.changeClass = "2";

        classList.add(model);


        model = new ChangeModel();
        model.className = "08:00-12:00";
        model.changeClass = "3";

        classList.add(model);

        model = new ChangeModel();
        model.className = "12:00-16:00";
        model.changeClass = "4";

        classList.add(model);

        model = new ChangeModel();
        model.className = "16:00-20:00";
        model.changeClass = "5";

        classList.add(model);

        model = new ChangeModel();
        model.className = "20:00-24:00";
        model.changeClass = "6";

        classList.add(model);


        final String[] items = new String[classList.size()];
        for (int i = 0; i < classList.size(); i++) {
            items[i] = classList.get(i).className;
        }
        // which = 2, for example, shows 04:00-08:00 and sets expTime to "2", because each label
        // sits at the same index as its code.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.select_hope_time);
        builder.items(items);
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which,
                    CharSequence text) {
                hopeTime.setText(classList.get(which).className);
                expTime = classList.get(which).changeClass;
            }
        });
        builder.show();


    }

    /**
     * Maps a passenger status code to its label for the rows. A code with no case here, such as 6,
     * returns an empty string, so that row shows no status text.
     */
    private String getOrderStatus(int status) {
        String s = "";
        switch (status) {
            case 2:
                s = getString(R.string.out_ticket_ing);
                break;
            case 3:
                s = getString(R.string.already_out_ticket);
                break;
            case 5:
                s = getString(R.string.already_cancel);
                break;
            case 1:
                s = getString(R.string.wait_pay);
                break;
            case 4:
                s = getString(R.string.reject);
                break;
            case 15:
                s = getString(R.string.wait_handle);
                break;
            case 17:
                s = getString(R.string.already_change);
                break;
            case 18:
                s = getString(R.string.apply_changeing);
                break;

            case 14:
                s = getString(R.string.refund_ing);
                break;
            case 10:
                s = getString(R.string.refund_part_ticket);
                break;
            case 9:
                s = getString(R.string.already_refund_ticket);
                break;


        }
        return s;
    }

    /**
     * The caller decides the text shown in hopeDate; expDate is sent as YYYY-MM-DD, as set first.
     * dateTime is kept so the picker can reopen on this date.
     */
    public void setDatePicker(String date, DateTime dateTime) {
        // hopeDate is written directly, so this must be called after onCreateView.
        this.dateTime = dateTime;
        hopeDate.setText(date);
        this.expDate = dateTime.format("YYYY-MM-DD");
    }

    /**
     * Without this listener, tapping the date row does nothing.
     */
    public void setOnDatePickerListener(OnDatePickerListener onDatePickerListener) {
        this.onDatePickerListener = onDatePickerListener;
    }


    /**
     * Optional. Without it, a successful submit only shows the toast.
     */
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }
}
