/*
 * Screen that loads the corporation's contacts, groups them under first-letter headers with a
 * touchable letter index, and lets the user add, update, delete or pick a contact. onCreate
 * installs a LoadingFragment whose load task calls getContact. A successful fetch stores the raw
 * list in responseData and starts DataTask, which runs processData off the UI thread and then
 * initData, which builds a fresh adapter and hides the loading view. Deleting a contact re-runs
 * DataTask on the trimmed list, and saving a new contact fetches everything again. processData
 * refills sections and sectionPositions in step, so sectionPositions.get(i) is the list row of the
 * header for sections.get(i).
 */
package com.selbevia.android.taxi.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.DeleteMemberPassengerRequest;
import com.selbevia.android.business.account.DeleteMemberPassengerResponse;
import com.selbevia.android.business.account.GetContactRequest;
import com.selbevia.android.business.account.GetContactResponse;
import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.business.account.SavePassengerList;
import com.selbevia.android.business.account.SavePassengerListRequest;
import com.selbevia.android.business.account.SavePassengerListResponse;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.fragment.LoadingFragment;
import com.selbevia.android.fragment.ProgressPopDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.user.adapter.UserContactAdapter;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.ListIndexView;
import com.selbevia.android.widget.MyLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * @Note 用户联系人
 */
