/*
 * A form for adding or editing a delivery address, with recipient, phone, zip code, street detail
 * and a linked province, city and canton choice loaded from the local DBHelper. setData has to be
 * called before onCreateView, because a non-null model switches the form to edit mode and fills it
 * in; a null model means add mode, where the form is revealed with an animation centred on the
 * point given to setRevealCenter. Each pick list dialog stores the chosen region code in
 * inProvince, inCity or inCanton and clears the levels below it. The submit button runs
 * checkValue, then saveAddress, and on success tells the OnEditFinishedListener whether the record
 * was new. remove plays the reveal in reverse and then detaches the fragment.
 */
package com.selbevia.android.user.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.GetContactResponse;
import com.selbevia.android.business.account.MyListItem;
import com.selbevia.android.business.flight.CommonDeliveryAddressModel;
import com.selbevia.android.business.flight.SaveMemberDeliverRequest;
import com.selbevia.android.flight.helper.FlightBussinessHelper;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressPopDialog;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.DBHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.adapter.LabelAdressSpinnerAdapter;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.PaperButton;
import com.selbevia.android.widget.RevealLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.leakcanary.RefWatcher;

import java.util.List;

/**
 * All three region rows and the submit button share this fragment as their click listener, and
 * onClick tells them apart by view id.
 */
