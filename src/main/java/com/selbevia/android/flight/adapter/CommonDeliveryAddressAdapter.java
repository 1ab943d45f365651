/*
 * Lists the user's saved delivery addresses in a RecyclerView. Each row can be swiped open to show
 * a delete button, and tapping the address passes its model to an OnEditDoneListener. A delete
 * asks for confirmation, shows a progress dialog and sends a DeleteDeliverRequest through
 * UserBusinessHelper. On success it removes the model from the same list and redraws every row.
 * The list is shared by reference: addAll and getData pass it across without copying.
 */
package com.selbevia.android.flight.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.selbevia.android.R;
import com.selbevia.android.business.account.DeleteDeliverRequest;
import com.selbevia.android.business.account.DeleteDeliverResponse;
import com.selbevia.android.business.flight.CommonDeliveryAddressModel;
import com.selbevia.android.flight.fragment.DeliveryAddressFragment;
import com.selbevia.android.fragment.ConfirmDialogFragment;
import com.selbevia.android.fragment.ProgressPopDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.viewAnimator.Techniques;
import com.selbevia.android.widget.viewAnimator.YoYo;

import java.util.ArrayList;

public class CommonDeliveryAddressAdapter extends RecyclerView.Adapter<CommonDeliveryAddressAdapter.ViewHolder> {
  ArrayList<CommonDeliveryAddressModel> data;
  int padding;
  Context context;
  OnEditDoneListener onEditDoneListener;
  Activity activity;
  DeliveryAddressFragment fragment;
  SwipeLayout swipe;

  /**
   * Leaves data null, so addAll must supply a list before the RecyclerView asks for getItemCount,
   * which calls data.size().
   */
  public CommonDeliveryAddressAdapter(Context context, Activity activity, DeliveryAddressFragment fragment){
    this.context = context;
    this.activity = activity;
    this.fragment = fragment;
    padding = context.getResources().getDimensionPixelSize(R.dimen.default_margin);
  }

  public CommonDeliveryAddressAdapter(Context context, Activity activity, ArrayList<CommonDeliveryAddressModel> data) {
    this.context = context;
    this.activity = activity;
    this.data = data;
    padding = context.getResources().getDimensionPixelSize(R.dimen.default_margin);
  }

  /**
   * Replaces the list reference rather than appending, and does not notify the adapter, so the
   * caller must trigger a refresh for rows to change.
   */
  public void addAll(ArrayList<CommonDeliveryAddressModel> date){
    data = date;
  }

  public ArrayList<CommonDeliveryAddressModel> getData(){
    return data;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View convertView = LayoutInflater.from(context).inflate(R.layout.delivery_address_item, null);
    ViewHolder holder = new ViewHolder(convertView);
    // Keeps only the most recently created row's SwipeLayout; each new holder overwrites it.
    swipe = holder.swipeLayout;
    holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {

      @Override
      public void onOpen(SwipeLayout layout) {
        // When a row is swiped fully open, its trash icon plays a 500 ms Tada animation after a
        // 100 ms delay.
        YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.trash));
      }

      @Override
      public void onClose(SwipeLayout layout) {
        super.onClose(layout);
      }
    });
    holder.deleteBtn = convertView.findViewById(R.id.delete_btn);
    convertView.setTag(holder);
    return holder;
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {

    // Only the first row shows the tips view. Other rows set it to GONE, which also resets a
    // recycled view that was once row 0.
    if (position == 0) {
      holder.tips.setVisibility(View.VISIBLE);
    } else {
      holder.tips.setVisibility(View.GONE);
    }
    final CommonDeliveryAddressModel model = data.get(position);
    // The position is stored on the button and read back at click time, so the click uses the
    // position from this holder's latest bind.
    holder.deleteBtn.setTag(position);
    holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final int position = (int) v.getTag();
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setText(activity.getString(R.string.del_sure));
        dialog.setListener(new ConfirmDialogFragment.OnConfirmedListener() {
          @Override
          public void onConfirmed() {
            // Deletion starts only after the user confirms. The swipe closes at once, without
            // waiting for the server reply.
            deleteMemberDelivery(position);
            holder.swipeLayout.close();
          }
        });
        dialog.show(activity.getFragmentManager(), "");
      }
    });
    // The formatted address is built once and cached on the model, so later binds of the same
    // entry reuse it.
    if (StringUtils.isEmpty(model.addressString)) {
      model.addressString = StringUtils.getDeliveryAddress(context, model);
    }
    // A null mobile becomes an empty string, so a receiver with no mobile shows as the name
    // followed by one space.
    holder.text.setText(model.receiver + " " + (model.mobile != null ? model.mobile : ""));
    holder.text1.setText(model.addressString);
    holder.addressLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onEditDoneListener != null) {
          onEditDoneListener.onEditDone(model);
        }
      }
    });

  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  public void setOnEditDoneListener(OnEditDoneListener onEditDone){
    this.onEditDoneListener = onEditDone;
  }

  public interface OnEditDoneListener{
    void onEditDone(CommonDeliveryAddressModel model);
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    TextView text;
    TextView text1;
    View addressLayout;
    View tips;
    View deleteBtn;
    SwipeLayout swipeLayout;
    public ViewHolder(View itemView) {
      super(itemView);
      this.text = (TextView)itemView.findViewById(R.id.text);
      this.text1 = (TextView)itemView.findViewById(R.id.text1);
      this.swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
      this.addressLayout = itemView.findViewById(R.id.address1_nodata_layout);
      this.tips = itemView.findViewById(R.id.tips);
    }
  }

  /**
   * The model is fetched by position before the request and later removed by identity. The entry
   * removed on success is therefore the one that was confirmed, even if positions shift while the
   * request is pending.
   */
  private void deleteMemberDelivery(final int position) {
    final CommonDeliveryAddressModel model = data.get(position);
    final ProgressPopDialog dialog = new ProgressPopDialog();
    dialog.setMessage(activity.getString(R.string.send_delete));
    dialog.show(activity.getFragmentManager(), "");
    DeleteDeliverRequest request = new DeleteDeliverRequest();
    request.AddID = model.addId;
    UserBusinessHelper.deleteDeliver(request, new ResponseCallback<DeleteDeliverResponse>() {
      @Override
      public void onSuccess(DeleteDeliverResponse response) {
        dialog.dismiss();
        // notifyDataSetChanged rebinds every row, which also refreshes the position tags on the
        // delete buttons.
        data.remove(model);
        notifyDataSetChanged();
        ViewHelper.showToast(activity.getWindow().getDecorView(), R.string.delete_success);
      }

      @Override
      public void onFailure(int errorType, String errorMsg) {
        dialog.dismiss();
        // Falls back to the generic delete-failed string when the server message is empty. The
        // progress dialog is dismissed on both the success and failure paths.
        String msg = StringUtils.isEmpty(errorMsg) ? activity.getString(R.string.delete_failed) : errorMsg;
        ViewHelper.showToast(activity.getWindow().getDecorView(), msg);
      }
    });
  }
}
