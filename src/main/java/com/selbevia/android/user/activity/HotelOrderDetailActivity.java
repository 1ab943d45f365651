/*
 * Shows one hotel order passed in through the launching Intent, and lets the user open the hotel's
 * page, pay for the order or cancel it. onCreate binds the views, reads the order from the "data"
 * extra, stores it on the pay button's tag and calls initData. initData fills every text view,
 * builds the guest rows and decides which buttons and optional sections appear. Paying goes
 * through PayManager: a pay-ability check first, then a pay-type dialog, then the chosen payment
 * call. A successful cancel or payment closes the screen with result code 100.
 */
package com.selbevia.android.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.hotel.CancelHotelOrderRequest;
import com.selbevia.android.business.hotel.CancelHotelOrderResponse;
import com.selbevia.android.business.hotel.HotelOrderGuest;
import com.selbevia.android.business.hotel.HotelOrderModel;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.CommonHelper;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.hotel.activity.HotelDetailActivity;
import com.selbevia.android.hotel.helper.HotelBussinessHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.manager.PayManager;
import com.selbevia.android.user.fragment.HotelCancelReasonDialog;
import com.selbevia.android.utils.StringUtils;

import hirondelle.date4j.DateTime;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HotelOrderDetailActivity extends BaseActivity{

    public static final String TAG = "HotelOrderDetailFragment";
    /**
     * Asset path of the bold font that initData loads once and applies to the order number, the
     * prices and the arrival time.
     */
    private String fontPath = "Roboto-Bold.ttf";

    /**
     * The order being shown. onCreate sets it from the "data" extra, and every handler below reads
     * it.
     */
    HotelOrderModel orderModel;
    @Bind(R.id.order_id)
    TextView mTvOrderNumber;
    @Bind(R.id.status)
    TextView mTvStatus;
    @Bind(R.id.order_amount)
    TextView mTvOrderAmount;
    @Bind(R.id.hotel_name)
    TextView mTvHotelName;
    @Bind(R.id.hotel_time)
    TextView mTvHotelTime;
    @Bind(R.id.date)
    TextView mTvCheckDate;
    @Bind(R.id.nights)
    TextView mTvNights;
    @Bind(R.id.room_name)
    TextView mTvRoomName;
    @Bind(R.id.room_number)
    TextView mTvRoomNum;
    @Bind(R.id.contactor)
    TextView mTvContactText;
    @Bind(R.id.contactor_mobile)
    TextView mTvContactorMobile;
    @Bind(R.id.service_fee_price)
    TextView mTvServiceFee;
    @Bind(R.id.order_create_date)
    TextView mTvOrderCreateTime;
    @Bind(R.id.arrive_time)
    TextView mTvArriveTime;
    @Bind(R.id.single_price)
    TextView mTvsinglePriceDay;
    @Bind(R.id.hotel_address)
    TextView mTvHotelAddress;
    @Bind(R.id.reason_price)
    TextView mTvReasonPrice;
    @Bind(R.id.hotel_layout)
    View mVHotel;
    @Bind(R.id.pay_btn)
    View mVPayBtn;
    @Bind(R.id.cancel_btn)
    View mVCancelBtn;
    /**
     * Spacer shown only together with the service fee row when the order carries a service fee.
     */
    @Bind(R.id.null_view)
    View mViewnull;

    @Bind(R.id.consumer_list)
    LinearLayout mLayoutConsumerList;
    @Bind(R.id.hotle_cost_layout)
    LinearLayout mLayoutCost;
    @Bind(R.id.hotel_state_layout)
    LinearLayout mLayoutState;
    @Bind(R.id.hotel_user_info_layout)
    LinearLayout mLayoutUserInfo;
    @Bind(R.id.reason_layout)
    LinearLayout mLayoutReason;
    @Bind(R.id.service_fee_layout)
    RelativeLayout mLayoutServiceFee;



    @OnClick(R.id.cancel_btn)
    public void cancelHotel(){
        // The dialog reports a zero-based item index. Adding one turns it into the reason id sent
        // in the cancel request, so the first item becomes reason 1.
        final HotelCancelReasonDialog dialog = new HotelCancelReasonDialog();
        dialog.setOnSelectedListener(new HotelCancelReasonDialog.OnSelectedListener() {
            @Override
            public void OnSelected(int item) {
                cancelOrder(item+1);
            }
        });
        // The callback runs only after the user picks a reason. Closing the dialog sends nothing.
        dialog.show(getFragmentManager(),"");
    }
    @OnClick(R.id.hotel_layout)
    public void toDetailPage(){
        Intent intent = new Intent(this, HotelDetailActivity.class);
        intent.putExtra("id",orderModel.hotelId);
        intent.putExtra("name",orderModel.hotelName);
        intent.putExtra("address",orderModel.hotelAddress);
        startActivity(intent);
    }
    @OnClick(R.id.pay_btn)
    public void payHotel(View view){
        // The model comes from the button's tag, which onCreate sets to orderModel before any
        // click can happen. A tag of another type would fail this cast.
        HotelOrderModel model =  (HotelOrderModel)view.getTag();
        showPayView(model);
    }

    private void showPayView(final HotelOrderModel model){
        // A new PayManager is made for each pay attempt, so each attempt registers its own success
        // listener.
        final PayManager payMananger = new PayManager(this,1);

        //先要检查是否是可以支付的
        payMananger.addOnPaySuccessListener(new PayManager.OnPaySuccessListener() {
            @Override
            public void onPaySuccess(Boolean isSuccess) {
                String title="";
                // On success the buttons are hidden and a short toast is shown, then
                // reloadListData closes the screen. The return skips the dialog, which is shown
                // only for the failure title.
                if (isSuccess){
                    title="支付成功";
                    mVCancelBtn.setVisibility(View.GONE);
                    mVPayBtn.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), title, Toast.LENGTH_SHORT).show();
                    reloadListData();
                    return;
                }
                else{
                    title="支付失败";
                }
                ViewHelper.buildNoTitleTextDialog(HotelOrderDetailActivity.this,title).show();
            }
        });


        final String payStrig = model.payString;
        // The pay string is checked first. When the check fails, only errorMsg is shown and no
        // pay-type dialog opens.
        payMananger.checkOrderCanPayWithPayString(payStrig, new PayManager.OnCheckCanPayDoneListener() {
            @Override
            public void onCheckCanPayDone(boolean result, boolean isFlight, String errorMsg) {
                if (!result){
                    ViewHelper.buildNoTitleTextDialog(HotelOrderDetailActivity.this,errorMsg).show();
                }
                else{
                    // The isFlight flag from the check is passed on to the dialog that offers the
                    // pay types.
                    ViewHelper.showSelectPayTypeDialog(getFragmentManager(), isFlight, new ViewHelper.OnListItemClickedListener() {
                        @Override
                        public void onListItemClicked(int pos, String data) {
                            // Dialog positions map to pay calls: 0 is corporate pay with the pay
                            // string, 1 is UnionPay with the order's paySerialId, 2 is Alipay. Any
                            // other position does nothing.
                            if(pos==0){
                                payMananger.doCorpPay(payStrig);
                            }
                            if(pos==1){
                                //银联支付
                                payMananger.doUnionPay(model.paySerialId);
                            }
                            if(pos==2){
                                //支付宝支付
                                payMananger.doALiPay();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    @Nullable
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_order_detail_layout);
        // Binding must come before any field access below. setTag and initData both use bound
        // views.
        ButterKnife.bind(this);
        setUpToolbar();
        // Everything after this line assumes the "data" extra holds a HotelOrderModel. initData
        // reads its fields directly.
        orderModel = (HotelOrderModel) getIntent().getSerializableExtra("data");
        getSupportActionBar().setTitle("");
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.transparent));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        View place_holder_view = findViewById(R.id.place_holder_view);
        // On API 21 and above the status bar is made transparent and content is laid out behind
        // it. The placeholder stays INVISIBLE, which keeps its space under the status bar. On
        // older versions it is GONE and takes no space.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            place_holder_view.setVisibility(View.INVISIBLE);
        }else{
            place_holder_view.setVisibility(View.GONE);
        }

        // The pay button's tag must hold the order before it can be clicked, because payHotel
        // reads the model from there.
        mVPayBtn.setTag(orderModel);
        initData();

    }
    /**
     * Replaces the order only. The views are filled once by initData in onCreate, so a later call
     * here does not redraw the screen.
     */
    public void setData(HotelOrderModel modle) {
        orderModel = modle;
    }

    private void initData(){
        Typeface bTP = Typeface.createFromAsset(getAssets(), fontPath);//Typeface自定义字体类
        mTvOrderNumber.setText(String.format(getString(R.string.order_number),orderModel.orderID));
        mTvOrderNumber.setTypeface(bTP);
        mTvStatus.setText(String.format(getString(R.string.order_status),getOrderStatus(orderModel.status)));
        // With a space in arrivedAt, the text from the space onward is shown, so "day 18:00" gives
        // " 18:00" with its leading space. Without a space, space stays 0 and the whole string is
        // used.
        if(StringUtils.isEmpty(orderModel.arrivedAt)){
            mTvArriveTime.setText(null);
        }else{
            int space=0;
            if(orderModel.arrivedAt.contains(" ")){
                space = orderModel.arrivedAt.indexOf(" ");
            }
            mTvArriveTime.setText(String.format(getString(R.string.hotel_bed_width),orderModel.arrivedAt.substring(space,orderModel.arrivedAt.length())));
            mTvArriveTime.setTypeface(bTP);
        }
        String price = String.format(getString(R.string.price_text_string), orderModel.amount);
        // The price string is split at the full-width colon. The one character after it gets the
        // currency style, and everything after that gets the price style. If no colon is found,
        // index is -1 and the spans cover character 0, then 1 to the end.
        int index = price.indexOf("：");
        SpannableString spannableString = new SpannableString(price);
        spannableString.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.text_rmb_style_hotel), index + 1, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.text_price_style_hotel), index + 2, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvOrderAmount.setText(spannableString);
        mTvOrderAmount.setTypeface(bTP);

        mTvHotelName.setText(orderModel.hotelName);
        mTvHotelAddress.setText(orderModel.hotelAddress);
        //开始日期和退房日期
        DateTime dt = new DateTime(orderModel.comeDate);
        // English locales get a numeric check-in date, and other locales get the month and day
        // markers.
        if(CommonHelper.isEnlishLanuage(getApplicationContext())){
            mTvHotelTime.setText(dt.format("MM-DD"));//入住的日期
        }else{
            mTvHotelTime.setText(dt.format("MM月DD日"));//入住的日期
        }
        DateTime dt2 = new DateTime(orderModel.leaveDate);
        // Nights are counted as the days between check-in and check-out. Check-in on day 10 and
        // check-out on day 12 of the same month gives 2.
        int days = dt.numDaysFrom(dt2);
        if(CommonHelper.isEnlishLanuage(getApplicationContext())){
            mTvCheckDate.setText(dt.format("D/M/YYYY")+"-"+dt2.format("D/M/YYYY"));
        }else{
            mTvCheckDate.setText(dt.format("YYYY年MM月DD日")+"-"+dt2.format("YYYY年MM月DD日"));
        }
        mTvNights.setText(days+getString(R.string.night));
        // The creation time is taken from the first space onward, and its first six characters are
        // kept. A time of " 14:30:00" shows as " 14:30" after the date.
        if(orderModel.orderDate!=null){
            DateTime orderCreateDate = new DateTime(orderModel.orderDate);
            String time = orderModel.orderDate;
            String newTime = time.substring(time.indexOf(" "),time.length());
            if(CommonHelper.isEnlishLanuage(getApplicationContext())){
                mTvOrderCreateTime.setText(orderCreateDate.format("MM-DD")+newTime.substring(0,6));
            }else{
                mTvOrderCreateTime.setText(orderCreateDate.format("MM月DD日")+newTime.substring(0,6));
            }
        }
        //每天的均价为服务费后的价格除以住的天数除以间数
        Float singlePriceday = (orderModel.amount - orderModel.servicePrice)/days/orderModel.roomNumber;
        DecimalFormat format = new DecimalFormat("##0.0");
        String price2= format.format(singlePriceday);
        String avgPrice = "";
        // The average-price label is prefixed only for stays longer than one night. The span
        // branch below tests for that label to decide whether the prefix gets the gray style.
        if(days>1) {
            avgPrice = getString(R.string.user_price);
        }
        mTvRoomName.setText(orderModel.roomTypeName);
        mTvRoomNum.setText(orderModel.roomNumber+getString(R.string.hotel_count_room));
        String singlePriceText= avgPrice+"￥"+price2;
        // Index of the yuan sign in the text. The span after it styles the number, and the span
        // before it styles the prefix when one is present.
        int index2 = singlePriceText.indexOf("￥");
        SpannableString spannableString2 = new SpannableString(singlePriceText);
        if (singlePriceText.contains(getString(R.string.user_price))) {
            spannableString2.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.text_rmb_style_hotel), index2 , index2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString2.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.text_gary_16), 0, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString2.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.text_price_style_hotel), index2 + 1, singlePriceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString2.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.text_rmb_style_hotel), index2 , index2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString2.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.text_price_style_hotel), index2 + 1, singlePriceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvsinglePriceDay.setText(spannableString2);
        mTvsinglePriceDay.setTypeface(bTP);
        mTvContactText.setText(orderModel.contactName);
        mTvContactorMobile.setText(orderModel.contactMobile);
        addConsumer(orderModel.guests);

        // Pay and cancel visibility follow the model's flags. The later checks below can still
        // hide the cancel button.
        if(orderModel.canPay){
            mVPayBtn.setVisibility(View.VISIBLE);
        }else{
            mVPayBtn.setVisibility(View.GONE);
        }
        if(orderModel.canCancel){
            mVCancelBtn.setVisibility(View.VISIBLE);
        }else{
            mVCancelBtn.setVisibility(View.GONE);
        }
        // This check decides the cancel button's final state, since it runs after the plain
        // canCancel check. It also requires status 1, 3 or 6.
        if(orderModel.canCancel && (orderModel.status==1||orderModel.status==6||orderModel.status==3)){
            mVCancelBtn.setVisibility(View.VISIBLE);
        }else{
            mVCancelBtn.setVisibility(View.GONE);
        }
        // The service fee row and its spacer are only ever made visible here, never hidden, so the
        // layout's own visibility applies when the fee is zero.
        if(orderModel.servicePrice>0.0F){
            mLayoutServiceFee.setVisibility(View.VISIBLE);
            mViewnull.setVisibility(View.VISIBLE);
            mTvServiceFee.setText("￥"+orderModel.servicePrice);
            mTvServiceFee.setTypeface(bTP);
        }
        // Orders with orderType 1 never show the cancel button, whatever the earlier checks set.
        if(orderModel.orderType == 1){
            mVCancelBtn.setVisibility(View.GONE);
        }
        // The reason row appears only for a reasonCode that is non-null and not blank after
        // trimming.
        if(orderModel.reasonCode != null && !orderModel.reasonCode.trim().equals("") && !orderModel.reasonCode.equals("")){
            mLayoutReason.setVisibility(View.VISIBLE);
            mTvReasonPrice.setText(orderModel.reasonCode);
        }
    }

    @SuppressLint("InflateParams")
    private void addConsumer(ArrayList<HotelOrderGuest> data){
        // Existing rows are removed first, so calling this again rebuilds the list instead of
        // appending duplicates. An empty list leaves the container empty.
        mLayoutConsumerList.removeAllViews();
        int size = data.size();
        for(int i=0;i<size;i++){
            HotelOrderGuest guest = data.get(i);
            View v = getLayoutInflater().inflate(R.layout.hotel_consumer_orderitem,null,false);
            TextView tvName = (TextView) v.findViewById(R.id.name);
            TextView tvDept = (TextView) v.findViewById(R.id.dept);
            String deptText = "";
            View mVline = v.findViewById(R.id.line);
            tvName.setText(guest.userName);
            // The department line appears only for a non-empty cost center, formatted with the
            // hotel_bed_width string. Otherwise that view is hidden.
            if(guest.costCenter != null && !guest.costCenter.equals("")){
                deptText+= String.format(getString(R.string.hotel_bed_width),guest.costCenter);
                tvDept.setText(deptText);
            }else{
                tvDept.setVisibility(View.GONE);
            }
            // The last row hides its separator line, so a divider appears only between guests.
            if(i == size - 1){
                mVline.setVisibility(View.GONE);
            }
            mLayoutConsumerList.addView(v,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Maps status codes 1 to 11 to display strings. Any other code gives an empty string, so the
     * status line shows the format with an empty value.
     */
    private String getOrderStatus(int status){
        String str = "";
        switch (status) {
            case 1:
                str = getString(R.string.handle_ing);
                break;
            case 2:
                str = getString(R.string.already_cancel);
                break;
            case 3:
                str = getString(R.string.hotel_confirm);
                break;
            case 4:
                str = getString(R.string.consumer_in);
                break;
            case 5:
                str = getString(R.string.consumer_already_in);
                break;
            case 6:
                str = getString(R.string.temporary_storage);
                break;
            case 7:
                str = getString(R.string.already_pay);
                break;
            case 8:
                str = getString(R.string.refund_money_ing);
                break;
            case 9:
                str = getString(R.string.already_refund_money);
                break;
            case 10:
                str = getString(R.string.already_del);
                break;
            case 11:
                str = getString(R.string.refund_money_failed);
                break;
            default:
                str = "";
                break;
        }
        return  str;
    }

    private void cancelOrder(int id){
        // The progress dialog is shown before the request starts. Both callbacks dismiss it first.
        final ProgressDialog dialog = new ProgressDialog();
        dialog.setInfo(getString(R.string.cancel_order_progress));
        dialog.show(getFragmentManager(),"");
        CancelHotelOrderRequest request = new CancelHotelOrderRequest();
        request.orderId = orderModel.orderID;
        request.reasonId = id;
        HotelBussinessHelper.cancelHotelOrder(request, new ResponseCallback<CancelHotelOrderResponse>() {
            @Override
            public void onSuccess(CancelHotelOrderResponse response) {
                // On success the buttons are hidden and reloadListData ends the screen with result
                // 100. The status text is still updated on the view as it closes.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),R.string.cancel_order_success, Toast.LENGTH_SHORT).show();
                mVCancelBtn.setVisibility(View.GONE);
                mVPayBtn.setVisibility(View.GONE);
                reloadListData();
                mTvStatus.setText(getString(R.string.already_cancel));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                dialog.dismiss();
                // An empty server message is replaced by the generic cancel-failed string, so the
                // error dialog never opens blank.
                if(StringUtils.isEmpty(errorMsg)){
                    errorMsg = getString(R.string.cancel_order_failed);
                }
                showErrorDialog(errorMsg);
            }
        });
    }

    //修改订单列表状态
    private void reloadListData(){
        // Result code 100 tells the calling screen that this order changed. finish then closes
        // this screen.
        setResult(100);
        finish();
    }

    private void showErrorDialog(String error) {
        // Shows the given text in an error dialog attached to the activity's fragment manager.
        ErrorInfoDialog dialog = new ErrorInfoDialog();
        dialog.setErrorText(error);
        dialog.show(getFragmentManager(), "");
    }
}
