/*
 * Binds addresses from the list passed to the constructor and reads it in place, so the activity's
 * changes show after a notify. Row taps go to OnEditDoneListener when one is set. The delete
 * button opens a ConfirmDialogFragment; on confirmation, deleteAddress shows a progress dialog and
 * sends a DeleteDeliverRequest with the address id through UserBusinessHelper.deleteDeliver. On
 * success the activity shows its loading fragment and fetches the list again instead of the row
 * being removed locally. mContext inflates rows; mActivity supplies strings, the fragment manager
 * and the reload calls.
 */
package com.selbevia.android.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.account.DeleteDeliverRequest;
import com.selbevia.android.business.account.DeleteDeliverResponse;
import com.selbevia.android.business.flight.CommonDeliveryAddressModel;
import com.selbevia.android.fragment.ConfirmDialogFragment;
import com.selbevia.android.fragment.ProgressPopDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.activity.UserDeliveryAddressActivity;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * Delivery addresses under letter headers (a header above each address marked isTitle): receiver
 * and phone, then the full address. A tap on a row goes to the edit listener. The row's delete
 * button asks for confirmation, deletes the address on the server and has the activity reload
 * the list, which regroups the headers.
 */
public class UserDeliveryAddressAdapter extends RecyclerView.Adapter<UserDeliveryAddressAdapter.ViewHolder> {
    private final Context mContext;
    private final UserDeliveryAddressActivity mActivity;
    /**
     * The caller's list itself, not a copy.
     */
    private final ArrayList<CommonDeliveryAddressModel> mData;
    private OnEditDoneListener mOnEditDoneListener;

    public interface OnEditDoneListener {
        void onEditDone(CommonDeliveryAddressModel person);
    }

    public UserDeliveryAddressAdapter(Context context, UserDeliveryAddressActivity activity,
                                      ArrayList<CommonDeliveryAddressModel> data) {
        mContext = context;
        mActivity = activity;
        mData = data;
    }

    public void setOnEditDoneListener(OnEditDoneListener listener) {
        mOnEditDoneListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_delivery_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CommonDeliveryAddressModel model = mData.get(position);
        holder.mLetterTitle.setVisibility(model.isTitle ? View.VISIBLE : View.GONE);
        holder.mLetterTitle.setText(model.nameFirstLetter);
        // Receiver and mobile are separated by a space. Only the mobile goes through
        // formatEmptyString.
        holder.mReceiver.setText(model.receiver + " " + StringUtils.formatEmptyString(model.mobile));
        // Province, city, canton and street address are joined in that order with no separator.
        holder.mAddress.setText(StringUtils.formatEmptyString(model.provinceName)
                + StringUtils.formatEmptyString(model.cityName)
                + StringUtils.formatEmptyString(model.cantonName)
                + StringUtils.formatEmptyString(model.address));
        // Listeners are rebuilt on each bind, so a recycled row acts on the address it now shows.
        holder.mContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEditDoneListener != null) {
                    mOnEditDoneListener.onEditDone(model);
                }
            }
        });
        holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                dialog.setText(mActivity.getString(R.string.del_sure));
                dialog.setListener(new ConfirmDialogFragment.OnConfirmedListener() {
                    @Override
                    public void onConfirmed() {
                        // Deletes the model captured by this binding, which is the address the row
                        // showed when its button was set up.
                        deleteAddress(model);
                    }
                });
                dialog.show(mActivity.getFragmentManager(), "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private void deleteAddress(CommonDeliveryAddressModel model) {
        // Shown before the request is sent and dismissed in both callbacks.
        final ProgressPopDialog dialog = new ProgressPopDialog();
        dialog.setMessage(mActivity.getString(R.string.send_delete));
        dialog.show(mActivity.getFragmentManager(), "");
        DeleteDeliverRequest request = new DeleteDeliverRequest();
        // Only the address id is sent to identify what to delete.
        request.AddID = model.addId;
        UserBusinessHelper.deleteDeliver(request, new ResponseCallback<DeleteDeliverResponse>() {
            @Override
            public void onSuccess(DeleteDeliverResponse response) {
                // dismissAllowingStateLoss does not throw if the activity has already saved its
                // state when the reply arrives.
                dialog.dismissAllowingStateLoss();
                ViewHelper.showToast(mActivity.getWindow().getDecorView(), R.string.delete_success);
                // mData is not edited here. The activity reloads the whole list through getData.
                mActivity.showLoadingFragment();
                mActivity.getData();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dialog.dismissAllowingStateLoss();
                // Shows the server's errorMsg when it is not empty, otherwise the generic
                // delete-failed text.
                ViewHelper.showToast(mActivity.getWindow().getDecorView(),
                        StringUtils.isEmpty(errorMsg) ? mActivity.getString(R.string.delete_failed) : errorMsg);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mLetterTitle;
        View mContentLayout;
        TextView mReceiver;
        TextView mAddress;
        View mDeleteBtn;

        ViewHolder(View itemView) {
            super(itemView);
            mLetterTitle = (TextView) itemView.findViewById(R.id.letter_title);
            mContentLayout = itemView.findViewById(R.id.content_layout);
            mReceiver = (TextView) itemView.findViewById(R.id.receiver);
            mAddress = (TextView) itemView.findViewById(R.id.address);
            mDeleteBtn = itemView.findViewById(R.id.delete_btn);
        }
    }
}
