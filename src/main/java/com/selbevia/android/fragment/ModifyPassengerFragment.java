/*
 * setData must come before onCreateView; it takes the traveller straight from GuestKeeper's list,
 * so edits change that shared entry. onCreateView builds the form from that person, with card
 * types and the English-name format chosen by train or flight mode. onClick checks the names and
 * then the card, stopping at the first error it shows. It then writes the names (unless on a
 * business trip) and the card back onto the person, and tells the listener.
 */
package com.selbevia.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.selbevia.android.R;
import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.helper.IDCardHelper;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.utils.NameUtils;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Edits one traveller of the order in progress (GuestKeeper.guests) in place: the Chinese or
 * English name, checked with NameUtils' flight or train rules, and the ID card used for the order.
 * On business trips the names come from the company's records and cannot be changed here.
 */
public class ModifyPassengerFragment extends Fragment implements View.OnClickListener {
    private PersonModel mPerson;
    private boolean mIsForPublic;
    private int mType;
    /**
     * This array runs parallel to the spinner's string array: spinner position i stands for card
     * type mCardTypes[i].
     */
    private int[] mCardTypes;
    private OnEditFinishedListener mOnEditFinishedListener;

    private EditText mCNName;
    private EditText mENName;
    private Spinner mCardType;
    private EditText mCardNumber;

    public interface OnEditFinishedListener {
        void setOnEditFinished(boolean isAdd);
    }

    /**
     * type is NameUtils.FLAG_MODIFY_FLIGHT_PASSENGER or FLAG_MODIFY_TRAIN_PASSENGER.
     */
    public void setData(int guestIndex, boolean isForPublic, int type) {
        // guestIndex must be a valid index into GuestKeeper's guests list.
        mPerson = GuestKeeper.getInstance().guests.get(guestIndex);
        mIsForPublic = isForPublic;
        mType = type;
    }

    public void setOnEditFinishedListener(OnEditFinishedListener listener) {
        mOnEditFinishedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modify_passenger_fragment, container, false);
        mCNName = (EditText) view.findViewById(R.id.modify_cn_name);
        mENName = (EditText) view.findViewById(R.id.modify_en_name);
        mCardType = (Spinner) view.findViewById(R.id.modify_card_type);
        mCardNumber = (EditText) view.findViewById(R.id.modify_card_number);
        view.findViewById(R.id.modify_save).setOnClickListener(this);

