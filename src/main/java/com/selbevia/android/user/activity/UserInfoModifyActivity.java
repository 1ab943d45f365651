/*
 * Edits the signed-in user's profile, or a passenger, together with their ID cards. onCreate
 * builds the working PersonModel from cached user info, fills the name, birthday and email fields,
 * copies the cards into cardListNew and renders one row per card, then fetches cost centers behind
 * a loading view. Card rows and the add button open a dialog that validates and changes
 * cardListNew in place, redrawing the rows each time. submit runs checkIDCard, which validates
 * names, email and each card and also fills the name-part and birthday fields; only after that
 * does done copy them into the model. For the common-passenger flag the model is sent to the
 * server and the refreshed user info is cached before the activity finishes; otherwise it goes to
 * GuestKeeper and the edit listener.
 */
package com.selbevia.android.user.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.adapter.ReasonAdapter;
import com.selbevia.android.business.account.CostCenterModel;
import com.selbevia.android.business.account.CostCenterSelectItem;
import com.selbevia.android.business.account.GetCorpCostRequest;
import com.selbevia.android.business.account.GetCorpCostResponse;
import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.account.UpdatePersonalInformationRequest;
import com.selbevia.android.business.account.UpdatePersonalInformationResponse;
import com.selbevia.android.business.account.UserInfoRequest;
import com.selbevia.android.business.account.UserInfoResponse;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.IDCardHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.HttpErrorInfo;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.storage.PreferencesKeeper;
import com.selbevia.android.user.adapter.LabelUserTypeSpinnerAdapter;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.DateUtils;
import com.selbevia.android.utils.StringUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements View.OnClickListener for the card rows built in addCardList; the fixed views get
 * their clicks through the ButterKnife handlers instead.
 */
