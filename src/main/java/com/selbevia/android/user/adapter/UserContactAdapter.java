/*
 * Shows contacts from a list it shares with its caller: setData keeps the given list itself and
 * getData returns it, so the caller updates rows by editing that list and notifying. Binding shows
 * the letter header only for contacts marked isTitle. It sends row taps to OnEditDoneListener and
 * wires the delete button to a ConfirmDialogFragment whose confirmation reports the contact's
 * index. Either listener may be unset, in which case its event is ignored.
 */
package com.selbevia.android.user.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.fragment.ConfirmDialogFragment;

import java.util.ArrayList;

/**
 * Contacts under letter headers (a header above each contact marked isTitle). A tap on a row
 * goes to the edit listener; the row's delete button asks for confirmation and then gives the
 * row's position to the delete listener.
 */
public class UserContactAdapter extends RecyclerView.Adapter<UserContactAdapter.ViewHolder> {
    private final Activity mActivity;
    /**
     * Replaced by reference in setData, not copied.
     */
    private ArrayList<ContactModel> mData = new ArrayList<ContactModel>();
    private OnEditDoneListener mOnEditDoneListener;
    private OnDeleteDoneListener mOnDeleteDoneListener;

    public interface OnEditDoneListener {
        void onEditDone(ContactModel model);
    }

    public interface OnDeleteDoneListener {
        void onDeleteDone(int position);
    }

    public UserContactAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setData(ArrayList<ContactModel> data) {
        mData = data;
    }

    public ArrayList<ContactModel> getData() {
        return mData;
    }

    public void setOnEditDoneListener(OnEditDoneListener listener) {
        mOnEditDoneListener = listener;
    }

    public void setOnDeleteDoneListener(OnDeleteDoneListener listener) {
        mOnDeleteDoneListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ContactModel model = mData.get(position);
        holder.mLetterTitle.setVisibility(model.isTitle ? View.VISIBLE : View.GONE);
        // The text is set even when the header is hidden, so a recycled row never keeps another
        // contact's letter.
        holder.mLetterTitle.setText(model.nameFirstLetter);
        holder.mName.setText(model.userName);
        holder.mMobile.setText(model.mobilephone);
        // Listeners are rebuilt on each bind, so a recycled row reports the contact now at its
        // position.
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
                        if (mOnDeleteDoneListener != null) {
                            // The index is looked up when the user confirms, not taken from the
                            // bound position, so it reflects the list at that moment. If the
                            // contact is no longer in mData, indexOf gives -1.
                            mOnDeleteDoneListener.onDeleteDone(mData.indexOf(model));
                        }
                    }
                });
                // Shown through the activity's fragment manager with an empty tag.
                dialog.show(mActivity.getFragmentManager(), "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mLetterTitle;
        View mContentLayout;
        TextView mName;
        TextView mMobile;
        View mDeleteBtn;

        ViewHolder(View itemView) {
            super(itemView);
            mLetterTitle = (TextView) itemView.findViewById(R.id.letter_title);
            mContentLayout = itemView.findViewById(R.id.content_layout);
            mName = (TextView) itemView.findViewById(R.id.name);
            mMobile = (TextView) itemView.findViewById(R.id.mobile);
            mDeleteBtn = itemView.findViewById(R.id.delete_btn);
        }
    }
}
