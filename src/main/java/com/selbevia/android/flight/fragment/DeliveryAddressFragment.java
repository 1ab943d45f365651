/*
 * Lets the user choose how flight tickets are delivered and to where. setRegular must hand over
 * the delivery types before the view is built; onCreateView makes one radio button per type,
 * checks the first and shows its list. A type's isRegular and isSelfTake flags choose its kind:
 * company addresses and pick-up points come from that same response, while mailing addresses load
 * from the member service and are kept in mCommonAddresses for later switches. Every pick passes
 * through select, which adds the current type's price, id, name and flags. The add-address form
 * casts the host to FlightFillOrderActivity and switches its action bar between modes 2 and 1.
 */
package com.selbevia.android.flight.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.account.GetMemberDeliverRequest;
import com.selbevia.android.business.account.GetMemberDeliverResponse;
import com.selbevia.android.business.flight.CommonDeliveryAddressModel;
import com.selbevia.android.business.flight.CorpAddressModel;
import com.selbevia.android.business.flight.DeliveryModel;
import com.selbevia.android.business.flight.GetDeliveryTypesResponse;
import com.selbevia.android.business.flight.ZQAddressModel;
import com.selbevia.android.flight.activity.FlightFillOrderActivity;
import com.selbevia.android.flight.adapter.CommonDeliveryAddressAdapter;
import com.selbevia.android.flight.adapter.DeliveryAddressAdapter;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.fragment.UserInfoAddAddressFragment;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Ticket delivery picker of the flight order form. The user picks one of the delivery types handed
 * over with setRegular, then an address of that type's kind: a company address, a pick-up point,
 * or one of the member's saved mailing addresses (which can be deleted by swiping, or added with
 * the button). The choice goes to OnAddressSelectedListener.
 */
public class DeliveryAddressFragment extends Fragment implements View.OnClickListener {
    /**
     * Tag under which the add-address form is added and later found again to be removed.
     */
    private static final String ADD_ADDRESS_TAG = "DeliveryAddAddressFragment";
    private GetDeliveryTypesResponse mDeliveryResponse;
    private OnAddressSelectedListener mOnAddressSelectedListener;
    /**
     * The type now shown; select reads its fields, and the load callbacks check it so a late
     * response does not draw over another type's list.
     */
    private DeliveryModel mDeliveryType;
    /**
     * Null until the first load succeeds; after that, switching back to a mailing type shows this
     * list without a new request.
     */
    private ArrayList<CommonDeliveryAddressModel> mCommonAddresses;
    private RecyclerView mAddressList;
    private TextView mEmptyView;
    private FloatingActionButton mAddButton;
    /**
     * True while the add-address form is open; onBackPressed reads it.
     */
    private boolean mAddAddressShown;

    public interface OnAddressSelectedListener {
        void onAddressSelected(double price, DeliveryModel deliveryTypeModel, int deliveryWay, String name,
                               boolean isRegular, boolean isSelfTake, CorpAddressModel addressModel,
                               CommonDeliveryAddressModel commonAddress, ZQAddressModel zqaddressModel);
    }

