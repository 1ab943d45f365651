/*
 * Shows the company's contacts so the user can pick a train passenger, add a new contact or edit
 * one. On create, the cached user info supplies the corpID, and a LoadingFragment is given a task
 * that fetches the contacts. When the fetch succeeds, the fragment is removed and the list is
 * filled, with the current user appended. Tapping an item returns it to the caller and finishes
 * the screen. A long press or the floating button opens the same dialog in edit or add mode. A
 * valid save sends the passenger to the server and, on success, reloads the list behind a new
 * loading fragment.
 */
package com.selbevia.android.train.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.adapter.ContactAdapter;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.GetContactRequest;
import com.selbevia.android.business.account.GetContactResponse;
import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.business.account.SavePassengerList;
import com.selbevia.android.business.account.SavePassengerListRequest;
import com.selbevia.android.business.account.SavePassengerListResponse;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.HttpErrorInfo;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

public class TrainContactorActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    ListView trainContactorList;
    ContactAdapter contactAdapter;
    /**
     * These fields point to the EditTexts of the dialog built most recently. checkValue and
     * saveContact read them, not the dialog passed to the button callback.
     */
    EditText username;
    EditText userPhone;
    Dialog dialogEdit;
    LoadingFragment loadingFragment;
    /**
     * Cached user info. Its corpID selects the contact list, and its name, mobile, email and uid
     * form the self entry added after each successful load.
     */
    UserInfoResponse userInfo;
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_contact_list);

        setUpToolbar();
        getSupportActionBar().setTitle(R.string.select_contacts_title);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userInfo = CacheManager.getInstance().getUserInfo(getApplicationContext());

        trainContactorList = (ListView)findViewById(R.id.train_contactorList);
        contactAdapter =new ContactAdapter(this);
        trainContactorList.setAdapter(contactAdapter);
        trainContactorList.setOnItemClickListener(this);

        loadingFragment = new LoadingFragment();
        loadingFragment.setHasBackground(true);
        // The list is hidden here, but addLoadingFragment sets it visible again right after adding
        // the fragment.
        trainContactorList.setVisibility(View.GONE);
        //长按编辑联系人
        trainContactorList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the adapter's own item, so dialog edits change the object the list shows.
                // Returning true consumes the long press, so onItemClick does not also fire and
                // finish the screen.
                dialogEdit = onCreateDialog(contactAdapter.getItem(position));
                dialogEdit.show();

                return true;
            }
        });
        // The fetch is handed to the fragment as a task rather than called here. userInfo must be
        // non-null by the time the task runs.
        loadingFragment.setLoadTask(new Runnable() {
            @Override
            public void run() {
                getContactList(userInfo.corpID);
            }
        });
        addLoadingFragment();
        FloatingActionButton floatButton = (FloatingActionButton) findViewById(R.id.button_floating_action);
        floatButton.setRippleColor(getResources().getColor(R.color.blue));
        floatButton.setOnClickListener(this);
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
                break;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactModel contactModel = contactAdapter.getItem(position);
        Intent intent = new Intent();
        Bundle bundle= new Bundle();
        bundle.putSerializable("model", contactModel);
        intent.putExtras(bundle);
        // Uses result code 2 rather than RESULT_OK. The caller must check for 2 and read the
        // contact from the "model" extra.
        setResult(2,intent);
        this.finish();
    }

    /**
     * A null model means add mode, with empty fields and the add title. A non-null model prefills
     * name and phone and is edited in place. The cost-center field and its divider line are hidden
     * on this screen.
     */
    public Dialog onCreateDialog(final ContactModel contactmodel){

        View layout = LayoutInflater.from(this).inflate(R.layout.user_info_add, null, false);
        username = (EditText)layout.findViewById(R.id.user_name);
        userPhone = (EditText)layout.findViewById(R.id.user_telephone);
        final TextView userCostCenter = (TextView) layout.findViewById(R.id.user_costCenter);
        userCostCenter.setVisibility(View.GONE);
        final View costLine = layout.findViewById(R.id.cost_line);
        costLine.setVisibility(View.GONE);

        if (contactmodel != null){
            username.setText(contactmodel.userName);
            userPhone.setText(contactmodel.mobilephone);
        }

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(contactmodel != null?R.string.user_editConact:R.string.user_addConact)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.blue)
                .positiveColorRes(R.color.blue)
                .customView(layout, false)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        if (!checkValue()){
                            return;
                        }

                        if (contactmodel == null) {
                            ContactModel addModel = new ContactModel();
                            addModel.userName = username.getText().toString();
                            addModel.mobilephone = userPhone.getText().toString();
                            // dialogEdit is this same dialog, because both callers assign the
                            // built dialog to it before showing it.
                            dialogEdit.dismiss();
                            saveContact(addModel);
                        } else {
                            contactmodel.userName = username.getText().toString();
                            contactmodel.mobilephone = userPhone.getText().toString();
                            // The list shows the edit at once, before the server save. A failed
                            // save leaves the local change in place.
                            contactAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                            saveContact(contactmodel);
                        }
                    }
                });

        return builder.build();
    }

    /**
     * 获取预订人列表
     * @param corpId 企业ID
     */
    private void getContactList(final int corpId) {
        GetContactRequest contactRequest = new GetContactRequest();
        contactRequest.CorpID = corpId;
        UserBusinessHelper.getContact(contactRequest, new ResponseCallback<GetContactResponse>() {
            @Override
            public void onSuccess(GetContactResponse response) {

                // The signed-in user is added as a selectable contact at the end of the returned
                // results, which must not be null.
                ContactModel model = new ContactModel();
                model.userName = userInfo.userName;
                model.mobilephone = userInfo.mobile;
                model.email = userInfo.userEmail;
                model.uId = userInfo.uid;

                response.results.add(model);
                removeLoadingFragment();
                contactAdapter.addAll(response.results);
            }
            @Override
            public void onFailure(final int code, String errorMsg) {
                    // An empty server message falls back to a generic parse-failure text. The
                    // retry runnable repeats the fetch with the same corpId.
                    final String message = StringUtils.isEmpty(errorMsg)
                            ? HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE : errorMsg;

                    loadingFragment.showErrorView(code, message, new Runnable() {
                        @Override
                        public void run() {
                            getContactList(corpId);
                        }
                    },false);
            }
        });

    }

    /**
     * Builds a save request for a single passenger. Name and phone come from the dialog's
     * EditTexts, which hold the values checkValue just validated. Only passengerID comes from the
     * model, and for a new contact it is whatever a fresh ContactModel holds.
     */
    private void saveContact(ContactModel model){
        ArrayList<SavePassengerList> Passengers = new ArrayList<>();
        ArrayList<IDCardModel> IDCardList = new ArrayList<>();
        SavePassengerListRequest request = new SavePassengerListRequest();
        SavePassengerList passenger = new SavePassengerList();
        passenger.IDCardList = IDCardList;
        passenger.Name = username.getText().toString();
        passenger.MobilePhone = userPhone.getText().toString();
        // Fixed values are sent for every save: not an employee, not a server, Type 1 and an empty
        // ID card list.
        passenger.IsEmoloyee = false;
        passenger.IsServer = false;
        passenger.PassengerID = model.passengerID;
        passenger.Type = 1;
        Passengers.add(passenger);
        request.Passengers = Passengers;
        UserBusinessHelper.savePassengerList(request, new ResponseCallback<SavePassengerListResponse>() {
            @Override
            public void onSuccess(SavePassengerListResponse response) {
                ViewHelper.showToast(getWindow().getDecorView(), R.string.save_success);
                // A new fragment is needed because the old one was removed after the last load.
                // The adapter is cleared first so the reloaded results are not added on top of the
                // old entries.
                loadingFragment = new LoadingFragment();
                loadingFragment.setHasBackground(true);
                trainContactorList.setVisibility(View.GONE);
                contactAdapter.clear();
                loadingFragment.setLoadTask(new Runnable() {
                    @Override
                    public void run() {
                        getContactList(userInfo.corpID);
                    }
                });
                addLoadingFragment();
            }
            @Override
            public void onFailure(int aCode, String aErrorMessage) {
                String errMsg = StringUtils.isEmpty(aErrorMessage) ? getString(R.string.save_failed)
                        : aErrorMessage;
                ViewHelper.showToast(getWindow().getDecorView(), errMsg);
            }
        });
    }

    private void addLoadingFragment() {
        // commitAllowingStateLoss lets the fragment be added even after state was saved, for
        // example when a network callback arrives while the activity is in the background. Such a
        // transaction can be lost on restore.
        getFragmentManager().beginTransaction()
                .add(R.id.train_contact_layout, loadingFragment).commitAllowingStateLoss();
        trainContactorList.setVisibility(View.VISIBLE);
    }

    private void removeLoadingFragment() {
        getFragmentManager().beginTransaction().setCustomAnimations(0, android.R.animator.fade_out)
                .remove(loadingFragment).commitAllowingStateLoss();
    }
    /**
     * String.matches needs the whole input to match, so this is true only when the given text as a
     * whole fits StringUtils.SPECIAL_CHARACTERS.
     */
    public boolean isCheckSpeicalSucess(String source) {
        String regex = StringUtils.SPECIAL_CHARACTERS;
        return  source.matches(regex);
    }

    public boolean checkSpeical(String source){

        // Each character is tested on its own, and the first one that matches the pattern returns
        // false. An empty string returns true.
        for (int i = 0; i < source.length(); i++) {
            if( isCheckSpeicalSucess(String.valueOf(source.charAt(i)))){
                return false;
            }
        }
        return  true;
    }
    public boolean checkValue(){
        boolean reVal = false;
        // The checks run in order and stop at the first failure, so only one field shows an error:
        // empty name, empty phone, phone format, then special characters in the trimmed name. A
        // name of only spaces counts as empty. The phone is trimmed for the empty check but not
        // for isPhone.
        if (username.getText().toString().trim().equals("")){
            username.setError(getString(R.string.tip_input_name));
        }else if (userPhone.getText().toString().trim().equals("")){
            userPhone.setError(getString(R.string.tip_input_phone));
        }else if (!StringUtils.isPhone(userPhone.getText().toString())){
            userPhone.setError(getString(R.string.input_phone_error));
        }
        else if (!checkSpeical(username.getText().toString().trim())){
            username.setError(getString(R.string.flight_name_special));
            username.requestFocus();
        }
        else{
            reVal = true;
        }
        return reVal;
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.button_floating_action:
                // The floating button opens the dialog in add mode.
                dialogEdit = onCreateDialog(null);
                dialogEdit.show();
                break;
            default:
                break;
        }
    }
}