public class UserInfoAddAddressFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "UserInfoAddAddressFragment";

    MaterialEditText receiver; // 收件人姓名
    MaterialEditText userPhone;// 收件人电话

    TextView provinceView;// 省View
    TextView cityView; // 市View
    TextView cantonView; // 区县View

    LinearLayout provinceLayout; // 省显示框
    LinearLayout cityLayout; // 市显示框
    LinearLayout cantonLayout; // 区县显示框

    LabelAdressSpinnerAdapter provinceAdapter; // 省下拉框显示
    LabelAdressSpinnerAdapter cityAdapter; // 市下拉框显示
    LabelAdressSpinnerAdapter cantonAdapter; // 区县下拉框显示
    /**
     * These hold the numeric region code parsed from the chosen MyListItem.code, not its list
     * position. A value of 0 means nothing is chosen yet, and checkValue refuses to submit while
     * any of the three is 0.
     */
    int inProvince = 0;// 记录选中省的选项
    int inCity = 0; // 市的
    int inCanton = 0;// 县的
    /**
     * Set to true in onCreateView only when no model was supplied. It is passed to the listener
     * after a successful save.
     */
    boolean isAddNew = false;

    List<MyListItem> listProvinces; // 省份数据
    List<MyListItem> listCitys; // 市区数据
    List<MyListItem> listCantons; // 县数据
    MaterialEditText zipCode; // 邮编
    ListView listViewProvince;
    MaterialEditText Address_detail; // 详细地址
    PaperButton userinfoAddress_submit_btn; // 确定按钮

    /**
     * A null model means add mode. Otherwise its fields fill the form, and its addId is sent with
     * the save request so the existing record is updated.
     */
    CommonDeliveryAddressModel model; // 邮寄地址信息

    DBHelper dbHelper;

    Dialog ProvinceDialog; // 省弹窗
    Dialog CitysDialog; // 市弹窗
    Dialog CantonDialog; // 县弹窗

    RevealLayout mRevealLayout;
    View revealView;
    ScrollView addressScrollview;
    int downX;
    int downY;
    /**
     * rx and ry are the reveal centre, read both by the opening animation in onCreateView and by
     * the closing animation in remove. They stay at 0,0 unless setRevealCenter is called first.
     */
    int rx;
    int ry;

    AlertDialog.Builder builderProvince;

    OnEditFinishedListener onEditFinishedListener;

    /**
     * Called only from the success callback of saveAddress. The argument is true when the form was
     * opened without a model.
     */
    public interface OnEditFinishedListener {
        void setOnEditFinished(boolean isAddNew);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userinfoaddress_submit_btn: // 保存数据
                // checkValue marks the first invalid field and returns false, so the request is
                // sent only when every field passes.
                if (checkValue()) {
                    saveAddress();
                }
                break;

            case R.id.type_layout_privince:// 省下拉列表弹窗显示
                ViewHelper.hideInput(getView());
                showProvinceDialog();
                break;

            case R.id.type_layout_city: // 市下拉列表弹窗显示
                ViewHelper.hideInput(getView());
                // cityAdapter is built only once a province code is known, either from the model
                // or from a province pick. Until then the user is asked to choose a province
                // first.
                if (cityAdapter != null) {
                    showCitysDialog();
                } else {
                    ErrorInfoDialog errorDialog = new ErrorInfoDialog();
                    errorDialog.setErrorText(getString(R.string.select_city));
                    errorDialog.show(getFragmentManager(), "");
                }
                break;

            case R.id.type_layout_canton: // 区县下拉列表弹窗显示
                ViewHelper.hideInput(getView());
                // cantonAdapter is likewise built only once a city code is known, either from the
                // model or from a city pick.
                if (cantonAdapter != null) {
                    showCantonDialog();
                } else {
                    ErrorInfoDialog errorDialog = new ErrorInfoDialog();
                    errorDialog.setErrorText(getString(R.string.select_canton));
                    errorDialog.show(getFragmentManager(), "");
                }
                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_info_addaddress, container, false);
        receiver = (MaterialEditText) view.findViewById(R.id.recive_name); // 收件人姓名
        userPhone = (MaterialEditText) view.findViewById(R.id.reciver_telephone); // 收件人电话
        zipCode = (MaterialEditText) view.findViewById(R.id.zipCode); // 收件人邮编
        Address_detail = (MaterialEditText) view.findViewById(R.id.Address_detail); // 收件人详细地址
        // dbHelper must exist before the province lookup below and before the initSpinner calls in
        // the edit branch, all of which query it.
        dbHelper = new DBHelper(getActivity());
        provinceView = (TextView) view.findViewById(R.id.user_Province); // 省
        provinceLayout = (LinearLayout) view.findViewById(R.id.type_layout_privince);// 省布局
        provinceLayout.setOnClickListener(this); // 省下拉框显示
        cityView = (TextView) view.findViewById(R.id.user_city); // 市
        cityLayout = (LinearLayout) view.findViewById(R.id.type_layout_city);
        cityLayout.setOnClickListener(this); // 市下拉框显示布局
        cantonView = (TextView) view.findViewById(R.id.user_Canton); // 县
        cantonLayout = (LinearLayout) view.findViewById(R.id.type_layout_canton);
        cantonLayout.setOnClickListener(this); // 县下拉框显示布局
        // Provinces are read once when the view is created. Every province dialog reuses this
        // list.
        listProvinces = this.dbHelper.getProvinces(); // 获取省份数据

        userinfoAddress_submit_btn = (PaperButton) view.findViewById(R.id.userinfoaddress_submit_btn); // 确定按钮
        userinfoAddress_submit_btn.setOnClickListener(this);

        // In edit mode the stored ids are region codes, so they also serve as the parent codes for
        // the lookups. For example, provinceId 11 is passed as "11" to fetch that province's
        // cities, so both lower dialogs work without a new pick.
        if (model != null) {
            receiver.setText(model.receiver);
            userPhone.setText(model.mobile);
            zipCode.setText(model.zipCode);
            Address_detail.setText(model.address);
            provinceView.setText(model.provinceName);
            cityView.setText(model.cityName);
            cantonView.setText(model.cantonName);

            inProvince = model.provinceId;
            inCity = model.cityId;
            inCanton = model.cantonId;

            initSpinnerCitys(String.valueOf(model.provinceId));
            initSpinnerCanton(String.valueOf(model.cityId));
        }

        addressScrollview = (ScrollView) view.findViewById(R.id.address_scrollview);
        revealView = view.findViewById(R.id.reveal_view);
        mRevealLayout = (RevealLayout) view.findViewById(R.id.layout);

        // In add mode the content starts hidden and is revealed once the layout has a size.
        if (model == null) {
            isAddNew = true;
            mRevealLayout.setContentShown(false);

            // The reveal needs measured bounds, so it waits for the first global layout pass. The
            // listener removes itself at once so the animation runs only one time; below API 16
            // the older method name must be used.
            mRevealLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= 16) {
                        mRevealLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mRevealLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // A delay of 0 posts the work to a later pass of the message loop, so the
                    // animation starts after the current layout pass has finished.
                    mRevealLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The reveal spreads out from rx, ry over 350 ms. When it ends, the
                            // placeholder view is hidden and the form fades in from alpha 0 to 1
                            // over 200 ms.
                            mRevealLayout.show(rx, ry, 350, new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    revealView.setVisibility(View.GONE);

                                    addressScrollview.setVisibility(View.VISIBLE);
                                    addressScrollview.setAlpha(0f);
                                    addressScrollview.animate().alpha(1f).setDuration(200).start();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }, 0);

                }
            });
        } else {
            // In edit mode the form is shown at once, with no animation.
            revealView.setVisibility(View.GONE);
            addressScrollview.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * 显示省份选择弹窗
     */
    @SuppressLint("InflateParams")
    public void showProvinceDialog() {
        // Each call inflates a new view and builds a new adapter over listProvinces, so nothing
        // from an earlier dialog is reused.
        final View customdialog2view = LayoutInflater.from(getActivity()).inflate(R.layout.user_addressprovie_list,
                null, false);
        builderProvince = new AlertDialog.Builder(getActivity());
        builderProvince.setTitle(getString(R.string.province_label));
        builderProvince.setView(customdialog2view);
        listViewProvince = (ListView) customdialog2view.findViewById(R.id.province_list);
        provinceAdapter = new LabelAdressSpinnerAdapter(getActivity(), getString(R.string.province_label),
                listProvinces);
        listViewProvince.setAdapter(provinceAdapter);
        listViewProvince.setOnItemClickListener(new SpinnerOnSelectedListenerProvince());
        ProvinceDialog = builderProvince.create();
        ProvinceDialog.show();
    }

    /**
     * 显示市选择弹窗
     */
    @SuppressLint("InflateParams")
    public void showCitysDialog() {
        final View customdialog2view = LayoutInflater.from(getActivity()).inflate(R.layout.user_addressprovie_list,
                null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.city_label));
        builder.setView(customdialog2view);
        ListView listView = (ListView) customdialog2view.findViewById(R.id.province_list);
        // This uses the cityAdapter built by initSpinnerCitys, so the list shows the cities of the
        // most recently chosen province.
        listView.setAdapter(cityAdapter);
        listView.setOnItemClickListener(new SpinnerOnSelectedListenerCity());
        this.CitysDialog = builder.create();
        this.CitysDialog.show();
    }

    /**
     * 显示区县选择弹窗
     */
    @SuppressLint("InflateParams")
    public void showCantonDialog() {
        final View customdialog2view = LayoutInflater.from(getActivity()).inflate(R.layout.user_addressprovie_list,
                null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.canton_label);
        builder.setView(customdialog2view);
        ListView listView = (ListView) customdialog2view.findViewById(R.id.province_list);
        listView.setAdapter(cantonAdapter);
        listView.setOnItemClickListener(new SpinnerOnSelectedListenerCanton());
        this.CantonDialog = builder.create();
        this.CantonDialog.show();
    }

    /**
     * The float coordinates are cast to int, which truncates toward zero; for example, 12.7
     * becomes 12.
     */
    public void setStartPosition(float downX, float downY) {
        this.downX = (int) downX;
        this.downY = (int) downY;
    }

    /**
     * Must be called before onCreateView, because only that method reads model to choose between
     * add and edit mode.
     */
    public void setData(CommonDeliveryAddressModel model) {
        this.model = model;
    }

    /**
     * 市选择适配器
     */
    public void initSpinnerCitys(String pcode) {
        // pcode is the province code. The result replaces listCitys, and a new adapter is built
        // over it for the next city dialog.
        this.listCitys = this.dbHelper.getDeliveryCities(pcode);
        cityAdapter = new LabelAdressSpinnerAdapter(getActivity(), getString(R.string.city_label), listCitys);
    }

    /**
     * 区县选择适配器
     */
    public void initSpinnerCanton(String pcode) {
        // pcode here is a city code, and the result replaces the canton list and its adapter.
        this.listCantons = this.dbHelper.getDeliveryCantons(pcode);
        cantonAdapter = new LabelAdressSpinnerAdapter(getActivity(), getString(R.string.canton_label), listCantons);
    }

    /**
     * 省下拉框选择事件
     * 
     */
    class SpinnerOnSelectedListenerProvince implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
            cityView.setText(null);
            cityView.setHint(getString(R.string.select_ing));
            cantonView.setText(null);
            cantonView.setHint(getString(R.string.select_ing));

            inCity = 0;
            inCanton = 0;
            cityAdapter = null;
            cantonAdapter = null;
            inProvince = Integer.valueOf(((MyListItem) parent.getItemAtPosition(arg2)).code);
            initSpinnerCitys(((MyListItem) parent.getItemAtPosition(arg2)).code);
            provinceView.setText(((MyListItem) parent.getItemAtPosition(arg2)).name);

            provinceView.setError(null);
            ProvinceDialog.dismiss();
        }
    }

    /**
     * 市下拉框选择事件
     * 
     */
    class SpinnerOnSelectedListenerCity implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
            // Picking a city invalidates only the canton, which is reset the same way before the
            // city's cantons are loaded.
            cantonView.setText(null);
            cantonView.setHint(getString(R.string.select_ing));
            inCanton = 0;
            cantonAdapter = null;
            inCity = Integer.valueOf(((MyListItem) parent.getItemAtPosition(arg2)).code);
            initSpinnerCanton(((MyListItem) parent.getItemAtPosition(arg2)).code);
            cityView.setText(((MyListItem) parent.getItemAtPosition(arg2)).name);
            cityView.setError(null);
            CitysDialog.dismiss();
        }
    }

    /**
     * 区县下拉框选择事件
     * 
     */
    class SpinnerOnSelectedListenerCanton implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
            // The canton is the last level, so nothing below it needs to be reset.
            inCanton = Integer.valueOf(((MyListItem) parent.getItemAtPosition(arg2)).code);
            cantonView.setText(((MyListItem) parent.getItemAtPosition(arg2)).name);
            cantonView.setError(null);
            CantonDialog.dismiss();
        }
    }

    /**
     * 数据验证
     */
    private boolean checkValue() {

        // Checks run in a fixed order: name, phone, zip code, detail address, special characters,
        // address length, then region. The first failure sets an error and focus, and control
        // falls through to the final return false.
        String name = receiver.getText().toString().trim();

        if (name.isEmpty()) {
            receiver.setError(getString(R.string.input_receiver));
            receiver.requestFocus();
        } else if (name.length() < 2) {
            receiver.setError(getString(R.string.user_name_error1));
            receiver.requestFocus();
        } else if (!CommonHelper.isEnlishLanuage(getActivity()) && !StringUtils.isAllChinese(name)) {
            receiver.setError(getString(R.string.user_name_error));
            receiver.requestFocus();
        } else if (receiver.getText().toString().trim().length() > 20) {
            receiver.setError(getString(R.string.receiver_name_length));
            receiver.requestFocus();
        } else {
            String phone = userPhone.getText().toString().trim();

            if (StringUtils.isEmpty(phone)) {
                userPhone.setError(getString(R.string.input_receiver_phone));
                userPhone.requestFocus();
                return false;
            }

            // Phone numbers are split by shape. A value containing "-", or one of 8 characters or
            // fewer, is checked as a landline; anything else is checked as a mobile number. For
            // example, "010-12345678" and "12345678" take the landline test, while an 11-digit
            // number without "-" takes the mobile test.
            if (phone.contains("-") || (!phone.contains("-") && phone.length() <= 8)) {
                if (!StringUtils.isLandlinePhone(phone)) {
                    userPhone.setError(getString(R.string.input_phone_error));
                    userPhone.requestFocus();
                    return false;
                }
            } else {
                if (!StringUtils.isPhone(phone)) {
                    userPhone.setError(getString(R.string.input_phone_error));
                    userPhone.requestFocus();
                    return false;
                }
            }
            String code = zipCode.getText().toString().trim();
            if (StringUtils.isEmpty(code)) {
                zipCode.setError(getString(R.string.input_zipCode));
                zipCode.requestFocus();
            } else {
                // Like the empty check above, this format check gets the trimmed text, since
                // matches() covers the whole string.
                if (checkPostCode(code) == false) {
                    zipCode.setError(getString(R.string.input_zipCode_error));
                    zipCode.requestFocus();
                } else {

                    if (Address_detail.getText().toString().trim().equals("")) {
                        Address_detail.setError(getString(R.string.input_addressdetail));
                        Address_detail.requestFocus();
                    } else {
                        // The name is checked for special characters only after the phone, zip
                        // code and address have all passed.
                        if (checkSpeical(receiver.getText().toString().trim()) == false) {
                            receiver.setError(getString(R.string.receiver_not_special_character));
                            receiver.requestFocus();
                        } else if (checkSpeical(Address_detail.getText().toString().trim()) == false) {
                            Address_detail.setError(getString(R.string.address_not_special_character));
                            Address_detail.requestFocus();
                        } else if (Address_detail.getText().toString().trim().length() > 50) {
                            Address_detail.setError(getString(R.string.address_character_length));
                            Address_detail.requestFocus();
                        } else {
                            // Only the province error requests focus; the city and canton errors
                            // just mark their text views.
                            if (inProvince == 0) {
                                provinceView.setError(getString(R.string.select_city));
                                provinceView.requestFocus();
                            } else if (inCity == 0) {
                                cityView.setError(getString(R.string.select_canton));
                            } else if (inCanton == 0) {
                                cantonView.setError(getString(R.string.select_quxian));
                            } else {
                                // The keyboard is hidden before returning true, so it is gone
                                // before the progress dialog appears.
                                hideInput(Address_detail);
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Every branch that fails, except the phone checks, which return early, ends here.
        return false;
    }

    /**
     * 验证邮编
     */
    public boolean checkPostCode(String value) {
        // matches() needs the whole input to fit the pattern, so only exactly six digits pass. For
        // example, "100080" passes, while "10008" and "1000801" both fail.
        String regex = "[0-9]\\d{5}(?!\\d)";
        return value.matches(regex);
    }

    /**
     * 判断是否含有特殊字符
     */
    public boolean checkSpeical(String content) {
        // Each character is tested on its own against the special-character pattern, and the
        // method returns false on the first hit. An empty string has no characters to test and
        // returns true.
        for (int i = 0; i < content.length(); i++) {
            if (isCheckSpeicalSucess(String.valueOf(content.charAt(i)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 特殊字符匹配
     */
    public boolean isCheckSpeicalSucess(String value) {
    	// The pattern comes from StringUtils and is matched against a single-character string
    	// supplied by checkSpeical.
    	String regex = StringUtils.SPECIAL_CHARACTERS;
        return value.matches(regex);
    }

    /**
     * 更新个人常用地址
     */
    private void saveAddress() {
        // The progress dialog is dismissed in both callbacks with dismissAllowingStateLoss,
        // because the reply may arrive after the fragment's state has been saved.
        final ProgressPopDialog dialog = new ProgressPopDialog();
        dialog.setMessage(getString(R.string.send_save));
        dialog.show(getFragmentManager(), "");
        SaveMemberDeliverRequest request = new SaveMemberDeliverRequest();
        request.Province = inProvince;
        request.City = inCity;
        request.Canton = inCanton;
        request.ZipCode = zipCode.getText().toString();
        // 0 is sent as AddID in add mode; in edit mode the model's addId is sent.
        request.AddID = model != null ? model.addId : 0;
        request.IsDefault = false;
        request.Mobile = userPhone.getText().toString();
        request.LastUseDate = null;
        request.Address = Address_detail.getText().toString();
        request.RecipientName = receiver.getText().toString();
        // The application context is captured here so the toasts in the callbacks do not need the
        // fragment to still be attached to its activity.
        final Context appContext = getActivity().getApplicationContext();
        // The request is sent through FlightBussinessHelper.getContact, and the outcome arrives in
        // one of the two callbacks below.
        FlightBussinessHelper.getContact(request, new ResponseCallback<GetContactResponse>() {

            @Override
            public void onSuccess(GetContactResponse t) {
                dialog.dismissAllowingStateLoss();
                Toast.makeText(appContext, R.string.save_success, Toast.LENGTH_SHORT).show();

                // The listener is optional. Without one, a successful save only shows the toast.
                if (onEditFinishedListener != null) {
                    onEditFinishedListener.setOnEditFinished(isAddNew);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dialog.dismissAllowingStateLoss();

                String msg = "";
                // A non-empty error message from the failure callback is shown as is; otherwise a
                // generic save-failed string is used.
                if (!StringUtils.isEmpty(errorMsg)) {
                    msg = errorMsg;
                } else {
                    msg = appContext.getString(R.string.save_failed);
                }

                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void setOnEditFinishedListener(OnEditFinishedListener callBack) {
        this.onEditFinishedListener = callBack;
    }

    public void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The view's window token tells the input method which window's keyboard to close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Must be set before the add-mode reveal runs and before remove, since both animate around
     * this point.
     */
    public void setRevealCenter(int x, int y) {
        rx = x;
        ry = y;
    }

    /**
     * Closing reverses the opening. The keyboard is hidden, the placeholder is shown, and the form
     * fades out over 200 ms while the layout collapses toward rx, ry over 350 ms.
     */
    public void remove() {
        hideInput(receiver);
        revealView.setVisibility(View.VISIBLE);
        addressScrollview.animate().alpha(0f).setDuration(200).start();
        mRevealLayout.hide(rx, ry, 350, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment is removed only after the animation ends. commitAllowingStateLoss
                // lets the removal go through even if the activity has already saved its state.
                getFragmentManager().beginTransaction().remove(UserInfoAddAddressFragment.this).commitAllowingStateLoss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LeakCanary's RefWatcher is given the destroyed fragment so it can report the fragment if
        // it is still referenced later.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
