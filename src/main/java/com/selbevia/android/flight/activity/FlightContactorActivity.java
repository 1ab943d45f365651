/*
 * Lets the user pick one to three contacts for a flight booking from the corporate contact list,
 * and add or edit contacts through a dialog. onCreate shows a LoadingFragment whose task runs
 * getContact; the response, plus the signed-in user when a mobile number is cached for them, is
 * stored in the memory cache and loaded into FlightContactAdapter. Tapping a row toggles its
 * selection, a long press opens the edit dialog for that row, and the floating button opens an
 * empty one. Saving sends a single passenger through savePassengerList and then reloads the whole
 * list. The done item returns the selection to the caller under "model" with result code 1.
 */
package com.selbevia.android.flight.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.GetContactRequest;
import com.selbevia.android.business.account.GetContactResponse;
import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.business.account.SavePassengerList;
import com.selbevia.android.business.account.SavePassengerListRequest;
import com.selbevia.android.business.account.SavePassengerListResponse;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.flight.adapter.FlightContactAdapter;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.HttpErrorInfo;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlightContactorActivity extends BaseActivity implements View.OnClickListener {
    ListView flightContactorList;
    LoadingFragment loadingFragment;
    UserInfoResponse userInfoResponse;
    FlightContactAdapter contactAdapter;
    /**
     * Reassigned every time onCreateDialog builds a dialog; checkValue and saveContact read the
     * fields of whichever dialog was built most recently.
     */
    EditText username;
    EditText userPhone;
    /**
     * Holds the dialog currently open so the positive-button handler can dismiss it.
     */
    Dialog dialogEdit;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_floating_action:
                dialogEdit = onCreateDialog(null);
                dialogEdit.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_contactor_layout);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.select_contacts_title);
        userInfoResponse = CacheManager.getInstance().getUserInfo(
                getApplicationContext());
        flightContactorList = (ListView) findViewById(R.id.flight_contactorList);
        flightContactorList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view,
                                            final int position, final long id) {
                        // Selection toggles: a contact the adapter already holds is removed,
                        // otherwise it is added to selectedContacts directly; notifyDataSetChanged
                        // then redraws the rows.
                        ContactModel contactModel = contactAdapter
                                .getItem(position);
                        if (contactAdapter.hasContained(contactModel)) {
                            contactAdapter.removePerson(contactModel);
                        } else {
                            contactAdapter.selectedContacts.add(contactModel);
                        }
                        contactAdapter.notifyDataSetChanged();
                    }
                });
        flightContactorList
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(final AdapterView<?> parent,
                                                   final View view, final int position, final long id) {
                        ContactModel contactModel = contactAdapter
                                .getItem(position);
                        dialogEdit = onCreateDialog(contactModel);
                        dialogEdit.show();
                        // Returning true consumes the long press, so the item click listener does
                        // not also toggle the selection.
                        return true;
                    }
                });
        contactAdapter = new FlightContactAdapter(this);
        flightContactorList.setAdapter(contactAdapter);
        loadingFragment = new LoadingFragment();
        loadingFragment.setHasBackground(true);
        // The list is hidden here, and addLoadingFragment sets it visible again right after adding
        // the fragment.
        flightContactorList.setVisibility(View.GONE);
        loadingFragment.setLoadTask(new Runnable() {
            @Override
            public void run() {
                // Uses the corporate id from the user info read from CacheManager above.
                getContact(userInfoResponse.corpID);
            }
        });
        FloatingActionButton floatButton = (FloatingActionButton) findViewById(R.id.button_floating_action);
        floatButton.setRippleColor(getResources().getColor(R.color.blue));
        floatButton.setOnClickListener(this);
        addLoadingFragment();
        // Preselects the contacts the caller passed as an ArrayList under the "links" extra.
        contactAdapter.setSelectedContacts((ArrayList<ContactModel>) getIntent().getSerializableExtra("links"));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
        MenuItem doneItem = menu.findItem(R.id.done);
        doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem contactSearch = menu.findItem(R.id.contact_search);
        contactSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The search item is hidden; only the done item shows, and it is always in the action bar.
        contactSearch.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = true;
        if (menuItem.getItemId() == R.id.done) {
            // The selection must hold one to three contacts: 0 shows the select_contacts toast, 4
            // or more shows the flightcontactor toast, and 2 calls doSelected.
            if (contactAdapter.getSelectedContacts().size() == 0) {
                ViewHelper.showToast(getWindow().getDecorView(), R.string.select_contacts);
            } else if (contactAdapter.getSelectedContacts().size() > 3) {
                ViewHelper.showToast(getWindow().getDecorView(), R.string.flightcontactor);
            } else {
                doSelected();
            }
        } else if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    private void addLoadingFragment() {
        // Also used after a save to restart loading with a new LoadingFragment;
        // commitAllowingStateLoss avoids an exception if this runs after the activity state has
        // been saved.
        getFragmentManager()
                .beginTransaction()
                .add(R.id.flight_contactor_layout, loadingFragment)
                .commitAllowingStateLoss();
        flightContactorList.setVisibility(View.VISIBLE);
    }

    private void removeLoadingFragment() {
        // The spinner is stopped before the fragment fades out and is removed.
        loadingFragment.stopSpinning();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(0, android.R.animator.fade_out)
                .remove(loadingFragment).commitAllowingStateLoss();
    }

    private void getContact(final int corpId) {
        GetContactRequest getContactRequest = new GetContactRequest();
        getContactRequest.CorpID = corpId;
        UserBusinessHelper.getContact(getContactRequest,
                new ResponseCallback<GetContactResponse>() {
                    @Override
                    public void onSuccess(final GetContactResponse response) {
                        // The signed-in user is turned into an extra contact from the cached user
                        // info, and added only when a mobile number is cached.
                        ContactModel contactModel = new ContactModel();
                        contactModel.userName = userInfoResponse.userName;
                        contactModel.mobilephone = userInfoResponse.mobile;
                        contactModel.email = userInfoResponse.userEmail;
                        contactModel.uId = userInfoResponse.uid;
                        if (userInfoResponse.mobile != null) {
                            response.results.add(contactModel);
                        }
                        // Cached under the response class name, after the user entry has been
                        // appended, so the cached list includes it.
                        CacheManager.getInstance().putBeanToMemoryCache(GetContactResponse.class.getName(), response);
                        removeLoadingFragment();
                        contactAdapter.addAll(response.results);
                    }

                    @Override
                    public void onFailure(final int code, String errorMsg) {
                        // An empty message falls back to the parse-failure text; the error view's
                        // retry calls getContact again with the same corpId.
                        if (StringUtils.isEmpty(errorMsg)) {
                            errorMsg = HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE;
                        }
                        loadingFragment
                                .showErrorView(code, errorMsg, new Runnable() {
                                    @Override
                                    public void run() {
                                        getContact(corpId);
                                    }
                                }, false);
                    }
                });
    }

    /**
     * 增加编辑的dialog
     */
    @SuppressLint("InflateParams")
    @NonNull
    public Dialog onCreateDialog(final ContactModel contactModel) {
        // Used only on the add path; the edit path changes the passed contactModel itself.
        final ContactModel model = new ContactModel();
        View dialogUser = LayoutInflater.from(this).inflate(
                R.layout.user_info_add, null, false);
        username = (EditText) dialogUser.findViewById(R.id.user_name);
        userPhone = (EditText) dialogUser.findViewById(R.id.user_telephone);
        TextView costCenter = (TextView) dialogUser.findViewById(R.id.user_costCenter);
        View costLine = dialogUser.findViewById(R.id.cost_line);
        // The cost center row and its divider are hidden in this form.
        costCenter.setVisibility(View.GONE);
        costLine.setVisibility(View.GONE);
        if (contactModel != null) {
            username.setText(contactModel.userName);
            userPhone.setText(contactModel.mobilephone);
        }
        // The title depends on whether a contact was passed: edit for a long-pressed row, add for
        // the floating button.
        MaterialDialog builder = ViewHelper.buildDialog(this,
                contactModel != null ? R.string.user_editConact
                        : R.string.user_addConact, dialogUser,
                new ViewHelper.OnPositiveBtnClickedListener() {
                    @Override
                    public void onPositiveBtnClicked(
                            final MaterialDialog dialog) {
                        // Nothing changes until checkValue passes; on failure the dialog stays
                        // open with the field error shown.
                        if (checkValue()) {
                            if (contactModel == null) {
                                model.userName = username.getText()
                                        .toString();
                                model.mobilephone = userPhone.getText()
                                        .toString();
                                dialogEdit.dismiss();
                                saveContact(model);
                            } else {
                                contactModel.userName = username.getText()
                                        .toString();
                                contactModel.mobilephone = userPhone.getText()
                                        .toString();
                                // Selected entries may be separate instances, such as those passed
                                // in through the "links" extra, so the new name and phone are
                                // copied to every selected contact with the same uId.
                                List<ContactModel> contacts = contactAdapter
                                        .getSelectedContacts();
                                for (ContactModel infoModel : contacts) {
                                    // Entries with an empty uId are skipped, so contacts without
                                    // an id are never matched.
                                    if (!StringUtils.isEmpty(infoModel.uId) && infoModel.uId
                                            .equals(contactModel.uId)) {
                                        infoModel.userName = contactModel.userName;
                                        infoModel.mobilephone = contactModel.mobilephone;
                                    }
                                }
                                contactAdapter.notifyDataSetChanged();
                                dialogEdit.dismiss();
                                saveContact(contactModel);
                            }
                        }
                    }
                });
        return builder;
    }

    /**
     * Returns true when no single character of the name matches StringUtils.SPECIAL_CHARACTERS,
     * and false at the first one that does; for "Li#Ming", if the pattern matches "#", it returns
     * false at index 2 without checking the rest. An empty name returns true.
     */
    public boolean checkSpeical(final String name) {
        boolean isImport = true;
        for (int i = 0; i < name.length(); i++) {
            String everyName = String.valueOf(name.charAt(i));
            if (isCheckSpeicalSucess(everyName)) {
                isImport = false;
                return isImport;
            }
        }
        return isImport;
    }

    /**
     * Compiles the pattern on each call; matches() must cover the whole input, which here is a
     * single character.
     */
    public boolean isCheckSpeicalSucess(final String str) {
        String regEx = StringUtils.SPECIAL_CHARACTERS;
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Checks in order: blank name, blank phone, phone format, then special characters in the name;
     * the first failure puts an error on that field and the method returns false, otherwise true.
     */
    private boolean checkValue() {
        boolean flag = false;
        if (username.getText().toString().trim().equals("")) {
            username.setError(getString(R.string.tip_input_name));
        } else if (userPhone.getText().toString().trim().equals("")) {
            userPhone.requestFocus();
            userPhone.setError(getString(R.string.tip_input_phone));
        } else if (!StringUtils.isPhone(userPhone.getText().toString()
                .trim())) {
            userPhone.requestFocus();
            userPhone.setError(getString(R.string.input_phone_error));
        } else if (!checkSpeical(username.getText().toString().trim())) {
            username.setError(getString(R.string.flight_name_special));
            username.requestFocus();

        } else {
            flag = true;
        }
        return flag;
    }

    private void saveContact(final ContactModel contactModel) {
        // The request is built from the dialog fields' current text, not from the model's name and
        // phone; contactModel supplies only passengerID, which is whatever a new ContactModel
        // holds when adding.
        ArrayList<SavePassengerList> Passengers = new ArrayList<>();
        ArrayList<IDCardModel> IDCardList = new ArrayList<>();
        SavePassengerListRequest savePassengerListRequest = new SavePassengerListRequest();
        SavePassengerList savePassengerList = new SavePassengerList();
        savePassengerList.IDCardList = IDCardList;
        savePassengerList.Name = username.getText().toString();
        savePassengerList.MobilePhone = userPhone.getText().toString();
        // Marked as a non-employee passenger of Type 1 with an empty ID card list.
        savePassengerList.IsEmoloyee = false;
        savePassengerList.IsServer = false;
        savePassengerList.PassengerID = contactModel.passengerID;
        savePassengerList.Type = 1;
        Passengers.add(savePassengerList);
        savePassengerListRequest.Passengers = Passengers;
        UserBusinessHelper.savePassengerList(savePassengerListRequest,
                new ResponseCallback<SavePassengerListResponse>() {
                    @Override
                    public void onSuccess(final SavePassengerListResponse savePassengerListResponse) {
                        // After a successful save, the adapter is cleared and a new
                        // LoadingFragment is added, so the list is fetched again from the server
                        // and shows the saved change.
                        ViewHelper.showToast(getWindow().getDecorView(),
                                R.string.save_success);
                        loadingFragment = new LoadingFragment();
                        loadingFragment.setHasBackground(true);
                        flightContactorList.setVisibility(View.GONE);
                        loadingFragment.setLoadTask(new Runnable() {
                            @Override
                            public void run() {
                                getContact(userInfoResponse.corpID);
                            }
                        });
                        contactAdapter.clear();
                        addLoadingFragment();
                    }

                    @Override
                    public void onFailure(final int code, String errorMsg) {
                        if (StringUtils.isEmpty(errorMsg)) {
                            // An empty server message is replaced with the generic save_failed
                            // text; the list is left as it was.
                            errorMsg = getString(R.string.save_failed);
                        }
                        ViewHelper.showToast(getWindow().getDecorView(),
                                errorMsg);
                    }
                });
    }

    /**
     * Returns the adapter's current selection under "model" with result code 1 and closes the
     * screen; the count limits are checked by the done item before this is called.
     */
    public void doSelected() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", contactAdapter.getSelectedContacts());
        intent.putExtras(bundle);
        setResult(1, intent);
        finish();
    }

}
