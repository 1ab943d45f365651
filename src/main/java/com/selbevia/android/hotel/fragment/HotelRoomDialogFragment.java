/*
 * Shows one room with one of its price policies in a custom-styled dialog: photo, name, bed,
 * breakfast, broadband and a room description. When the room has exactly one price policy it also
 * shows the price, a booking button and a guarantee line. The host supplies the room through
 * setData, the condition and policy through setCondition, and the hotel id through setIdTC before
 * the dialog is built. For a guaranteed policy on a pay-at-hotel search it starts a
 * guarantee-policy request, and the callback later fills the guarantee rule text. The booking
 * button reports the room and policy to OnConfirmedListener only when the policy is bookable.
 */
package com.selbevia.android.hotel.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.hotel.GetGuaranteePolicyRequest;
import com.selbevia.android.business.hotel.GetGuaranteePolicyResponse;
import com.selbevia.android.business.hotel.HotelRoomModel;
import com.selbevia.android.business.hotel.HotelsRoomPricePolicie;
import com.selbevia.android.helper.HotelHelper;
import com.selbevia.android.hotel.helper.HotelBussinessHelper;
import com.selbevia.android.hotel.model.HotelConditionModel;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.PaperButton;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.picasso.Picasso;

public class HotelRoomDialogFragment extends DialogFragment {

    public static final String TAG = "HotelRoomDialogFragment";

    HotelRoomModel model;
    String text;
    HotelConditionModel condition;
    HotelsRoomPricePolicie pricePolicie;
    OnConfirmedListener mOnConfirmedListener;
    /**
     * Sent as the hotel id in the guarantee-policy request.
     */
    int idTC;
    String versionName;
    /**
     * Kept as a field because the asynchronous guarantee-policy callback writes to it after
     * onCreateDialog returns.
     */
    TextView guaranteeRule;

    public void setText(String text) {
        this.text = text;
    }

    public void setIdTC(int idTC) {
        this.idTC = idTC;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setOnConfirmedListener(OnConfirmedListener onConfirmedListener) {
        mOnConfirmedListener = onConfirmedListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.hotel_room_dialog_item, null);

        TextView name = (TextView) view.findViewById(R.id.room_name);
        TextView bedType = (TextView) view.findViewById(R.id.bed_type);
        TextView breakfast = (TextView) view.findViewById(R.id.breakfast);
        TextView wifi = (TextView) view.findViewById(R.id.wifi);
        TextView infoText = (TextView) view.findViewById(R.id.room_desc);

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView price = (TextView) view.findViewById(R.id.price);
        TextView guarantee = (TextView) view.findViewById(R.id.guarantee);
        PaperButton paperButton = (PaperButton) view.findViewById(R.id.pay_btn);
        guaranteeRule = (TextView) view.findViewById(R.id.guarantee_rule);

        Picasso.with(getActivity())
                .load(model.imageUrl)
                .placeholder(R.drawable.place_holder)
                .error(R.drawable.place_holder)
                .into(imageView);

        String roomText = model.roomName;
        String policyText = pricePolicie.policyName;
        if (StringUtils.isEmpty(policyText)) {
            name.setText(roomText);
        } else {
            // The policy name is added only when the room has exactly one policy; with several,
            // the room name shows alone.
            if (model.pricePolicies.size() == 1) {
                StringBuilder sb = new StringBuilder();
                sb.append(roomText);
                sb.append(" ");
                sb.append(policyText);
                SpannableString ss = new SpannableString(sb.toString());
                // Spans start after the space: for "Deluxe" and "Flex" the text "Deluxe Flex" gets
                // blue 12dp styling on indexes 7 to 11, covering only the policy name.
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), roomText.length() + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(12, true), roomText.length() + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                name.setText(ss);
            } else {
                name.setText(roomText);
            }
        }

        paperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A nonzero isCanBook means the policy is not bookable; the button is then grey
                // and a tap does nothing.
                if (pricePolicie.isCanBook == 0 && mOnConfirmedListener != null) {
                    mOnConfirmedListener.onConfirmed(model, pricePolicie);
                }
            }
        });

        // Uses the first price entry, so priceInfo must hold at least one element.
        price.setText("￥" + pricePolicie.priceInfo.get(0).salePrice);
        bedType.setText(getString(R.string.hotel_room_bedtype) + model.bed);
        if (pricePolicie.isCanBook != 0) {
            paperButton.setColor(getResources().getColor(R.color.gray_9));
        }
        breakfast.setText(getString(R.string.hotel_breakfast) + pricePolicie.breakfast);
        wifi.setText(getString(R.string.hotel_broadband) + model.broadbandDesc);
        infoText.setText(getRoomDetail(model));

        // With several policies the price and button are hidden, and the guarantee view keeps its
        // layout text.
        if (model.pricePolicies.size() == 1) {
            String advanceDay = "";
            if (pricePolicie.advDays != 0) {
                advanceDay = String.format(getString(R.string.hotel_policy_dys), pricePolicie.advDays);
            }
            String guaranteeText = "";
            // The guarantee word and red icon appear only for guaranteeType 1 when the search is
            // not prepaid; guaranteeType 2 sets the prepay label instead.
            if (!condition.isPrePay && pricePolicie.guaranteeType == 1) {
                guaranteeText = getString(R.string.guarantee) + " ";
                Drawable drawable = getResources().getDrawable(R.drawable.ic_error_red);
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds are
                // set to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                guarantee.setCompoundDrawables(drawable, null, null, null);

                // guaranteeRule is assigned earlier in this method, so the callback has a view to
                // fill.
                getGuaranteePolicy();
            }
            if (pricePolicie.guaranteeType == 2) {
                guaranteeText = getString(R.string.prepay);
            }

            String continueText = "";
            if (pricePolicie.continuousType != 0) {
                int day = pricePolicie.continuousDays;
                continueText = " " + String.format(getString(R.string.hotel_continuous_days), day);
            }

            String freeDaysText = "";
            if (pricePolicie.continuousFreeDays != 0) {
                int day = pricePolicie.continuousFreeDays;
                // Only a positive count adds text; a count of 1 gives a comma, the send word, 1
                // and the night word.
                if (day > 0) {
                    freeDaysText = "," + getString(R.string.hotel_send) + day + getString(R.string.night);
                }
            }
            // The parts are joined in this order; guaranteeType 1 with advDays 0, no continuous
            // stay and no free nights gives just the guarantee word and a space.
            guarantee.setText(guaranteeText + advanceDay + continueText + freeDaysText);
        } else {
            paperButton.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
        }

        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogStyle);
        dialog.setContentView(view);
        return dialog;
    }

    public void setData(HotelRoomModel room) {
        this.model = room;
    }

    public void setCondition(HotelConditionModel condition, HotelsRoomPricePolicie pricePolicie) {
        this.condition = condition;
        this.pricePolicie = pricePolicie;
    }

    private String getRoomDetail(HotelRoomModel information) {
        String detailInformation = "";
        // A null room gives an empty string; otherwise the separating spaces and line break stay
        // even when every field is empty.
        if (information != null) {
            StringBuilder stringBuilder = new StringBuilder();

            if (!StringUtils.isEmpty(information.bedWidth)) {
                // The two resources are joined before formatting, so the bed width fills whichever
                // placeholder the combined string holds.
                String bedWidth = String.format(getString(R.string.hotel_room_bed_width) + getResources().getString(R.string.hotel_bed_width), information.bedWidth);
                stringBuilder.append(bedWidth);
                stringBuilder.append(" ");
            }

            if (!StringUtils.isEmpty(information.addBedDesc)) {
                stringBuilder.append(getString(R.string.hotel_room_add_bed)).append(information.addBedDesc);
            }

            stringBuilder.append(" ");
            String smoke = HotelHelper.getSmokingStr(getActivity().getApplicationContext(), information.noSmoking);
            stringBuilder.append(smoke);

            // The first line holds bed width, extra bed and smoking; the second holds area and
            // floor.
            stringBuilder.append(" \n");
            if (!StringUtils.isEmpty(information.area)) {
                String roomSize = String.format(getResources().getString(R.string.hotel_room_size), information.area);
                stringBuilder.append(roomSize);
            }

            stringBuilder.append(" ");
            if (!StringUtils.isEmpty(information.floor)) {
                stringBuilder.append(getString(R.string.hotel_building_floor)).append(information.floor);
            }

            detailInformation = stringBuilder.toString();
        }
        return detailInformation;
    }

    private void getGuaranteePolicy() {
        GetGuaranteePolicyRequest request = new GetGuaranteePolicyRequest();
        // Both dates use the same pattern string, and the request also carries idTC, the room type
        // and the policy's OTAPolicyID.
        request.checkInDate = condition.checkInDate.format("YYYY-MM-DD");
        request.checkOutDate = condition.checkOutDate.format("YYYY-MM-DD");
        request.hotelId = idTC;
        request.roomTypeId = model.roomTypeId;
        request.pricePolicyId = pricePolicie.OTAPolicyID;
        HotelBussinessHelper.getGuaranteePolicy(request, new ResponseCallback<GetGuaranteePolicyResponse>() {
            @Override
            public void onSuccess(GetGuaranteePolicyResponse response) {
                // Strings come from the view's own context, so this callback never calls
                // getActivity.
                guaranteeRule.setText(guaranteeRule.getContext().getString(R.string.hotel_room_guarantee_rules) + HotelHelper.getGuaranteePolicyDesc(guaranteeRule.getContext(), response));
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                // On failure a fixed message replaces the rule text; the status code and message
                // are not shown.
                guaranteeRule.setText(guaranteeRule.getContext().getString(R.string.hotel_room_guarantee_rules_failed));
            }
        });
    }

    public interface OnConfirmedListener {
        void onConfirmed(HotelRoomModel room, HotelsRoomPricePolicie policie);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed dialog to LeakCanary, which reports it if it stays reachable after
        // garbage collection.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