    public void setRegular(GetDeliveryTypesResponse deliveryResponse) {
        mDeliveryResponse = deliveryResponse;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        mOnAddressSelectedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delivery_address_fragment, container, false);
        mAddressList = (RecyclerView) view.findViewById(R.id.delivery_address_list);
        mAddressList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmptyView = (TextView) view.findViewById(R.id.delivery_address_empty);
        mAddButton = (FloatingActionButton) view.findViewById(R.id.delivery_address_add);
        mAddButton.setOnClickListener(this);
        RadioGroup typeGroup = (RadioGroup) view.findViewById(R.id.delivery_type_group);
        // With no response or no types only a message shows, no button is checked and
        // mDeliveryType stays null.
        ArrayList<DeliveryModel> types = mDeliveryResponse != null ? mDeliveryResponse.deliveryTypes : null;
        if (types == null || types.isEmpty()) {
            showEmptyText(getString(R.string.delivery_type_empty));
            return view;
        }
        // Prices keep at most two decimals and drop trailing zeros: 15.0 shows as 15, 12.5 as
        // 12.5, 9.999 as 10; a price of 0 or less shows the name alone.
        DecimalFormat priceFormat = new DecimalFormat("0.##");
        for (DeliveryModel type : types) {
            RadioButton button = (RadioButton) inflater.inflate(R.layout.delivery_type_item, typeGroup, false);
            button.setText(type.price > 0
                    ? type.name + "  " + getString(R.string.rmb) + priceFormat.format(type.price) : type.name);
            // The tag carries the type so onClick can tell which button was tapped.
            button.setTag(type);
            button.setOnClickListener(this);
            typeGroup.addView(button);
        }
        ((RadioButton) typeGroup.getChildAt(0)).setChecked(true);
        showType(types.get(0));
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every other click comes from a type button, whose tag holds its type.
        if (v.getId() == R.id.delivery_address_add) {
            showAddAddress();
        } else {
            showType((DeliveryModel) v.getTag());
        }
    }

    /**
     * Closes the add-address form if it is open and returns false; otherwise returns true, so
     * the host removes this fragment.
     */
    public boolean onBackPressed() {
        if (mAddAddressShown) {
            hideAddAddress();
            return false;
        }
        return true;
    }

    private void showType(DeliveryModel type) {
        mDeliveryType = type;
        // A type that is neither regular nor self-take is a mailing type, the only kind where new
        // addresses can be added.
        boolean isMail = !type.isRegular && !type.isSelfTake;
        mAddButton.setVisibility(isMail ? View.VISIBLE : View.GONE);
        if (type.isRegular) {
            // A missing company list shows as empty, with the empty text, instead of failing.
            ArrayList<CorpAddressModel> corpAddresses = mDeliveryResponse.corpAddresses != null
                    ? mDeliveryResponse.corpAddresses : new ArrayList<CorpAddressModel>();
            DeliveryAddressAdapter adapter = new DeliveryAddressAdapter(getActivity(), corpAddresses);
            adapter.setOnEditDoneListener(new DeliveryAddressAdapter.OnEditDoneListener() {
                @Override
                public void onEditDone(CorpAddressModel model) {
                    select(model, null, null);
                }
            });
            showList(adapter, getString(R.string.delivery_corp_address_empty));
        } else if (type.isSelfTake) {
            ArrayList<ZQAddressModel> pickUpAddresses = mDeliveryResponse.selfTakeAddresses != null
                    ? mDeliveryResponse.selfTakeAddresses : new ArrayList<ZQAddressModel>();
            showList(new PickUpAdapter(pickUpAddresses), getString(R.string.delivery_pick_up_empty));
        } else if (mCommonAddresses == null) {
            loadCommonAddresses();
        } else {
            showCommonAddresses();
        }
    }

    private void loadCommonAddresses() {
        // The previous type's rows are cleared so they are not left showing while the request
        // runs.
        mAddressList.setAdapter(null);
        showEmptyText(getString(R.string.delivery_address_loading));
        UserBusinessHelper.getMemberDeliverList(new GetMemberDeliverRequest(), new ResponseCallback<GetMemberDeliverResponse>() {
            @Override
            public void onSuccess(GetMemberDeliverResponse response) {
                // Cached even if another type is shown by now, so switching back later needs no
                // request.
                mCommonAddresses = response.deliverys != null
                        ? response.deliverys : new ArrayList<CommonDeliveryAddressModel>();
                // Draws only while the fragment is attached and a mailing type is still shown;
                // otherwise the late answer would replace another type's list.
                if (isAdded() && !mDeliveryType.isRegular && !mDeliveryType.isSelfTake) {
                    showCommonAddresses();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (isAdded() && !mDeliveryType.isRegular && !mDeliveryType.isSelfTake) {
                    // Falls back to user_get_fail when the server sends no message.
                    showEmptyText(StringUtils.isEmpty(errorMsg) ? getString(R.string.user_get_fail) : errorMsg);
                }
            }
        });
    }

    private void showCommonAddresses() {
        CommonDeliveryAddressAdapter adapter = new CommonDeliveryAddressAdapter(getActivity(), getActivity(), this);
        adapter.addAll(mCommonAddresses);
        adapter.setOnEditDoneListener(new CommonDeliveryAddressAdapter.OnEditDoneListener() {
            @Override
            public void onEditDone(CommonDeliveryAddressModel model) {
                // A saved address goes out as commonAddress, with the company and pick-up
                // addresses null.
                select(null, model, null);
            }
        });
        showList(adapter, getString(R.string.tip_address_empty));
    }

    private void showList(final RecyclerView.Adapter<?> adapter, final String emptyText) {
        // The empty text follows the count now and again each time the adapter reports a full
        // change through onChanged.
        mAddressList.setAdapter(adapter);
        showEmptyText(adapter.getItemCount() == 0 ? emptyText : null);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showEmptyText(adapter.getItemCount() == 0 ? emptyText : null);
            }
        });
    }

    private void showEmptyText(String text) {
        mEmptyView.setText(text);
        // Null hides the message; any text shows it.
        mEmptyView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private void select(CorpAddressModel corpAddress, CommonDeliveryAddressModel commonAddress, ZQAddressModel pickUpAddress) {
        // With no listener set the pick goes nowhere; each caller fills one address argument and
        // leaves the other two null.
        if (mOnAddressSelectedListener != null) {
            mOnAddressSelectedListener.onAddressSelected(mDeliveryType.price, mDeliveryType, mDeliveryType.id,
                    mDeliveryType.name, mDeliveryType.isRegular, mDeliveryType.isSelfTake,
                    corpAddress, commonAddress, pickUpAddress);
        }
    }

    /**
     * Opens UserInfoAddAddressFragment over the list; once it saves, the saved addresses reload.
     */
    private void showAddAddress() {
        UserInfoAddAddressFragment fragment = new UserInfoAddAddressFragment();
        // The reveal starts at the add button's centre in its parent's coordinates: x 600 with
        // width 112 gives 656.
        fragment.setRevealCenter((int) mAddButton.getX() + mAddButton.getWidth() / 2,
                (int) mAddButton.getY() + mAddButton.getHeight() / 2);
        fragment.setOnEditFinishedListener(new UserInfoAddAddressFragment.OnEditFinishedListener() {
            @Override
            public void setOnEditFinished(boolean isAddNew) {
                // After a save the form closes and the saved addresses are fetched again, so the
                // new one shows up.
                hideAddAddress();
                loadCommonAddresses();
            }
        });
        getFragmentManager().beginTransaction()
                .add(R.id.delivery_add_address_container, fragment, ADD_ADDRESS_TAG)
                .commitAllowingStateLoss();
        mAddAddressShown = true;
        // While the form is open the add button is hidden and the host's action bar is in mode 2;
        // hideAddAddress sets the button visible and mode 1.
        mAddButton.setVisibility(View.GONE);
        ((FlightFillOrderActivity) getActivity()).actionBar(2);
    }

    private void hideAddAddress() {
        Fragment fragment = getFragmentManager().findFragmentByTag(ADD_ADDRESS_TAG);
        // If the form is not found, only the flag, button and action bar are reset.
        if (fragment != null) {
            ((UserInfoAddAddressFragment) fragment).remove();
        }
        mAddAddressShown = false;
        mAddButton.setVisibility(View.VISIBLE);
        ((FlightFillOrderActivity) getActivity()).actionBar(1);
    }

    /**
     * Pick-up points: address and phone; a tap selects the point.
     */
    private class PickUpAdapter extends RecyclerView.Adapter<PickUpAdapter.ViewHolder> {
        private final ArrayList<ZQAddressModel> mData;

        PickUpAdapter(ArrayList<ZQAddressModel> data) {
            mData = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.delivery_pick_up_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ZQAddressModel model = mData.get(position);
            // The display address is built once and stored on the model, so later binds reuse it.
            if (StringUtils.isEmpty(model.addressString)) {
                model.addressString = StringUtils.getDeliveryAddress(getActivity(), model);
            }
            holder.mAddress.setText(model.addressString);
            holder.mPhone.setText(model.Phone);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(null, null, model);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mAddress;
            TextView mPhone;

            ViewHolder(View itemView) {
                super(itemView);
                mAddress = (TextView) itemView.findViewById(R.id.pick_up_address);
                mPhone = (TextView) itemView.findViewById(R.id.pick_up_phone);
            }
        }
    }
}