        boolean isTrain = mType == NameUtils.FLAG_MODIFY_TRAIN_PASSENGER;
        mCardTypes = isTrain ? IDCardHelper.TRAIN_CARD_TYPES : IDCardHelper.CARD_TYPES;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                getResources().getStringArray(isTrain ? R.array.train_id_card_type : R.array.id_card_type));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mCardType.setAdapter(adapter);

        mCNName.setText(mPerson.userName);
        mENName.setHint(isTrain ? R.string.hint_english_name : R.string.order_hint_flight_en_name);
        // The English name is shown only when a last or first name exists. For example, ZHANG, SAN
        // and MING become "ZHANG/SAN MING" for flights or "ZHANG SAN MING" for trains, the same
        // form setENName parses back.
        if (!StringUtils.isEmpty(mPerson.lastName) || !StringUtils.isEmpty(mPerson.firstName)) {
            String middleName = StringUtils.isEmpty(mPerson.middleName) ? "" : " " + mPerson.middleName;
            mENName.setText(StringUtils.formatEmptyString(mPerson.lastName) + (isTrain ? " " : "/")
                    + StringUtils.formatEmptyString(mPerson.firstName) + middleName);
        }
        // On business trips the names are read-only, and checkNames skips them too.
        mCNName.setEnabled(!mIsForPublic);
        mENName.setEnabled(!mIsForPublic);

        FlightHelper.getDefaultCard(mPerson);
        // The spinner is moved to the position matching the selected card's type. Without a
        // selected card it stays at its first entry and the number is left empty.
        if (mPerson.mSelectedCard != null) {
            for (int i = 0; i < mCardTypes.length; i++) {
                if (mCardTypes[i] == mPerson.mSelectedCard.cardType) {
                    mCardType.setSelection(i);
                }
            }
            mCardNumber.setText(mPerson.mSelectedCard.cardNumber);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        String cnName = mCNName.getText().toString().trim();
        // Locale.US keeps the upper-casing free of locale-specific letter mappings.
        String enName = mENName.getText().toString().trim().toUpperCase(Locale.US);
        int cardType = mCardTypes[mCardType.getSelectedItemPosition()];
        String cardNumber = mCardNumber.getText().toString().trim();
        if (!checkNames(cnName, enName) || !checkCard(cardType, cardNumber)) {
            return;
        }
        // On business trips the name fields are never written back, even though their text was
        // read.
        if (!mIsForPublic) {
            mPerson.userName = cnName;
            // A cleared English name leaves the stored last, first and middle names as they were.
            if (!enName.isEmpty()) {
                setENName(enName);
            }
            // The form rebuilds the display and order name from the edited names.
            mPerson.applyUserName = null;
        }
        setCard(cardType, cardNumber);
        if (mOnEditFinishedListener != null) {
            // false tells the listener this was an edit of an existing traveller, not an add.
            mOnEditFinishedListener.setOnEditFinished(false);
        }
    }

    private boolean checkNames(String cnName, String enName) {
        if (mIsForPublic) {
            return true;
        }
        // At least one of the two names is required. Each name is checked only when it is present,
        // Chinese first, and an empty result from NameUtils means it passed.
        if (cnName.isEmpty() && enName.isEmpty()) {
            mCNName.setError(getString(R.string.tip_input_name));
            mCNName.requestFocus();
            return false;
        }
        String error = cnName.isEmpty() ? "" : NameUtils.checkCNName(getActivity(), cnName, mType);
        if (!error.isEmpty()) {
            mCNName.setError(error);
            mCNName.requestFocus();
            return false;
        }
        error = enName.isEmpty() ? "" : NameUtils.checkENName(enName, mType);
        if (!error.isEmpty()) {
            mENName.setError(error);
            mENName.requestFocus();
            return false;
        }
        return true;
    }

    private boolean checkCard(int cardType, String cardNumber) {
        // A null result means the number is accepted for that card type.
        String error = IDCardHelper.cardNumberError(getActivity(), cardType, cardNumber);
        if (error != null) {
            mCardNumber.setError(error);
            mCardNumber.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * "ZHANG/SAN MING" (flight) or "ZHANG SAN MING" (train) into last, first and middle name.
     */
    private void setENName(String enName) {
        boolean isTrain = mType == NameUtils.FLAG_MODIFY_TRAIN_PASSENGER;
        // This relies on checkENName having accepted the separator for the mode. In "ZHANG/SAN
        // MING", split is 5, the last name is "ZHANG", and "SAN MING" splits on runs of spaces.
        // Only the second word becomes the middle name; any further words are dropped.
        int split = isTrain ? enName.indexOf(' ') : enName.indexOf('/');
        mPerson.lastName = enName.substring(0, split).trim();
        String[] parts = enName.substring(split + 1).trim().split(" +");
        mPerson.firstName = parts[0];
        mPerson.middleName = parts.length > 1 ? parts[1] : null;
    }

    /**
     * Stores the number on the person's card of that type (adding the card if needed) and makes
     * it the one card marked default, so the order uses it.
     */
    private void setCard(int cardType, String cardNumber) {
        if (mPerson.cardList == null) {
            mPerson.cardList = new ArrayList<IDCardModel>();
        }
        IDCardModel selected = null;
        for (IDCardModel card : mPerson.cardList) {
            // The null check keeps the first card of the type when the list holds more than one.
            if (card.cardType == cardType && selected == null) {
                selected = card;
            }
            // Every card, matched or not, is cleared here, so the selected card ends up the only
            // one marked "T".
            card.isDefault = "F";
        }
        if (selected == null) {
            selected = new IDCardModel();
            selected.cardType = cardType;
            mPerson.cardList.add(selected);
        }
        selected.cardNumber = cardNumber;
        selected.isDefault = "T";
        mPerson.mSelectedCard = selected;
    }
}