public class UserInfoModifyActivity extends BaseActivity implements
        View.OnClickListener {

    public static final String TAG = "UserInfoModifyFragment";
    /**
     * flag takes one of these values. The train value switches the card-type names the dialog
     * offers, and any value other than the common one makes done keep the result locally instead
     * of saving it to the server.
     */
    public static final int FLAG_MODIFY_FLIGHT_PASSENGER = 0;
    public static final int FLAG_MODIFY_TRAIN_PASSENGER = 1;
    public static final int FLAG_MODIFY_COMMON_PASSENGER = 2;
    private static final int orderType = 777;

    @Bind(R.id.user_name_title)
    TextView userNameTitle;
    @Bind(R.id.user_passenger_name)
    EditText userName;
    @Bind(R.id.user_birthday)
    TextView mBirthDay;
    @Bind(R.id.user_first_en_name)
    EditText mEnName;

    @Bind(R.id.email)
    EditText eMail;
    /**
     * Read from the "FLAG" intent extra in onCreate, or set by setData.
     */
    int flag = FLAG_MODIFY_COMMON_PASSENGER;
    @Bind(R.id.default_cost_center_layout)
    LinearLayout defaultCostCenterLayout;
    @Bind(R.id.user_birthday_layout)
    LinearLayout userBirthdayLayout;
    /**
     * Set by checkValue from the ID number or the birthday field, and by the date picker. done
     * copies it to the model, and the save request sends it only when it is non-null.
     */
    String birthday;
    boolean isAddNew = false;
    @Bind(R.id.default_cost_center)
    TextView defaultCostCenter;
    ArrayList<CostCenterSelectItem> list = new ArrayList<>();
    /**
     * Items of the first cost-center group returned by the server. It stays null until
     * getCostCenter succeeds, and showCostDialog does nothing while it is null.
     */
    ArrayList<CostCenterSelectItem> costCenterList;
    IDCardModel mIdCard;
    CostCenterSelectItem selectedCostCenter;
    Boolean isForPublic = false;
    /**
     * Cost-center id sent with the save request. It keeps its initial 0 unless the loaded list
     * contains the model's default id or the user picks an entry.
     */
    int defaultCostCenterId;
    ReasonAdapter costCenterAdapter;

    /**
     * True only when the cached user info has accessLevel 1. With it, employees may edit their
     * names and get inline errors instead of the employee dialog.
     */
    boolean hasAdminAccess = false;

    /**
     * Working copy being edited. onCreate builds it from the cache, and setData can replace it
     * with a stored guest.
     */
    PersonModel model;

    @OnClick(R.id.user_birthday_layout)
    public void birthDate() {
        showDatePicker();
    }

    @OnClick(R.id.passenger_submit_btn)
    public void submit() {
        // The card container holds one child per card row, so a value below zero means there are
        // no rows. With 0 children mCardCount is -1, and the error dialog is shown instead of
        // running validation.
        int mCardCount = cardLayoutList.getChildCount() - 1;
        if (mCardCount < 0) {
            ErrorInfoDialog errorDialog = new ErrorInfoDialog();
            errorDialog.setErrorText(getString(R.string.card_type_label_error1));
            errorDialog.show(getFragmentManager(), "");
        } else {
            // checkIDCard must pass before done, because the name parts and birthday that done
            // stores are filled in during that check.
            if (checkIDCard()) {
                done();
            }
        }
    }

    @Bind(R.id.passenger_submit_btn)
    View passenger_submit_btn;

    @Bind(R.id.card_type_list)
    LinearLayout cardLayoutList;
    @Bind(R.id.add_card_float_button)
    FloatingActionButton addCardBtn;

    LabelUserTypeSpinnerAdapter cardTypeAdapter;

    IDCardModel addCradModel;
    IDCardModel cardmodel;
    /**
     * The cards being edited. Each row's tag is an index into this list, so after any change
     * addCardList must run to rebuild the rows and their indices.
     */
    ArrayList<IDCardModel> cardListNew = new ArrayList<>();

    int addIndex = 0;
    int downX;
    int downY;
    /**
     * Runs the delayed retry posted by reload; onDestroy drops anything still pending on it.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks the views up in
        // it.
        setContentView(R.layout.user_personal_info_modify_layout);
        ButterKnife.bind(this);

        setUpToolbar();
        getSupportActionBar().setTitle(getString(R.string.modify_personal_info));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        View mPlaceHolderView = findViewById(R.id.place_holder_view);
        // From Lollipop on, the window draws under a transparent status bar, and the placeholder
        // is made INVISIBLE so it still takes up its layout space. Earlier versions remove it with
        // GONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            mPlaceHolderView.setVisibility(View.INVISIBLE);
        } else {
            mPlaceHolderView.setVisibility(View.GONE);
        }

        UserInfoResponse requestInfoResponse = CacheManager.getInstance().getUserInfo(this);
        PersonModel personInfo = PersonInfo(requestInfoResponse);

        // A missing "FLAG" extra gives 0, which is the flight value, not the field's own
        // common-passenger default.
        int intent = getIntent().getIntExtra("FLAG", 0);
        flag = intent;
        if (personInfo == null) {
            isAddNew = true;
            model = new PersonModel();
            model.passengerId = 0;
        } else {
            isAddNew = false;
            model = personInfo;
        }
        // The train flag uses its own card-type array in the dialog spinner; every other flag uses
        // the general one.
        cardTypeAdapter = new LabelUserTypeSpinnerAdapter(this, "", flag == FLAG_MODIFY_TRAIN_PASSENGER ? getResources().getStringArray(R.array.train_id_card_type) : getResources().getStringArray(R.array.id_card_type));
        cardTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        if (model != null) {
            UserInfoResponse userInfoCache = CacheManager.getInstance().getUserInfo(getApplicationContext());
            hasAdminAccess = userInfoCache != null && userInfoCache.accessLevel == 1;
            // Names are editable for non-employees and for admins; employees without admin rights
            // get read-only name fields.
            if (!model.isEmployee || hasAdminAccess) {
                userName.setEnabled(true);
                mEnName.setEnabled(true);
            } else {
                userName.setEnabled(false);
                mEnName.setEnabled(false);
            }
            userNameTitle.setText(model.userName);
            userName.setText(model.userName);
            mBirthDay.setText(model.birthday);
            // Rebuilds the English name in last, first, middle order, the same order in which
            // checkValue splits it back. For lastName "DOE", firstName "JANE" and no middle name
            // this gives "DOE JANE " with a trailing space.
            String englishName = "";
            if (model.lastName != null) {
                englishName += model.lastName + " ";
            }
            if (model.firstName != null) {
                englishName += model.firstName + " ";
            }
            if (model.middleName != null) {
                englishName += model.middleName;
            }
            mEnName.setText(StringUtils.formatEmptyString(englishName));
            eMail.setText(StringUtils.formatEmptyString(model.email));
            // Without a card list, cardListNew stays empty and the page starts with no rows.
            if (model.cardList != null) {
                addIndex = model.cardList.size();
                filterDefault();
            }
            addCardList();
            // The loading view covers the page until getCostCenter's callback shows either the
            // content or the error view.
            showLoadingView();
            getCostCenter();
        }
    }

    //过滤出默认的证件
    public void filterDefault() {
        // addAll copies references, so the isDefault changes below also change the entries in
        // model.cardList. When more than one card is marked "T", only the first card ends up
        // marked: marks T, F, T become T, F, F. With zero or one marked card nothing changes.
        cardListNew.addAll(model.cardList);
        int count = 0;
        for (IDCardModel cardModel : cardListNew) {
            if (cardModel.isDefault.equals("T")) {
                count++;
            }
        }
        if (count > 1) {
            for (int i = 0; i < cardListNew.size(); i++) {
                IDCardModel cardModel = cardListNew.get(i);
                if (i == 0) {
                    cardModel.isDefault = "T";
                } else {
                    cardModel.isDefault = "F";
                }
            }
        }

    }

    public void addCardList() {
        // Clearing first keeps each rebuild from stacking onto the previous rows.
        cardLayoutList.removeAllViews();
        if (cardListNew == null) {

        }
        for (int i = 0; i < cardListNew.size(); i++) {
            IDCardModel item = cardListNew.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.card_type_layout, null, false);
            View view_name = view.findViewById(R.id.card_type_line);
            View setDefaultCardBtn = view.findViewById(R.id.rdbtn_layout);
            // The default and delete buttons carry the row index, and the info area carries the
            // card itself; onClick reads these tags back.
            setDefaultCardBtn.setTag(i);
            setDefaultCardBtn.setOnClickListener(this);
            View deleteBtn = view.findViewById(R.id.delete_btn);
            deleteBtn.setTag(i);
            deleteBtn.setOnClickListener(this);
            TextView card_name = (TextView) view.findViewById(R.id.card_type_name);
            TextView card_number = (TextView) view.findViewById(R.id.user_card_number);
            View card_info_layout = view.findViewById(R.id.card_info_layout);
            card_info_layout.setTag(item);
            card_info_layout.setOnClickListener(this);
            card_number.setText(item.cardNumber);
            String[] arryCard = getResources().getStringArray(R.array.id_card_type);
            // Type 9 is shown with the name at array index 6, matching getCardTypeByPosition;
            // other types index the array directly. This always reads the general card-type array,
            // whatever the flag.
            int pos = item.cardType;
            if (pos == 9) {
                card_name.setText(arryCard[6]);
            } else {
                card_name.setText(arryCard[pos]);
            }
            // The separator line is hidden on the last row only.
            if (i == cardListNew.size() - 1) {
                view_name.setVisibility(View.GONE);
            } else {
                view_name.setVisibility(View.VISIBLE);
            }
            cardLayoutList.addView(view);
        }
    }

    /**
     * Loads the guest at index from GuestKeeper as an existing person to edit, and overrides flag
     * and isForPublic.
     */
    public void setData(int index, Boolean isForPublic, int flag) {
        this.flag = flag;
        isAddNew = false;
        model = GuestKeeper.getInstance().guests.get(index);
        this.isForPublic = isForPublic;
    }

    private void savePersoalInfoRequest() {
        // Shown before the request is sent and dismissed in both callbacks.
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.send_save));
        progressDialog.show(getFragmentManager(), "");
        UpdatePersonalInformationRequest request = new UpdatePersonalInformationRequest();
        // The request carries cardListNew directly, along with the cost-center id and the current
        // name and email text.
        request.iDCardList = cardListNew;
        request.defaultCostCenter = defaultCostCenterId;
        request.userName = userName.getText().toString();
        request.email = eMail.getText().toString();
        // Name parts come from the last checkValue run and are sent only when non-empty.
        if (!StringUtils.isEmpty(firstName)) {
            request.firstName = firstName;
        }
        if (!StringUtils.isEmpty(middleName)) {
            request.middleName = middleName;
        }
        if (!StringUtils.isEmpty(lastName)) {
            request.lastName = lastName;
        }
        if (birthday != null) {
            request.birthday = birthday;
        }
        // An empty or missing country is sent as "CN"; gender is sent only when present.
        if (model.country == null || model.country.equals("")) {
            request.country = "CN";
        } else {
            request.country = model.country;
        }
        if (model.gender != null) {
            request.gender = model.gender;
        }
        UserBusinessHelper.updatePersonalInfo(request, new ResponseCallback<UpdatePersonalInformationResponse>() {
            @Override
            public void onSuccess(UpdatePersonalInformationResponse response) {
                progressDialog.dismiss();
                ViewHelper.showToast(getWindow().getDecorView(), R.string.modify_personal_info_success);
                // On success the cached user info is refreshed, and that call is what finishes the
                // activity.
                getUserInfo();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progressDialog.dismiss();
                // Falls back to the generic failure text when the server message is empty.
                String info = StringUtils.isEmpty(errorMsg) ? getString(R.string.save_failed)
                        : errorMsg;
                ViewHelper.showToast(getWindow().getDecorView(), info);
            }
        });
    }

    /**
     * Validates the cards in order and stops at the first failure, which has already shown its own
     * error. An empty list returns true, though submit blocks that case first.
     */
    public boolean checkIDCard() {
        boolean done = true;
        for (IDCardModel card : cardListNew) {
            boolean temp = checkValue(card);
            if (!temp) {
                done = false;
                break;
            }
        }
        return done;
    }

    /**
     * Checks the names, the email and one card. On success it leaves lastName, firstName,
     * middleName and birthday set for done; each failure shows its error and returns false at
     * once. The name and email checks depend on the card only through its type, so they repeat for
     * every card, and birthday ends up taken from the last card checked.
     */
    private Boolean checkValue(IDCardModel card) {
        String errorInfo;
        // Types other than 0, 1 and 2 check only the English name, and only when one is entered.
        // Types 0, 1 and 2 need a Chinese name of at least two characters and check the English
        // name if one is present.
        if (card.cardType != 0 && card.cardType != 2 && card.cardType != 1) {
            String engS = mEnName.getText().toString();
            if (!StringUtils.isEmpty(engS)) {
                String engNameString = mEnName.getText().toString();
                // Splits at the first space into the last name and the rest, then splits the rest
                // at its first space into first and middle names. "DOE JANE ANN" gives lastName
                // "DOE", firstName "JANE" and middleName "ANN"; "DOE JANE" gives an empty middle
                // name. Without a space no split happens, and the three fields keep their current
                // values.
                if (engNameString.contains(" ")) {
                    lastName = engNameString.substring(0, engNameString.indexOf(" "));
                    String mStirng = engNameString.substring(engNameString.indexOf(" ") + 1, engNameString.length());
                    if (mStirng.contains(" ")) {
                        firstName = mStirng.substring(0, mStirng.indexOf(" "));
                        middleName = mStirng.substring(mStirng.indexOf(" ") + 1, mStirng.length());
                    } else {
                        firstName = mStirng;
                        middleName = "";
                    }
                }

                // In this branch the first and last names are required, must be at least two
                // characters and must pass isAllENChar. The middle name is optional but must also
                // pass isAllENChar when present.
                if (StringUtils.isEmpty(firstName)) {
                    errorInfo = getString(R.string.tip_no_first_name);
                    if (StringUtils.isEmpty(firstName)) {
                        showNoAccessDialog(errorInfo, mEnName);
                        return false;
                    }

                } else {
                    errorInfo = getString(R.string.tip_first_name_length_invalid);
                    if (firstName.length() < 2) {
                        showNoAccessDialog(errorInfo, mEnName);
                        return false;
                    }
                    errorInfo = getString(R.string.tip_first_name_not_valid);
                    if (!StringUtils.isAllENChar(firstName)) {
                        showNoAccessDialog(errorInfo, mEnName);
                        return false;
                    }
                }

                if (StringUtils.isEmpty(lastName)) {
                    errorInfo = getString(R.string.tip_no_last_name);
                    if (StringUtils.isEmpty(lastName)) {
                        showNoAccessDialog(errorInfo, mEnName);
                        return false;
                    }
                } else {
                    errorInfo = getString(R.string.tip_last_name_length_invalid);
                    if (lastName.length() < 2) {
                        showNoAccessDialog(errorInfo, mEnName);
                        return false;
                    }
                    errorInfo = getString(R.string.tip_last_name_not_valid);
                    if (!StringUtils.isAllENChar(lastName)) {
                        showNoAccessDialog(errorInfo, mEnName);
                        return false;
                    }
                }

                if (!StringUtils.isEmpty(middleName)) {
                    errorInfo = getString(R.string.tip_middle_name_not_valid);
                    if (!StringUtils.isEmpty(middleName)) {
                        if (!StringUtils.isAllENChar(middleName)) {
                            showNoAccessDialog(errorInfo, mEnName);
                            return false;
                        }
                    }
                }
            }
        } else {
            // An empty Chinese name is flagged on the field itself; the later name errors go
            // through showNoAccessDialog.
            String cName = userName.getText().toString();
            if (StringUtils.isEmpty(cName)) {
                userName.setError(getString(R.string.tip_input_name));
                userName.requestFocus();
                return false;
            }
            errorInfo = getString(R.string.tip_passenger_chinese_name_length_invalid);
            if (cName.length() < 2) {
                showNoAccessDialog(errorInfo, userName);
                return false;
            }
            errorInfo = getString(R.string.tip_chinese_name);
            if (!StringUtils.isAllChinses(cName)) {
                showNoAccessDialog(errorInfo, userName);
                return false;
            }

            String engS = mEnName.getText().toString();
            if (!StringUtils.isEmpty(engS)) {
                String engNameString = mEnName.getText().toString();
                // In this branch a non-empty English name must contain a space. After the split,
                // each part is checked only when it is non-empty.
                if (!engNameString.contains(" ")) {
                    showNoAccessDialog(getString(R.string.user_en_name_error), mEnName);
                    return false;
                }
                lastName = engNameString.substring(0, engNameString.indexOf(" "));
                String mStirng = engNameString.substring(engNameString.indexOf(" ") + 1, engNameString.length());
                if (mStirng.contains(" ")) {
                    firstName = mStirng.substring(0, mStirng.indexOf(" "));
                    middleName = mStirng.substring(mStirng.indexOf(" ") + 1, mStirng.length());
                } else {
                    firstName = mStirng;
                    middleName = "";
                }

                if (!firstName.equals("")) {
                    errorInfo = getString(R.string.tip_first_name_not_valid);
                    if (!StringUtils.isEmpty(firstName) && !StringUtils.isAllENChar(firstName)) {
                        showNoAccessDialog(errorInfo, mEnName);
                        return false;
                    }
                    errorInfo = getString(R.string.tip_first_name_length_invalid);
                    if (!StringUtils.isEmpty(firstName) && firstName.length() < 2) {
                        showNoAccessDialog(errorInfo, mEnName);
                        return false;
                    }
                }

                // middleName is assigned the rest after a second space, and is cleared when there
                // is none.
                if (!middleName.equals("")) {
                    errorInfo = getString(R.string.tip_middle_name_not_valid);
                    if (!StringUtils.isEmpty(middleName) && !StringUtils.isAllENChar(middleName)) {
                        showNoAccessDialog(errorInfo, mEnName);
                        return false;
                    }
                }

                if (!lastName.equals("")) {
                    errorInfo = getString(R.string.tip_last_name_not_valid);
                    if (!StringUtils.isEmpty(lastName) && !StringUtils.isAllENChar(lastName)) {
                        showNoAccessDialog(errorInfo, mEnName);
                        return false;
                    }
                    errorInfo = getString(R.string.tip_last_name_length_invalid);
                    if (!StringUtils.isEmpty(lastName) && lastName.length() < 2) {
                        showNoAccessDialog(errorInfo, mEnName);
                        return false;
                    }
                }
            }
        }


        // An empty email is allowed. Otherwise it must pass isEmail, and the part before "@" must
        // contain no Chinese. Because of the || order, the substring is taken only after isEmail
        // succeeds.
        String eMaiString = eMail.getText().toString();
        if (!eMaiString.equals("")) {
            String eErrorInfo = getString(R.string.input_email_error);
            int a = eMail.getText().toString().indexOf("@");
            if (!StringUtils.isEmail(eMail.getText().toString()) || StringUtils.isContainChinese(eMail.getText().toString().substring(0, a))) {
                showNoAccessDialog(eErrorInfo, eMail);
                return false;
            }
        }
        //check the idCard
        if (card.cardNumber == null) {
            // A card without a number fails before any type-specific check.
            ErrorInfoDialog errorDialog = new ErrorInfoDialog();
            errorDialog.setErrorText(getString(R.string.input_cardNumber));
            errorDialog.show(getFragmentManager(), "");
            return false;
        } else {
            // For type 0 the number goes through IDCardHelper, where an empty-string result means
            // valid and a ParseException counts as an invalid number.
            if (card.cardType == 0) {
                String cardNumberStr = card.cardNumber;
                try {
                    String errorMsg = IDCardHelper
                            .IDCardValidate(cardNumberStr);
                    if (!"".equals(errorMsg)) {
                        ErrorInfoDialog errorDialog = new ErrorInfoDialog();
                        errorDialog.setErrorText(errorMsg);
                        errorDialog.show(getFragmentManager(), "");
                        return false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    ErrorInfoDialog errorDialog = new ErrorInfoDialog();
                    errorDialog
                            .setErrorText(getString(R.string.input_cardNumber_error));
                    errorDialog.show(getFragmentManager(), "");
                    return false;
                }
                // A birthday already entered must equal the one read from the number; otherwise
                // the birthday is taken from the number.
                if (!mBirthDay.getText().toString().trim().equals("") && !mBirthDay.getText().toString().trim().equals(IDCardHelper.getBirthDayFromIDcardNum(cardNumberStr))) {
                    ErrorInfoDialog errorDialog = new ErrorInfoDialog();
                    errorDialog.setErrorText(getString(R.string.birthday_and_idCard_no_conform));
                    errorDialog.show(getFragmentManager(), "");
                    return false;
                } else {
                    birthday = IDCardHelper.getBirthDayFromIDcardNum(cardNumberStr);
                }
            } else {
                // Other types need a number of at least six characters and a birthday in the
                // field, which becomes the birthday to save.
                if (card.cardNumber.length() < 6) {
                    ErrorInfoDialog errorDialog = new ErrorInfoDialog();
                    errorDialog.setErrorText(getString(R.string.input_cardNumber_error1));
                    errorDialog.show(getFragmentManager(), "");
                    return false;
                } else {
                    birthday = mBirthDay.getText().toString();
                }

                if (StringUtils.isEmpty(birthday)) {
                    ErrorInfoDialog errorDialog = new ErrorInfoDialog();
                    errorDialog.setErrorText(getString(R.string.no_birthday));
                    errorDialog.show(getFragmentManager(), "");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Employees without admin rights get a dialog that wraps the message in the employee text.
     * Everyone else gets an inline error on the field, and the field takes focus.
     */
    private void showNoAccessDialog(String errorInfo, EditText editText) {
        if (model.isEmployee && !hasAdminAccess) {
            CommonHelper.showErrorDialog(this, String.format(getString(R.string.tip_employee_name_invalid), errorInfo));
        } else {
            editText.setError(errorInfo);
            editText.requestFocus();
        }
    }

    /**
     * Filled by checkValue and read by done and the save request; they start out empty.
     */
    String middleName = "", lastName = "", firstName = "";

    /**
     * Writes the validated form into model and then, depending on flag, either keeps it locally or
     * saves it.
     */
    private void done() {
        model.userName = userName.getText().toString();
        model.firstName = firstName;
        model.middleName = middleName;
        model.lastName = lastName;
        // The last card marked "T" becomes the selected card. A single card is selected whatever
        // its mark, and with several unmarked cards mSelectedCard keeps its earlier value.
        for (IDCardModel card : cardListNew) {
            if (card.isDefault.equals("T")) {
                model.mSelectedCard = card;
            }
        }
        if (cardListNew.size() == 1) {
            model.mSelectedCard = cardListNew.get(0);
        }
        model.cardList = cardListNew;
        model.birthday = birthday;
        // Any flag other than common adds a new person to GuestKeeper, tells the listener (if one
        // is set) whether the person was added, and shows a toast without closing the activity.
        // The common flag saves to the server instead.
        if (flag != FLAG_MODIFY_COMMON_PASSENGER) {
            if (isAddNew) {
                GuestKeeper.getInstance().guests.add(model);
            }
            if (onEditFinishedListener != null) {
                onEditFinishedListener.setOnEditFinished(isAddNew);
            }
            ViewHelper.showToast(getWindow().getDecorView(), R.string.save_success);
        } else {
            savePersoalInfoRequest();
        }
    }

    @Bind(R.id.error_layout)
    View mErrorLayout;
    @Bind(R.id.error_text)
    TextView mErrorText;
    @Bind(R.id.retry_text)
    TextView mRetryText;
    @Bind(R.id.loading_layout)
    View mLoadingView;

    private MaterialDialog showDatePickDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(
                R.string.modify_tel_num_title);
        builder.positiveText(R.string.ok);
        builder
                .negativeText(R.string.cancel);
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        builder.autoDismiss(false);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

            }
        });
        return builder.build();
    }

    /**
     * Opens a birthday picker seeded from the birthday field. The chosen date is written as
     * yyyy-MM-dd to both birthday and the field.
     */
    private void showDatePicker() {
        // Starts at 2000, month 1, day 1 when no birthday is set. The parse below turns the
        // 1-based month into the 0-based one DatePickerDialog expects.
        int year = 2000;
        int month = 1;
        int day = 1;
        if (!mBirthDay.getText().toString().equals("")) {
            // DateTime parses the field text, which the picker writes in yyyy-MM-dd form.
            DateTime dateTime = new DateTime(
                    mBirthDay.getText().toString());
            year = dateTime.getYear();
            month = dateTime.getMonth();
            day = dateTime.getDay();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(year + "-" + month + "-" + day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, 0);
        month = calendar.getTime().getMonth();
        DatePickerDialog datepickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        String m = "";
                        String d = "";
                        // The picker's month is 0-based, so it is raised by one, and both month
                        // and day get a leading zero below 10. For example, monthOfYear 2 and
                        // dayOfMonth 5 produce an ending of "-03-05".
                        monthOfYear = monthOfYear + 1;
                        if (monthOfYear >= 10) {
                            m = monthOfYear + "";
                        } else {
                            m = "0" + monthOfYear;
                        }
                        if (dayOfMonth < 10) {
                            d = "0" + dayOfMonth;
                        } else {
                            d = dayOfMonth + "";
                        }
                        birthday = year + "-" + m + "-" + d;
                        mBirthDay.setText(birthday);
                    }
                }, year, month, day);
        // The range is built with day 0 of January, which a lenient Calendar rolls back to the
        // last day of the previous December. The newest allowed birthday is therefore that day
        // twelve years before the current year, and the oldest is that day seventy-one years
        // before. Only minDate has its time of day cleared.
        int date1 = Calendar.getInstance().get(Calendar.YEAR) - 11;
        int date2 = Calendar.getInstance().get(Calendar.YEAR) - 70;
        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.HOUR_OF_DAY, 0);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);
        minDate.set(date2, 0, 0);
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(date1, 0, 0);
        datepickerDialog.getDatePicker().setMinDate(
                minDate.getTimeInMillis());
        datepickerDialog.getDatePicker().setMaxDate(
                maxDate.getTimeInMillis());
        datepickerDialog.show();
    }

    private void showCadrExpireDatePicker(final TextView textView) {
        int year = 2000;
        int month = 0;
        int day = 1;
        if (!textView.getText().toString().equals("")) {
            DateTime dateTime = new DateTime(
                    textView.getText().toString());
            year = dateTime.getYear();
            month = dateTime.getMonth();
            day = dateTime.getDay();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = sdf.parse(year + "-" + month + "-" + day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MONTH, 0);
            month = calendar.getTime().getMonth();
        }
        DatePickerDialog datepickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        String m = "";
                        String d = "";
                        monthOfYear = monthOfYear + 1;
                        if (monthOfYear >= 10) {
                            m = monthOfYear + "";
                        } else {
                            m = "0" + monthOfYear;
                        }
                        if (dayOfMonth < 10) {
                            d = "0" + dayOfMonth;
                        } else {
                            d = dayOfMonth + "";
                        }
                        String cadrExpirdate = year + "-" + m + "-" + d;
                        textView.setText(cadrExpirdate);
                    }
                }, year, month, day);
        int date1 = Calendar.getInstance().get(Calendar.YEAR);
        int date2 = Calendar.getInstance().get(Calendar.MONTH);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        int day1 = c.get(Calendar.DATE);
        int date4 = Calendar.getInstance().get(Calendar.YEAR) + 30;
        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.HOUR_OF_DAY, 0);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);
        minDate.set(date1, date2, day1);
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(date4, 0, 0);
        datepickerDialog.getDatePicker().setMinDate(
                minDate.getTimeInMillis());
        datepickerDialog.getDatePicker().setMaxDate(
                maxDate.getTimeInMillis());
        datepickerDialog.show();
    }

    private String findCardNumber(int type) {
        if (model == null || model.cardList == null || model.cardList.size() == 0) {
            return "";
        }

        for (IDCardModel idCard : model.cardList) {
            if (idCard.cardType == type) {
                return idCard.cardNumber;
            }
        }
        return "";
    }

    /**
     * Lets a caller learn when a non-common edit finishes; add is true when the person was new.
     */
    public interface OnEditFinishedListener {
        void setOnEditFinished(boolean add);
    }

    OnEditFinishedListener onEditFinishedListener;


    public void setOnEditFinishedListener(OnEditFinishedListener callBack) {
        onEditFinishedListener = callBack;
    }

    private String[] toStringArray(GetCorpCostResponse response) {
        list.clear();
        for (CostCenterModel item : response.costCenters) {
            for (CostCenterSelectItem item2 : item.selecteItems) {
                list.add(item2);
            }
        }
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            CostCenterSelectItem item = list.get(i);
            result[i] = item.itemText;
        }
        return result;
    }

    /**
     * Loads cost centers for the stored corporation id. On success only the first group is used,
     * and the entry whose id equals the model's default supplies the label, model.costCenter and
     * defaultCostCenterId. On failure the error view offers a retry that calls this method again.
     */
    private void getCostCenter() {
        GetCorpCostRequest request = new GetCorpCostRequest();
        request.corpId = PreferencesKeeper.getUserCropId(this);
        UserBusinessHelper.getCorpCost(request, new ResponseCallback<GetCorpCostResponse>() {
            @Override
            public void onSuccess(GetCorpCostResponse response) {
                // A null response leaves the loading view showing.
                if (response != null) {
                    showView();
                    costCenterList = response.costCenters.get(0).selecteItems;
                    if (costCenterList != null) {
                        for (int i = 0; i < costCenterList.size(); i++) {
                            if (model.defaultCostCenter == costCenterList.get(i).id) {
                                defaultCostCenter.setText(String.format(getString(R.string.flight_cost_center), costCenterList.get(i).itemText));
                                model.costCenter = costCenterList.get(i);
                                defaultCostCenterId = model.defaultCostCenter;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                showErrorView(errorCode, errorMessage, new Runnable() {
                    @Override
                    public void run() {
                        getCostCenter();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches card-row clicks by view id. The info area opens the edit dialog for the
        // tagged card, the default button moves the "T" mark to the tagged index, and delete
        // removes that index.
        switch (view.getId()) {
            case R.id.card_info_layout:
                IDCardModel cardModel = (IDCardModel) view.getTag();
                showCardModelDialog(cardModel).show();
                break;
            case R.id.rdbtn_layout:

                // Every card is cleared to "F" first, so exactly one card is marked afterwards.
                int index = (int) view.getTag();
                for (IDCardModel model :
                        cardListNew) {
                    model.isDefault = "F";
                }
                cardListNew.get(index).isDefault = "T";
                addCardList();
                break;

            case R.id.delete_btn:
                int position = (int) view.getTag();
                // Removing a card shifts later indices down, so the rows are rebuilt at once to
                // re-tag them.
                cardListNew.remove(position);
                addCardList();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the add/edit dialog; a null card means add. The spinner uses cardTypeAdapter and
     * starts at the card's position, with type 9 shown at position 6.
     */
    private Dialog showCardModelDialog(final IDCardModel cardMode) {
        View view = getLayoutInflater().inflate(R.layout.passenger_card_type_layout, null);
        final Spinner addCardType = (Spinner) view.findViewById(R.id.user_card_type);
        final MaterialEditText userCardNumber = (MaterialEditText) view.findViewById(R.id.user_card_number);
        addCardType.setAdapter(cardTypeAdapter);
        if (cardMode != null) {
            userCardNumber.setText(cardMode.cardNumber);
            if (cardMode.cardType == 9) {
                addCardType.setSelection(6);
            } else {
                addCardType.setSelection(cardMode.cardType);
            }
            if (cardMode.cardExpireString != null && !cardMode.cardExpireString.equals("")) {
            }
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(cardMode == null ? getString(R.string.add_card) : getString(R.string.user_edit_card));
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        builder.customView(view, false);
        // autoDismiss is off so that a failed check keeps the dialog open; each button dismisses
        // the dialog itself.
        builder.autoDismiss(false);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                hideInput(userCardNumber);
                int cardType = getCardTypeByPosition(addCardType.getSelectedItemPosition());
                // On success a new card is appended with "F", so adding a card never changes the
                // default; an edited card is changed in place inside cardListNew. Either way the
                // rows are redrawn and the dialog closes.
                if (checkCardModel(cardMode, cardType, userCardNumber)) {
                    if (cardMode == null) {
                        cardmodel = new IDCardModel();
                        cardmodel.cardType = getCardTypeByPosition(addCardType.getSelectedItemPosition());
                        cardmodel.cardNumber = userCardNumber.getText().toString().trim();
                        cardmodel.isDefault = "F";
                        cardListNew.add(cardmodel);
                    } else {
                        cardMode.cardType = getCardTypeByPosition(addCardType.getSelectedItemPosition());
                        cardMode.cardNumber = userCardNumber.getText().toString().trim();
                    }
                    addCardList();
                    dialog.dismiss();
                }
            }
        });
        return builder.build();
    }

    @OnClick(R.id.add_card_float_button)
    public void addCard() {
        showCardModelDialog(null).show();
    }

    /**
     * Validates a card from the dialog. Adding is refused with a toast when cardListNew already
     * has a card of the same type; editing skips that check. An empty number is flagged on the
     * field, type 0 numbers go through IDCardHelper, and other types need six or more characters.
     */
    public boolean checkCardModel(IDCardModel card, int cardType, MaterialEditText valueText) {
        boolean done = true;
        String temp = valueText.getText().toString().trim();
        if (card == null) {
            for (IDCardModel cardMode : cardListNew) {
                if (cardMode.cardType == cardType) {
                    ViewHelper.showToast(getWindow().getDecorView(), getString(R.string.card_type_label_error));
                    return false;
                }
            }
        }

        if (temp.equals("")) {
            valueText.setError(getString(R.string.input_cardNumber));
            valueText.requestFocus();
            done = false;
        } else {
            if (cardType == 0) {
                String cardNumberStr = temp;
                try {
                    String errorMsg = IDCardHelper
                            .IDCardValidate(cardNumberStr);
                    if (!"".equals(errorMsg)) {
                        valueText.setError(errorMsg);
                        valueText.requestFocus();
                        done = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    valueText.setError(getString(R.string.input_cardNumber_error));
                    valueText.requestFocus();
                    done = false;
                }
            } else {
                if (temp.length() < 6) {
                    valueText.setError(getString(R.string.input_cardNumber_error1));
                    valueText.requestFocus();
                    done = false;
                }
            }
        }
        return done;
    }

    public void hideInput(View view) {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Converts a spinner position to a card type: position 6 becomes type 9, and every other
     * position maps to itself, so 2 stays 2. This reverses the 9-to-6 mapping used when showing
     * cards.
     */
    public int getCardTypeByPosition(int position) {
        int cardType = position;
        if (position == 6) {
            cardType = 9;
        }
        return cardType;
    }

    public void setStartPosition(float x, float y) {
        downX = (int) x;
        downY = (int) y;
    }

    //错误监听
    @OnClick(R.id.error_text)
    public void reload() {
        // Does nothing until showErrorView has stored a retry task. Once one is stored, the
        // loading view shows and the task runs after 600 ms on mHandler.
        if (mRetryTask != null) {
            showLoadingView();
            mHandler.postDelayed(mRetryTask, 600);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler keeps a pending retry from running after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick(R.id.default_cost_center_layout)
    public void setDefaultCost() {
        showCostDialog();
    }

    /**
     * Lists the cost-center texts in server order, so the picked index maps straight back into
     * costCenterList. The choice updates the label, model.costCenter and the id sent on save.
     */
    public void showCostDialog() {
        if (costCenterList == null) {
            return;
        }
        String[] mCostCenterItems = new String[costCenterList.size()];
        for (int i = 0; i < costCenterList.size(); i++) {
            mCostCenterItems[i] = costCenterList.get(i).itemText;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.select_costCenter_hint);
        builder.negativeColorRes(R.color.blue);
        builder.positiveColorRes(R.color.blue);
        builder.items(mCostCenterItems);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                CostCenterSelectItem item = costCenterList.get(which);
                defaultCostCenter.setText(String.format(getString(R.string.flight_cost_center), item.itemText));
                model.costCenter = item;
                defaultCostCenterId = item.id;
            }
        });
        builder.show();
    }

    /**
     * These three view-state helpers toggle only the loading and error layouts; the content itself
     * is never hidden here.
     */
    private void showView() {
        mLoadingView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }

    private void showLoadingErrorView() {
        mLoadingView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    private Runnable mRetryTask;

    /**
     * Shows the error layout with a message and icon chosen by code. Three specific codes each use
     * a fixed message, and any other code uses msg, or the parse-failure text when msg is empty.
     * The retry task is stored for reload.
     */
    private void showErrorView(int code, String msg, Runnable retryTask) {
        showLoadingErrorView();
        switch (code) {
            case 2449:
                mErrorText.setText(HttpErrorInfo.MSG_OF_NO_NETWORK);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ic_no_network, 0, 0);
                break;
            case 2450:
                mErrorText.setText(HttpErrorInfo.MSG_OF_CAN_NOT_CONNECT);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ic_network_error, 0, 0);
                break;
            case 2451:
                mErrorText.setText(HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ic_error, 0, 0);
                break;
            default:
                String errorMsg = StringUtils.isEmpty(msg) ? HttpErrorInfo.MSG_OF_PARSH_REQUEST_FAILURE : msg;
                mErrorText.setText(errorMsg);
                mErrorText.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ic_error, 0, 0);
                break;
        }
        mErrorText.setTextColor(getResources().getColor(R.color.gray_6));
        mRetryText.setTextColor(getResources().getColor(R.color.gray_6));
        mRetryText.setVisibility(View.VISIBLE);
        mRetryTask = retryTask;
    }

    //个人信息获取
    private void getUserInfo() {
        // Refetches the user info after a successful save. On success the cache entry is deleted
        // and replaced, result code 9 is set and the activity finishes. On failure only a toast is
        // shown and the activity stays open.
        UserInfoRequest request = new UserInfoRequest();
        UserBusinessHelper.getUserLoginInfo(request, new ResponseCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                CacheManager.getInstance().deleteUserInfo(getApplicationContext());
                CacheManager.getInstance().saveUserInfo(UserInfoModifyActivity.this, response);
                setResult(9);
                UserInfoModifyActivity.this.finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ViewHelper.showToast(getWindow().getDecorView(), R.string.get_user_info_failed);
            }
        });
    }

    /**
     * Builds a PersonModel from the cached response, copying names, cards, default cost center,
     * email, country, gender and birthday. A non-empty cardExpireString is rewritten: the text
     * between its first "(" and first ")" is parsed as a long and formatted by
     * DateUtils.getDateFromLong3, so "x(123)y" is formatted from 123.
     */
    private PersonModel PersonInfo(UserInfoResponse response) {
        PersonModel model = new PersonModel();
        model.userName = response.userName;
        model.firstName = response.firstName;
        model.middleName = response.middleName;
        model.lastName = response.lastName;
        model.cardList = response.cardList;
        if (model.cardList != null) {
            for (IDCardModel cardModel : model.cardList) {
                if (cardModel.cardExpireString != null && !cardModel.cardExpireString.equals("")) {
                    String temp = cardModel.cardExpireString.substring(cardModel.cardExpireString.indexOf("(") + 1, cardModel.cardExpireString.indexOf(")"));
                    long time = Long.parseLong(temp);
                    String cardExpiredDate = DateUtils.getDateFromLong3(time);
                    cardModel.cardExpireString = cardExpiredDate;
                }
            }
        }
        model.defaultCostCenter = response.defaultCostCenter;
        model.email = response.userEmail;
        model.country = response.country;
        model.gender = response.gender;
        model.birthday = response.birthday;
        return model;
    }
}
