/*
 * Shows a dialog for adding a guest or changing a guest's name, and for public trips a cost
 * center, then saves a changed name to the server. The caller first calls setData, which picks the
 * guest from GuestKeeper by position or makes a new one with passenger id 0. It also calls
 * setCostCenter, whose response feeds the cost center picker. onCreateDialog reads these fields
 * when it builds the view, and the positive button copies any picked cost center onto the guest
 * and runs submitData. submitData validates through checkValue and then either reports completion
 * at once or calls savePassenger, and the listener set through setModifyFinishedListener receives
 * the dialog when a path finishes.
 */
package com.selbevia.android.hotel.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.CostCenterSelectItem;
import com.selbevia.android.business.account.GetCorpCostResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.SavePassengerList;
import com.selbevia.android.business.account.SavePassengerListRequest;
import com.selbevia.android.business.account.SavePassengerListResponse;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.PersonListFragment;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class HotelConsumerModifyFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "HotelConsumerModifyFragment";

    /**
     * Only passed to doSelected on the success path of savePassenger.
     */
    private static final int orderType = 888;

    EditText editName;
    boolean isForPublic;
    boolean isForSelf;
    boolean isAdd;
    /**
     * Set in onCreateDialog from the cached user info, true only when accessLevel is 1; checkValue
     * uses it to choose between a field error and a dialog for employee guests.
     */
    boolean hasAdminAccess = false; //是否是管理账户
    /**
     * The guest being edited, set by setData; its name changes only in submitData and its cost
     * center only when the positive button is pressed.
     */
    PersonModel person;

    View costLine;
    TextView useCostCenter;

    /**
     * Set by setCostCenter; showCostCenterDialog reads only its first costCenters entry, so it
     * must hold at least one entry before the picker opens.
     */
    GetCorpCostResponse costResponse;
    /**
     * Picked in showCostCenterDialog and copied onto person only when the positive button is
     * pressed, so a cancelled dialog leaves the guest's cost center as it was.
     */
    CostCenterSelectItem selectedCostCenter;

    OnModifyFinishedListener mOnModifyFinishedListener;

    /**
     * Only the cost center text view is wired to this listener, so a tap there opens the picker.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_costCenter:
                showCostCenterDialog();
                break;

        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.user_info_add, null);
        useCostCenter = (TextView) view.findViewById(R.id.user_costCenter);
        useCostCenter.setOnClickListener(this);
        costLine = view.findViewById(R.id.cost_line);

        //如果是新增，默认隐藏
        if (isAdd) {
            useCostCenter.setVisibility(View.GONE);
            costLine.setVisibility(View.GONE);
        } else {
            useCostCenter.setVisibility(View.VISIBLE);
            costLine.setVisibility(View.VISIBLE);
        }
        // This check runs after the isAdd one, so the final visibility of both views follows
        // isForPublic alone: shown for public trips, gone otherwise.
        if (isForPublic) {
            useCostCenter.setVisibility(View.VISIBLE);
            costLine.setVisibility(View.VISIBLE);
        } else {
            useCostCenter.setVisibility(View.GONE);
            costLine.setVisibility(View.GONE);
        }
        editName = (EditText) view.findViewById(R.id.user_name);
        EditText user_telephone = (EditText) view.findViewById(R.id.user_telephone);
        user_telephone.setVisibility(View.GONE);


        UserInfoResponse userInfo = CacheManager.getInstance().getUserInfo(getActivity().getApplicationContext());
        // Read once when the dialog is built, so checkValue uses the access level of the cached
        // user as it was at that moment.
        hasAdminAccess = userInfo != null && userInfo.accessLevel == 1;

        if (person != null && !StringUtils.isEmpty(person.userName)) {
            if (person.isEmployee) {
                // 员工姓名不可修改
                editName.setEnabled(false);
            }
            // A non-empty stored name fills the field, and the cursor is placed after its last
            // character.
            editName.setText(person.userName);
            editName.setSelection(person.userName.length());
        } else {
            editName.setText("");
        }

        // The label starts from the guest's stored item text; checkValue later reads this label,
        // not the guest, to decide whether a cost center is chosen.
        if (person != null && person.costCenter != null && !StringUtils.isEmpty(person.costCenter.itemText)) {
            useCostCenter.setText(person.costCenter.itemText);
        } else {
            useCostCenter.setText("");
        }

        // The title follows isAdd, so the same layout serves both adding and editing.
        return ViewHelper.buildDialog(getActivity(), isAdd ? R.string.add_guest : R.string.modify_guest, view, new ViewHelper.OnPositiveBtnClickedListener() {
            @Override
            public void onPositiveBtnClicked(MaterialDialog dialog) {
                // The picked cost center is copied before submitData runs, so it stays on the
                // guest even when validation then fails.
                if (selectedCostCenter != null) {
                    person.costCenter = selectedCostCenter;
                }
                submitData(dialog);
            }
        });
    }

    /**
     * Must be called before the dialog is shown, because onCreateDialog and submitData read these
     * fields. For an edit, position indexes GuestKeeper's guest list; for an add, a new guest with
     * passenger id 0 is made, and it joins that list only after a successful save.
     */
    public void setData(boolean forPublic, boolean forSelf, int position, boolean isAdd) {

        isForPublic = forPublic;
        isForSelf = forSelf;
        this.isAdd = isAdd;

        if (!isAdd) {
            person = GuestKeeper.getInstance().guests.get(position);
        } else {
            person = new PersonModel();
            person.passengerId = 0;
        }

    }

    public void setCostCenter(GetCorpCostResponse costResponse) {
        this.costResponse = costResponse;
    }

    /**
     * The field text is compared untrimmed with the stored name. For a stored "Anna", typing "Anna
     * " counts as a change, so "Anna" is trimmed, stored and sent again. An unchanged name skips
     * the server and reports completion at once, even when only the cost center changed.
     */
    private void submitData(MaterialDialog dialog) {
        hideInput(editName);
        if (checkValue()) {

            if (editName.getText().toString().equals(person.userName)) {
                if (mOnModifyFinishedListener != null) {
                    mOnModifyFinishedListener.onModifyFinished(dialog);
                }
            } else {
                person.userName = editName.getText().toString().trim();
                savePassenger(dialog);
            }

        }
    }

    /**
     * Stops at the first failed rule and returns false, in this order: empty name, trimmed name
     * shorter than 2 characters, a name that passes neither isAllChinses nor isEnName, and then,
     * for public trips, an empty cost center label. For example " A " trims to "A", which has
     * length 1, so the length tip is shown. For an employee guest when the user has no admin
     * access, name errors go to a dialog through showNoAccessDialog instead of onto the field.
     */
    private boolean checkValue() {

        boolean valid = false;

        String name = editName.getText().toString().trim();

        String errorTip = getString(R.string.tip_input_name);

        // 姓名检查
        if (StringUtils.isEmpty(name)) {
            if (person != null && person.isEmployee && !hasAdminAccess) {
                showNoAccessDialog(errorTip);
            } else {
                editName.setError(errorTip);
                editName.requestFocus();
            }

            return valid;
        } else {
            errorTip = getString(R.string.tip_name_length_invalid);
            if (name.length() < 2) {
                if (person != null && person.isEmployee && !hasAdminAccess) {
                    showNoAccessDialog(errorTip);
                } else {
                    editName.setError(errorTip);
                    editName.requestFocus();
                }
                return valid;
            } else if (!StringUtils.isAllChinses(name) && !StringUtils.isEnName(name)) { // 必须为中文或英文
                if (person != null && person.isEmployee && !hasAdminAccess) {
                    showNoAccessDialog(getString(R.string.tip_consumer_name_invalid));
                } else {
                    editName.setError(getString(R.string.tip_consumer_name_invalid));
                    editName.requestFocus();
                }

                return valid;
            }
        }

        if (isForPublic) {
            // The displayed label is checked, so a cost center either stored on the guest or just
            // picked satisfies this rule.
            String costCenterStr = useCostCenter.getText().toString();

            if (StringUtils.isEmpty(costCenterStr)) {
                ErrorInfoDialog dialog = new ErrorInfoDialog();
                dialog.setErrorText(getString(R.string.select_costCenter));
                dialog.show(getFragmentManager(), "");
                return valid;
            }
        }

        valid = true;

        return valid;

    }

    /**
     * The given tip is placed into the tip_employee_name_invalid2 format string and shown as an
     * error dialog.
     */
    private void showNoAccessDialog(String type) {
        String msg = String.format(getString(R.string.tip_employee_name_invalid2), type);
        CommonHelper.showErrorDialog(getActivity(), msg);
    }

    /**
     * Sends one passenger with the current name and passenger id, which is 0 for a new guest, with
     * the other flags fixed to false or 0. A progress dialog stays up until a reply arrives.
     */
    private void savePassenger(final MaterialDialog dialog) {

        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.send_save));
        progressDialog.show(getFragmentManager(), "");

        ArrayList<SavePassengerList> Passengers = new ArrayList<SavePassengerList>();
        SavePassengerListRequest request = new SavePassengerListRequest();
        SavePassengerList passenger = new SavePassengerList();
        passenger.Name = person.userName;
        passenger.IsEmoloyee = false;
        passenger.IsServer = false;
        passenger.Type = 0;
        passenger.PassengerID = person.passengerId;

        Passengers.add(passenger);
        request.Passengers = Passengers;

        UserBusinessHelper.savePassengerList(request, new ResponseCallback<SavePassengerListResponse>() {
            @Override
            public void onSuccess(SavePassengerListResponse response) {
                progressDialog.dismiss();
                ViewHelper.buildNoTitleTextDialog(getActivity(), getString(R.string.save_success));

                if (isAdd) {
                    // For a new guest, the first returned id replaces the placeholder 0; when no
                    // id comes back the guest keeps 0. The guest is then added to GuestKeeper's
                    // list so that later setData positions can reach it.
                    if (response.pIds != null && response.pIds.size() > 0) {
                        person.passengerId = response.pIds.get(0);
                    }

                    Fragment frag = getFragmentManager().findFragmentByTag("PersonListFragment");
                    if (frag != null) {
                        ((PersonListFragment) getActivity()).doSelected(orderType);
                    }

                    GuestKeeper.getInstance().guests.add(person);
                }

                if (mOnModifyFinishedListener != null) {
                    mOnModifyFinishedListener.onModifyFinished(dialog);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // On failure the listener is not called, and the guest keeps the trimmed name
                // already written in submitData. The server message is shown, or the save_failed
                // text when that message is empty.
                progressDialog.dismiss();
                String msg = errorMsg;
                if (StringUtils.isEmpty(msg)) {
                    msg = getString(R.string.save_failed);
                }

                ViewHelper.buildNoTitleTextDialog(getActivity(), msg);
            }
        });
    }

    public void setModifyFinishedListener(OnModifyFinishedListener onModifyFinishedListener) {
        mOnModifyFinishedListener = onModifyFinishedListener;
    }

    public interface OnModifyFinishedListener {
        void onModifyFinished(MaterialDialog dialog);
    }


    /**
     * Lists the item texts of the first cost center group only, and the chosen index maps back
     * into the same list, so picking the third entry stores selecteItems.get(2). Nothing is saved
     * until the positive button is pressed.
     */
    public void showCostCenterDialog() {

        String[] costCenterItems = new String[costResponse.costCenters.get(0).selecteItems.size()];
        for (int i = 0; i < costResponse.costCenters.get(0).selecteItems.size(); i++) {
            costCenterItems[i] = costResponse.costCenters.get(0).selecteItems.get(i).itemText;
        }

        MaterialDialog dialog = ViewHelper.buildListDialog(getActivity(), R.string.select_costCenter_hint, costCenterItems, new ViewHelper.OnListItemClickedListener() {
            @Override
            public void onListItemClicked(int pos, String value) {
                selectedCostCenter = costResponse.costCenters.get(0).selecteItems.get(pos);
                useCostCenter.setText(selectedCostCenter.itemText);
            }
        });

        dialog.show();
    }

    public void hideInput(View view) {
        // Uses the field's window token so the keyboard opened for that field closes before any
        // validation dialog appears.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the leak watcher, which reports it if it stays
        // reachable.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

}
