/*
 * Lets the user add a new ID card or edit an existing one, then hands the result back to the
 * caller. onCreate reads three intent extras: a Serializable "cardModel" whose absence means add
 * mode, the "cardListNew" list of cards already held, and a "flag" that picks between the train
 * card-type list and the general one. Spinner positions and stored card types are translated both
 * ways, by the branches in onCreate and by getCardTypeByPosition, and the two must stay mirror
 * images. saveCard validates through checkCardModel and, on success, returns the card with result
 * code 3 and an "isAdd" extra before finishing.
 */
package com.selbevia.android.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.helper.IDCardHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.user.adapter.LabelUserTypeSpinnerAdapter;
import com.selbevia.android.widget.PaperButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

public class UserAddCardActivity extends BaseActivity {
    @Bind(R.id.user_card_type)
    Spinner mSAddCardType;
    @Bind(R.id.user_card_number)
    MaterialEditText mEtUserCardNumber;
    @Bind(R.id.ok)
    PaperButton mOkBtn;
    public static final String TAG = "UserAddCardFragment";
    IDCardModel cardMode;
    boolean isAdd = false;
    LabelUserTypeSpinnerAdapter cardTypeAdapter;
    /**
     * Replaced in onCreate by the "cardListNew" extra; in add mode it is checked for duplicate
     * types, and the new card is appended to it.
     */
    ArrayList<IDCardModel> cardListNew = new ArrayList<>();

    /**
     * Set only when saveCard builds a new card; cardMode holds the card being edited.
     */
    IDCardModel cardmodel;
    int flag;
    /**
     * When flag equals this value, the train card-type list and mapping are used; any other value,
     * including the default 0, selects the general list.
     */
    public static final int FLAG_MODIFY_TRAIN_PASSENGER = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_add_card_fragment);
        setUpToolbar();
        ButterKnife.bind(this);
        cardMode = (IDCardModel) getIntent().getSerializableExtra("cardModel");
        getSupportActionBar().setTitle(cardMode == null ? getString(R.string.add_card) : getString(R.string.user_edit_card));
        cardListNew = getIntent().getParcelableArrayListExtra("cardListNew");
        flag = getIntent().getIntExtra("flag", 0);
        cardTypeAdapter = new LabelUserTypeSpinnerAdapter(this, "",(flag==FLAG_MODIFY_TRAIN_PASSENGER)?getResources().getStringArray(R.array.train_id_card_type):getResources().getStringArray(R.array.id_card_type));
        cardTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSAddCardType.setAdapter(cardTypeAdapter);

        if (cardMode != null) {
            mEtUserCardNumber.setText(cardMode.cardNumber);
            // This is the reverse of getCardTypeByPosition for the train list: type 4 selects
            // position 2, type 5 selects position 3, and types below 2 select their own position.
            // Any other type leaves the default selection.
            if(flag==FLAG_MODIFY_TRAIN_PASSENGER) { // 火车票
                if(cardMode.cardType==4) {
                    mSAddCardType.setSelection(2);
                } else if(cardMode.cardType==5) {
                    mSAddCardType.setSelection(3);
                } else if(cardMode.cardType<2){
                    mSAddCardType.setSelection(cardMode.cardType);
                }
            } else {
                // General list: type 9 selects position 6, types 7 and 8 fall back to position 0,
                // and types up to 6 select their own position, so type 3 selects position 3.
                if(cardMode.cardType==9) {
                    mSAddCardType.setSelection(6);
                } else if(cardMode.cardType>6){
                    mSAddCardType.setSelection(0);
                } else {
                    mSAddCardType.setSelection(cardMode.cardType);
                }
            }
        }
    }

    @OnClick(R.id.ok)
    public void saveCard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (checkCardModel(cardMode,getCardTypeByPosition(mSAddCardType.getSelectedItemPosition()),mEtUserCardNumber)) {
            Intent i = new Intent();
            // Edit mode updates the passed object in place and reports isAdd 1. Add mode builds a
            // new card marked isDefault "F", appends it to cardListNew and reports isAdd 0.
            if (cardMode != null) {
                cardMode.cardType = getCardTypeByPosition(mSAddCardType.getSelectedItemPosition());
                cardMode.cardNumber = mEtUserCardNumber.getText().toString().trim();
                i.putExtra("cardModel", (Serializable) cardMode);
                i.putExtra("isAdd", 1);
                setResult(3, i);
            } else {
                cardmodel = new IDCardModel();
                cardmodel.cardType = getCardTypeByPosition(mSAddCardType.getSelectedItemPosition());
                cardmodel.cardNumber = mEtUserCardNumber.getText().toString().trim();
                cardmodel.isDefault = "F";
                cardListNew.add(cardmodel);
                i.putExtra("cardModel", (Serializable) cardmodel);
                i.putExtra("isAdd", 0);
                setResult(3, i);
            }
            finish();
        }
    }

    /**
     * Maps a spinner position to a stored card type. In the train list position 2 gives 4 and
     * position 3 gives 5; in the general list position 6 gives 9. Every other position maps to
     * itself, so position 1 gives type 1 in either list.
     */
    public int getCardTypeByPosition(int position) {
        if(flag==FLAG_MODIFY_TRAIN_PASSENGER) { // 火车票
            if(position==2) {
                return 4;
            } else if(position==3) {
                return 5;
            }else {
                return position;
            }
        } else {
            if(position==6) {
                return 9;
            } else {
                return position;
            }
        }
    }

    /**
     * Returns true only when the card may be saved. On failure it either shows a toast for a
     * duplicate type or sets an error on the field and focuses it.
     */
    public boolean checkCardModel(IDCardModel cardMode, int cardtype, MaterialEditText et) {
        String cardNumber = et.getText().toString().trim();
        // The duplicate-type check runs only when adding, so an edited card is not compared
        // against cardListNew.
        if (cardMode == null) {
            for(IDCardModel cardmodel : cardListNew) {
                if(cardmodel.cardType == cardtype) {
                    ViewHelper.showToast(getWindow().getDecorView(),getString(R.string.card_type_label_error));
                    return false;
                }
            }
        }
        if ("".equals(cardNumber)) {
            et.setError(getString(R.string.input_cardNumber));
            et.requestFocus();
            return false;
        } else {
            // Type 0 goes through IDCardHelper.IDCardValidate, which returns an empty string when
            // the number passes and an error message otherwise; a ParseException is shown as a
            // number error as well.
            if (cardtype==0) {
                try {
                    String error = IDCardHelper.IDCardValidate(cardNumber);
                    if (!"".equals(error)) {
                        et.setError(error);
                        et.requestFocus();
                        return false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    et.setError(getString(R.string.input_cardNumber_error));
                    et.requestFocus();
                    return false;
                }
            } else {
                // Other types only need at least six characters after trimming, so "12345" fails
                // and "123456" passes.
                int length = cardNumber.length();
                if ((length < 6)) {
                    et.setError(getString(R.string.input_cardNumber_error1));
                    et.requestFocus();
                    return false;
                }
            }
        }
        return true;
    }
}
