/*
 * Fills one row per ContactModel with its userName and mobilephone, reusing convertView instead of
 * inflating a new row each time.
 */
package com.selbevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbevia.android.R;
import com.selbevia.android.business.account.ContactModel;

/**
 * Plain contact list: one row per contact with its name and mobile number.
 */
public class ContactAdapter extends ArrayAdapter<ContactModel> {

    public ContactAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the contact_item layout, so only the two texts need
        // resetting.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.contact_item, parent, false);
        }
        ContactModel model = getItem(position);
        ((TextView) view.findViewById(R.id.contact_item_name)).setText(model.userName);
        ((TextView) view.findViewById(R.id.contact_item_phone)).setText(model.mobilephone);
        return view;
    }
}
