/*
 * setType must come before onCreateView, because it picks the spinner's card list. onClick hides
 * the keyboard and runs checkValue, which stops at the first invalid field. save then sends a
 * single passenger with one default card and shows a progress dialog until the response arrives.
 * On success it builds a PersonModel from the values that were sent, adds it to the shared guest
 * list and notifies the listener.
 */
package com.selbevia.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.selbevia.android.R;
import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.SavePassengerList;
import com.selbevia.android.business.account.SavePassengerListRequest;
import com.selbevia.android.business.account.SavePassengerListResponse;
import com.selbevia.android.helper.IDCardHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.user.adapter.LabelUserTypeSpinnerAdapter;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * Form for a new passenger (name, mobile and one ID card) laid over the traveller picker. It is
 * saved as a frequent passenger with SavePassengerList; the saved passenger joins GuestKeeper's
 * guests and the listener is told. An English name is written as "LAST/FIRST".
 */
public class UserAddPassengerFragment extends Fragment implements View.OnClickListener {
    /**
     * 0 flight, 1 hotel, 2 (the default) train: the train form offers only the cards trains take.
     */
    private int mType = 2;
    private OnEditFinishedListener mOnEditFinishedListener;
    private EditText mName;
    private EditText mMobile;
    private Spinner mCardType;
    private EditText mCardNumber;

    public interface OnEditFinishedListener {
        void setOnEditFinished();
    }

    public void setType(int type) {
        mType = type;
    }

    public void setOnEditFinishedListener(OnEditFinishedListener listener) {
        mOnEditFinishedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_add_passenger_fragment, container, false);
        mName = (EditText) view.findViewById(R.id.user_name);
        mMobile = (EditText) view.findViewById(R.id.user_telephone);
        mCardType = (Spinner) view.findViewById(R.id.user_card_type);
        mCardNumber = (EditText) view.findViewById(R.id.user_card_number);
        // The spinner labels and getCardType's code array depend on the same mType == 2 test, so
        // entries stay aligned by position.
        LabelUserTypeSpinnerAdapter adapter = new LabelUserTypeSpinnerAdapter(getActivity(), "",
                getResources().getStringArray(mType == 2 ? R.array.train_id_card_type : R.array.id_card_type));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mCardType.setAdapter(adapter);
        view.findViewById(R.id.ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        ViewHelper.hideInput(v);
        if (checkValue()) {
            save();
        }
    }

    private int getCardType() {
        // The spinner position indexes the code array that matches the labels shown.
        return (mType == 2 ? IDCardHelper.TRAIN_CARD_TYPES : IDCardHelper.CARD_TYPES)[mCardType.getSelectedItemPosition()];
    }

    private boolean checkValue() {
        String name = mName.getText().toString().trim();
        String mobile = mMobile.getText().toString().trim();
        String cardNumber = mCardNumber.getText().toString().trim();
        // The card error is computed up front but reported last, so name and mobile errors are
        // shown first.
        String cardError = IDCardHelper.cardNumberError(getActivity(), getCardType(), cardNumber);

        if (name.length() == 0) {
            return showError(mName, getString(R.string.tip_input_name));
        } else if (!StringUtils.isAllChinses(name) && !name.matches("[A-Za-z]+/[A-Za-z ]+")) {
            return showError(mName, getString(R.string.picker_name_invalid));
        } else if (mobile.length() == 0) {
            return showError(mMobile, getString(R.string.input_phone_num));
        } else if (!StringUtils.isPhone(mobile)) {
            return showError(mMobile, getString(R.string.input_phone_error));
        } else if (cardError != null) {
            return showError(mCardNumber, cardError);
        }
        return true;
    }

    /**
     * It always returns false, so each failing check in checkValue can return its result directly.
     */
    private boolean showError(EditText field, String error) {
        field.setError(error);
        field.requestFocus();
        return false;
    }

    private void save() {
        final IDCardModel card = new IDCardModel();
        card.cardType = getCardType();
        card.cardNumber = mCardNumber.getText().toString().trim();
        // The passenger's only card is its default.
        card.isDefault = "T";
        final ArrayList<IDCardModel> cards = new ArrayList<IDCardModel>();
        cards.add(card);

        final SavePassengerList passenger = new SavePassengerList();
        passenger.Name = mName.getText().toString().trim();
        passenger.MobilePhone = mMobile.getText().toString().trim();
        passenger.IDCardList = cards;
        passenger.IsEmoloyee = false;
        passenger.IsServer = false;
        // These fixed values are sent for every passenger saved from this form.
        passenger.PassengerID = 0;
        passenger.Type = 1;
        SavePassengerListRequest request = new SavePassengerListRequest();
        request.Passengers = new ArrayList<SavePassengerList>();
        request.Passengers.add(passenger);

        // The progress dialog is dismissed in both callbacks, once the fragment is known to be
        // still attached.
        final ProgressPopDialog dialog = new ProgressPopDialog();
        dialog.setMessage(getString(R.string.send_save));
        dialog.show(getFragmentManager(), "");
        UserBusinessHelper.savePassengerList(request, new ResponseCallback<SavePassengerListResponse>() {
            @Override
            public void onSuccess(SavePassengerListResponse response) {
                // A fragment no longer attached stops here, since getActivity and getString need
                // an attached fragment.
                if (!isAdded()) {
                    return;
                }
                dialog.dismiss();
                PersonModel person = new PersonModel();
                // The first returned id becomes the passenger id; with no ids it is left unset.
                if (response.pIds != null && response.pIds.size() > 0) {
                    person.passengerId = response.pIds.get(0);
                }
                person.cardList = cards;
                // The name uses the value sent to the server, not the field's current text. A
                // Latin name such as "ZHANG/SAN MING" splits at its first slash into last name
                // "ZHANG" and first name "SAN MING", with no middle name.
                if (StringUtils.isAllChinses(passenger.Name)) {
                    person.userName = passenger.Name;
                } else {
                    person.lastName = passenger.Name.substring(0, passenger.Name.indexOf('/'));
                    person.firstName = passenger.Name.substring(passenger.Name.indexOf('/') + 1);
                }
                // Adding to GuestKeeper's guests is how the new passenger reaches the traveller
                // picker.
                GuestKeeper.getInstance().guests.add(person);
                ViewHelper.showToast(getActivity().getWindow().getDecorView(), R.string.save_success);
                if (mOnEditFinishedListener != null) {
                    mOnEditFinishedListener.setOnEditFinished();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                dialog.dismiss();
                ViewHelper.showToast(getActivity().getWindow().getDecorView(),
                        StringUtils.isEmpty(errorMsg) ? getString(R.string.save_failed) : errorMsg);
            }
        });
    }
}
