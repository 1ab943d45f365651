/*
 * Connects the hotel order detail screen's view fields to the views in its layout, and wires three
 * click handlers. bind looks up each id under source, casts the view to the field's declared type
 * and stores it on target. The description string passed with each lookup names the field, or the
 * field and method. ButterKnife puts that string in the error it raises when a required id is
 * missing. unbind later sets every field assigned in bind back to null, so bind must run after the
 * layout has been set.
 */
package com.selbevia.android.user.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selbevia.android.R;

public class HotelOrderDetailActivity$$ViewBinder<T extends HotelOrderDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required. A layout that lacks any of these ids stops binding with an
   * error instead of leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The cast target comes from the field's declared type, so mTvOrderNumber must name a TextView
    // in the layout.
    view = finder.findRequiredView(source, R.id.order_id, "field 'mTvOrderNumber'");
    target.mTvOrderNumber = finder.castView(view, R.id.order_id, "field 'mTvOrderNumber'");
    view = finder.findRequiredView(source, R.id.status, "field 'mTvStatus'");
    target.mTvStatus = finder.castView(view, R.id.status, "field 'mTvStatus'");
    view = finder.findRequiredView(source, R.id.order_amount, "field 'mTvOrderAmount'");
    target.mTvOrderAmount = finder.castView(view, R.id.order_amount, "field 'mTvOrderAmount'");
    view = finder.findRequiredView(source, R.id.hotel_name, "field 'mTvHotelName'");
    target.mTvHotelName = finder.castView(view, R.id.hotel_name, "field 'mTvHotelName'");
    view = finder.findRequiredView(source, R.id.hotel_time, "field 'mTvHotelTime'");
    target.mTvHotelTime = finder.castView(view, R.id.hotel_time, "field 'mTvHotelTime'");
    view = finder.findRequiredView(source, R.id.date, "field 'mTvCheckDate'");
    target.mTvCheckDate = finder.castView(view, R.id.date, "field 'mTvCheckDate'");
    view = finder.findRequiredView(source, R.id.nights, "field 'mTvNights'");
    target.mTvNights = finder.castView(view, R.id.nights, "field 'mTvNights'");
    view = finder.findRequiredView(source, R.id.room_name, "field 'mTvRoomName'");
    target.mTvRoomName = finder.castView(view, R.id.room_name, "field 'mTvRoomName'");
    view = finder.findRequiredView(source, R.id.room_number, "field 'mTvRoomNum'");
    target.mTvRoomNum = finder.castView(view, R.id.room_number, "field 'mTvRoomNum'");
    view = finder.findRequiredView(source, R.id.contactor, "field 'mTvContactText'");
    target.mTvContactText = finder.castView(view, R.id.contactor, "field 'mTvContactText'");
    view = finder.findRequiredView(source, R.id.contactor_mobile, "field 'mTvContactorMobile'");
    target.mTvContactorMobile = finder.castView(view, R.id.contactor_mobile, "field 'mTvContactorMobile'");
    view = finder.findRequiredView(source, R.id.service_fee_price, "field 'mTvServiceFee'");
    target.mTvServiceFee = finder.castView(view, R.id.service_fee_price, "field 'mTvServiceFee'");
    view = finder.findRequiredView(source, R.id.order_create_date, "field 'mTvOrderCreateTime'");
    target.mTvOrderCreateTime = finder.castView(view, R.id.order_create_date, "field 'mTvOrderCreateTime'");
    view = finder.findRequiredView(source, R.id.arrive_time, "field 'mTvArriveTime'");
    target.mTvArriveTime = finder.castView(view, R.id.arrive_time, "field 'mTvArriveTime'");
    view = finder.findRequiredView(source, R.id.single_price, "field 'mTvsinglePriceDay'");
    target.mTvsinglePriceDay = finder.castView(view, R.id.single_price, "field 'mTvsinglePriceDay'");
    view = finder.findRequiredView(source, R.id.hotel_address, "field 'mTvHotelAddress'");
    target.mTvHotelAddress = finder.castView(view, R.id.hotel_address, "field 'mTvHotelAddress'");
    view = finder.findRequiredView(source, R.id.reason_price, "field 'mTvReasonPrice'");
    target.mTvReasonPrice = finder.castView(view, R.id.reason_price, "field 'mTvReasonPrice'");
    // The hotel row is kept as a plain View, so it is assigned without castView. The same view
    // also gets a click listener, which opens the hotel detail page.
    view = finder.findRequiredView(source, R.id.hotel_layout, "field 'mVHotel' and method 'toDetailPage'");
    target.mVHotel = view;
    // DebouncingOnClickListener ignores further clicks that arrive before the first one has been
    // handled, so a quick double tap does not call toDetailPage twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toDetailPage();
      }
    });
    view = finder.findRequiredView(source, R.id.pay_btn, "field 'mVPayBtn' and method 'payHotel'");
    target.mVPayBtn = view;
    // Only this handler passes the clicked view on, because payHotel reads the order model from
    // the pay button's tag.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.payHotel(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'mVCancelBtn' and method 'cancelHotel'");
    target.mVCancelBtn = view;
    // cancelHotel takes no argument, so the clicked view is dropped here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelHotel();
      }
    });
    // The spacer view is stored uncast as a plain View. initData shows it together with the
    // service fee row.
    view = finder.findRequiredView(source, R.id.null_view, "field 'mViewnull'");
    target.mViewnull = view;
    view = finder.findRequiredView(source, R.id.consumer_list, "field 'mLayoutConsumerList'");
    target.mLayoutConsumerList = finder.castView(view, R.id.consumer_list, "field 'mLayoutConsumerList'");
    view = finder.findRequiredView(source, R.id.hotle_cost_layout, "field 'mLayoutCost'");
    target.mLayoutCost = finder.castView(view, R.id.hotle_cost_layout, "field 'mLayoutCost'");
    view = finder.findRequiredView(source, R.id.hotel_state_layout, "field 'mLayoutState'");
    target.mLayoutState = finder.castView(view, R.id.hotel_state_layout, "field 'mLayoutState'");
    view = finder.findRequiredView(source, R.id.hotel_user_info_layout, "field 'mLayoutUserInfo'");
    target.mLayoutUserInfo = finder.castView(view, R.id.hotel_user_info_layout, "field 'mLayoutUserInfo'");
    view = finder.findRequiredView(source, R.id.reason_layout, "field 'mLayoutReason'");
    target.mLayoutReason = finder.castView(view, R.id.reason_layout, "field 'mLayoutReason'");
    view = finder.findRequiredView(source, R.id.service_fee_layout, "field 'mLayoutServiceFee'");
    target.mLayoutServiceFee = finder.castView(view, R.id.service_fee_layout, "field 'mLayoutServiceFee'");
  }

  /**
   * Clears the same fields that bind assigned, so the target no longer holds the views. The click
   * listeners set on those views are not removed here.
   */
  @Override public void unbind(T target) {
    target.mTvOrderNumber = null;
    target.mTvStatus = null;
    target.mTvOrderAmount = null;
    target.mTvHotelName = null;
    target.mTvHotelTime = null;
    target.mTvCheckDate = null;
    target.mTvNights = null;
    target.mTvRoomName = null;
    target.mTvRoomNum = null;
    target.mTvContactText = null;
    target.mTvContactorMobile = null;
    target.mTvServiceFee = null;
    target.mTvOrderCreateTime = null;
    target.mTvArriveTime = null;
    target.mTvsinglePriceDay = null;
    target.mTvHotelAddress = null;
    target.mTvReasonPrice = null;
    target.mVHotel = null;
    target.mVPayBtn = null;
    target.mVCancelBtn = null;
    target.mViewnull = null;
    target.mLayoutConsumerList = null;
    target.mLayoutCost = null;
    target.mLayoutState = null;
    target.mLayoutUserInfo = null;
    target.mLayoutReason = null;
    target.mLayoutServiceFee = null;
  }
}