public class SelectContactActivity extends BaseActivity implements View.OnClickListener{
    Context context;
    ListIndexView indexlistView;
    RecyclerView mListView;
    UserContactAdapter contactAdapter;
    UserInfoResponse userInfo;
    LoadingFragment mLoadingFragment;
    /**
     * Result code sent back with the picked contact in the "data" extra.
     */
    public static final int CONTACT_EDIT=100;
    /**
     * Raw server list that processData reads; a delete also removes the contact from it.
     */
    ArrayList<ContactModel> responseData;
    /**
     * Holds the dialog last opened by onClick, which the save callbacks dismiss.
     */
    Dialog dialogEdit;
    /**
     * Point at the fields of the most recently inflated dialog; checkValue and saveContact read
     * them.
     */
    EditText username,userPhone;
    /**
     * Rebuilt by processData. The touch listener reads sectionPositions and initData hands
     * sections to the index view.
     */
    ArrayList<String> sections = new ArrayList<String>();
    ArrayList<ContactModel> data = new ArrayList<ContactModel>();
    ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
    @Override
    public void onClick(View view) {
        // Only the floating button registers this listener, so a click always opens the dialog in
        // add mode.
        dialogEdit = onCreateDialog(null);
        dialogEdit.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_contact_layout);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.user_Contact);
        context=this;
        userInfo= CacheManager.getInstance().getUserInfo(getApplicationContext());
        FloatingActionButton actionButton = (FloatingActionButton) findViewById(R.id.button_floating_action);
        actionButton.setRippleColor(getResources().getColor(R.color.blue));
        actionButton.setOnClickListener(this);
        mLoadingFragment=new LoadingFragment();
        // The loading fragment is added and shown before any data exists; it hides again only when
        // initData finishes.
        SelectContactActivity.this.getFragmentManager().beginTransaction().
                add(R.id.contact_progress_layout, mLoadingFragment).show(mLoadingFragment).commitAllowingStateLoss();
        // Without cached user info no request is made and the loading view stays up.
        mLoadingFragment.setLoadTask(new Runnable() {
            @Override
            public void run() {
                if(userInfo!=null){
                    getContact(userInfo.corpID);
                }
            }
        });
        mListView = (RecyclerView) findViewById(R.id.list);
        MyLayoutManager layoutManager = new MyLayoutManager(getApplicationContext());
        mListView.setLayoutManager(layoutManager);
        indexlistView = (ListIndexView) findViewById(R.id.index_view);
        indexlistView.setOnTouchIndexListener(new ListIndexView.OnTouchIndexListener() {
            @Override
            public void onTouchIndex(int pos) {
                // pos indexes the letters passed to setIndexLetters, which is sections, so this
                // jumps to that letter's header row.
                mListView.scrollToPosition(sectionPositions.get(pos));
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 0 is handled: the list is hidden, the loading view returns and the
        // contacts are fetched again. requestCode is not checked.
        switch (resultCode){
            case 0:
                mListView.setVisibility(View.GONE);
                showLoadingFragment();
                getContact(userInfo.corpID);
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * position is an adapter row and is used to read the contact both before the request and again
     * in the success callback.
     */
    public void deleteUserContact(final int position){
        final ProgressPopDialog dialog = new ProgressPopDialog();
        dialog.setMessage(getString(R.string.send_delete));
        dialog.show(SelectContactActivity.this.getFragmentManager(), "");
        DeleteMemberPassengerRequest request = new DeleteMemberPassengerRequest();
        request.passengerID = contactAdapter.getData().get(position).passengerID;
        UserBusinessHelper.deleteMemberPassenger(request, new ResponseCallback<DeleteMemberPassengerResponse>() {
            @Override
            public void onSuccess(DeleteMemberPassengerResponse response) {
                dialog.dismissAllowingStateLoss();
                // The same object is removed from the adapter list and from responseData, so a
                // later rebuild leaves it out.
                ContactModel removed = contactAdapter.getData().get(position);
                contactAdapter.getData().remove(removed);
                contactAdapter.notifyDataSetChanged();
                responseData.remove(removed);
                // processData only ever sets isTitle to true. Stale flags would therefore add
                // extra headers. For example, if the "A" header row is deleted, the next A contact
                // must become the header while the old flags are cleared.
                for (ContactModel m : responseData) {
                    m.isTitle = false;
                }
                // Rebuilds sections and header positions from the trimmed list; initData then
                // replaces the adapter.
                new DataTask().execute();
                ViewHelper.showToast(getWindow().getDecorView(), R.string.delete_success);

            }

            @Override
            public void onFailure(int errorCode, String error) {
                dialog.dismissAllowingStateLoss();
                // The server's message is shown when present; otherwise a generic delete-failed
                // text is used.
                String msg = StringUtils.isEmpty(error) ? getString(R.string.delete_failed) : error;
                ViewHelper.showToast(getWindow().getDecorView(), msg);

            }
        });
    }

    private void getContact(int corpId){
        GetContactRequest request=new GetContactRequest();
        request.CorpID=corpId;
        UserBusinessHelper.getContact(request, new ResponseCallback<GetContactResponse>() {
            @Override
            public void onSuccess(GetContactResponse getContactResponse) {
                // A null or empty result shows the empty view, and no adapter or index is set up.
                if(getContactResponse.results==null || getContactResponse.results.size()==0){
                    mLoadingFragment.showEmptyView(getString(R.string.tip_no_contact),false);
                }else{
                    responseData=getContactResponse.results;
                    DataTask task = new DataTask();
                    task.execute();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // The error view's retry runs getContact again with the cached corpID.
                mLoadingFragment.showErrorView(i, s, new Runnable() {
                    @Override
                    public void run() {
                        getContact(userInfo.corpID);
                    }
                }, false);
            }
        });
    }

    public void showLoadingFragment() {
        SelectContactActivity.this.getFragmentManager().beginTransaction().show(mLoadingFragment).commitAllowingStateLoss();
        mLoadingFragment.showLoadingView();
    }

    public void hideLoadingFragment() {
        // Once the activity is destroyed, late callbacks skip the fragment transaction.
        if (!SelectContactActivity.this.isDestroyed()) {
            SelectContactActivity.this.getFragmentManager().beginTransaction().hide(mLoadingFragment).commitAllowingStateLoss();
        }
    }
    @NonNull
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(final ContactModel contactmodel) {
        View view= LayoutInflater.from(this).inflate(R.layout.user_info_add,null,false);
        username= (EditText) view.findViewById(R.id.user_name);
        userPhone= (EditText) view.findViewById(R.id.user_telephone);
        TextView cost= (TextView) view.findViewById(R.id.user_costCenter);
        View costLine=view.findViewById(R.id.cost_line);
        // The cost-centre row of the shared layout is not used on this screen.
        cost.setVisibility(View.GONE);
        costLine.setVisibility(View.GONE);
        if(contactmodel!=null){
            username.setText(contactmodel.userName);
            userPhone.setText(contactmodel.mobilephone);
        }
        final Dialog epicDialog;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(contactmodel!=null? R.string.user_editConact:R.string.user_addConact);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        // With autoDismiss off, a failed check leaves the dialog open with its input. Cancel, or
        // either save callback, closes it.
        builder.autoDismiss(false);
        builder.customView(view, false);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog materialDialog) {
                super.onNegative(materialDialog);
                materialDialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog materialDialog) {
                super.onPositive(materialDialog);
                // checkValue has already put an error on the offending field, so the dialog just
                // stays open.
                if (!checkValue()) {
                    return;
                }
                if(contactmodel==null){
                    // passengerID 0 marks a new contact; saveContact uses it to decide whether to
                    // reload the whole list.
                    final ContactModel model=new ContactModel();
                    model.passengerID=0;
                    model.userName=username.getText().toString();
                    model.mobilephone=username.getText().toString();
                    saveContact(model);
                }else{
                    saveContact(contactmodel);
                }

            }
        });
        epicDialog = builder.build();
        return  epicDialog;
    }
    /**
     * Stops at the first failure and marks that field. Name checks come first (empty after trim,
     * then checkSpeical), then phone checks (empty after trim, then isPhone). For example, a name
     * of only spaces trims to "" and gets the tip_input_name error, and the phone is never
     * checked.
     */
    private boolean checkValue(){
        // name validation
        String name = username.getText().toString().trim();
        if (name.equals("")) {
            username.setError(getString(R.string.tip_input_name));
            return false;
        } else if(!StringUtils.checkSpeical(username.getText().toString().trim())){
            username.setError(getString(R.string.user_error));
            return false;
        }

        // phone num validation
        String phoneNum = userPhone.getText().toString().trim();
        if (phoneNum.equals("")) {
            userPhone.requestFocus();
            userPhone.setError(getString(R.string.input_phone_num));
            return false;
        } else if (!StringUtils.isPhone(userPhone.getText().toString())) {
            userPhone.requestFocus();
            userPhone.setError(getString(R.string.input_phone_error));
            return false;
        }
        return true;
    }

    /**
     * The request's name and phone come from the dialog fields, not from the model. It holds one
     * passenger with an empty ID-card list and the employee and server flags off.
     */
    private void saveContact(final ContactModel model){
        final ProgressPopDialog dialog=new ProgressPopDialog();
        dialog.setMessage(getString(R.string.send_save));
        dialog.show(getFragmentManager(),"");
        ArrayList<SavePassengerList> Passengers=new ArrayList<>();
        ArrayList<IDCardModel> IDCardList=new ArrayList<>();
        SavePassengerListRequest request=new SavePassengerListRequest();
        SavePassengerList passenger=new SavePassengerList();
        passenger.IDCardList=IDCardList;
        passenger.Name=username.getText().toString();
        passenger.MobilePhone=userPhone.getText().toString();
        passenger.IsEmoloyee=false;
        passenger.IsServer=false;
        // 0 for a new contact, or the existing id when editing.
        passenger.PassengerID=model.passengerID;
        passenger.Type=1;
        Passengers.add(passenger);
        request.Passengers=Passengers;
        UserBusinessHelper.savePassengerList(request, new ResponseCallback<SavePassengerListResponse>() {
            @Override
            public void onSuccess(SavePassengerListResponse savePassengerListResponse) {
                dialog.dismiss();
                dialogEdit.dismiss();
                ViewHelper.showToast(getWindow().getDecorView(), R.string.save_success);
                // An existing contact is updated in place at model.index. A new one triggers a
                // full refetch so it gets its server data and lands under the right header.
                if(model.passengerID!=0){
                    contactAdapter.getData().get(model.index).userName=username.getText().toString();
                    contactAdapter.getData().get(model.index).mobilephone=userPhone.getText().toString();
                    contactAdapter.notifyDataSetChanged();
                }else{
                    SelectContactActivity.this.showLoadingFragment();
                    getContact(userInfo.corpID);
                }

            }

            @Override
            public void onFailure(int errorCode, String error) {
                // On failure both dialogs close, so the user must open the dialog again and
                // retype.
                dialog.dismiss();
                dialogEdit.dismiss();
                String msg = StringUtils.isEmpty(error) ? getString(R.string.save_failed) : error;
                ViewHelper.showToast(getWindow().getDecorView(), msg);
            }
        });
    }
    /**
     * Groups contacts by first letter. The first contact met with each letter gets isTitle. data
     * is then sorted by letter; Collections.sort is stable, so a header stays first among its
     * letter. Header rows are collected last. For example, first letters W, L, W give sections [W,
     * L], then data ordered L, W, W with the L and first W as titles, sections [L, W] and
     * sectionPositions [0, 1].
     */
    private void processData() {
        sections = new ArrayList<String>();
        data = new ArrayList<ContactModel>();
        sectionPositions = new ArrayList<Integer>();
        for (ContactModel person : responseData) {
            // getNameFirstLetter must return a non-empty string, or substring(0,1) throws.
            String firstLetter = StringUtils.getNameFirstLetter(person.userName).substring(0,1).toUpperCase();
            // Linear scan of the letters seen so far; each letter is added once, together with the
            // first contact that has it.
            if(sections.size()!=0){
                boolean hasAdded = false;
                //判断是否处理过
                for (String s : sections) {
                    if (s.equals(firstLetter)) {
                        hasAdded = true;
                        break;
                    }
                }
                //加入该分组
                if (!hasAdded) {
                    sections.add(firstLetter);
                    person.isTitle = true;
                }
            }else{
                sections.add(firstLetter);
                person.isTitle = true;
            }
            person.nameFirstLetter = firstLetter;
            data.add(person);
        }

        // 排序
        Collections.sort(data, new firstLetterComparator());

        // Sorting the letters alphabetically puts them in the same order as the sorted header
        // rows, so the two lists line up by index.
        Collections.sort(sections);

        /**
         * 遍历所有数据，找出带title的位置
         */
        for (int i = 0; i < data.size(); i++) {
            // Walks the sorted list so the header positions come out in ascending row order.
            ContactModel person = data.get(i);
            if (person.isTitle) {
                //加入位置
                sectionPositions.add(i);
            }
        }
    }

    /**
     * Does the grouping in the background, then calls initData on the UI thread in onPostExecute.
     */
    class DataTask extends AsyncTask<Void,Integer,Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            processData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            initData();
        }
    }
    /**
     * Compares only nameFirstLetter; contacts with the same letter keep their input order.
     */
    class firstLetterComparator implements Comparator<ContactModel> {
        @Override
        public int compare(ContactModel person1, ContactModel person2) {
            return person1.nameFirstLetter.compareTo(person2.nameFirstLetter);
        }
    }
    /**
     * A new adapter is created on each rebuild, and the listeners are attached to it again.
     */
    public void initData(){
        contactAdapter=new UserContactAdapter((SelectContactActivity) context);
        contactAdapter.setData(data);
        mListView.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
        contactAdapter.setOnEditDoneListener(new UserContactAdapter.OnEditDoneListener() {
            @Override
            public void onEditDone(ContactModel contactModel) {
                // Picking a contact ends the screen with CONTACT_EDIT and the model under "data".
                Intent intent=new Intent();
                intent.putExtra("data",contactModel);
                setResult(CONTACT_EDIT,intent);
                finish();
            }
        });
        contactAdapter.setOnDeleteDoneListener(new UserContactAdapter.OnDeleteDoneListener() {
            @Override
            public void onDeleteDone(int position) {
                deleteUserContact(position);
            }
        });

        // sections is already sorted, matching the order of sectionPositions, so a touch on letter
        // i scrolls to header i.
        indexlistView.setIndexLetters(sections);
        hideLoadingFragment();
    }
}
