/*
 * Lists passengers grouped by first letter and keeps the choice not in the adapter but in
 * GuestKeeper's shared guests list, which every row reads when drawn. The host supplies the
 * section letters and the row where each section starts, which the fast-scroll index maps between.
 * selectPosition toggles a passenger in or out of the guests and redraws.
 */
package com.selbevia.android.common.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.selbevia.android.R;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * Frequent passengers with a title row (isTitle) before each first letter. A passenger's row shows
 * a check box (whether he is among GuestKeeper's guests), his name and his default card; tapping
 * the row adds him to the guests or takes him out. selectType 0 (flight) writes an English name as
 * "LAST/FIRST", other types as "LAST FIRST".
 */
public class ContactListAdapter extends ArrayAdapter<PersonModel> implements SectionIndexer {
    private int mSelectType;
    private ArrayList<String> mSections;
    private ArrayList<Integer> mSectionPositions;
    private int mPadding;
    private int mBlueColor;

    public ContactListAdapter(Context context, int selectType, ArrayList<String> sections,
                              ArrayList<Integer> sectionPositions) {
        super(context, 0);
        mSelectType = selectType;
        mSections = sections;
        mSectionPositions = sectionPositions;
        mPadding = context.getResources().getDimensionPixelSize(R.dimen.default_padding);
        mBlueColor = context.getResources().getColor(R.color.blue);
    }

    @Override
    public int getViewTypeCount() {
        // Title rows are type 0 and passenger rows type 1, so a recycled view handed to getView is
        // of the row's own kind; the title branch relies on this when it casts convertView to
        // TextView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isTitle ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonModel person = getItem(position);
        if (person.isTitle) {
            TextView title = (TextView) convertView;
            if (title == null) {
                title = new TextView(getContext());
                title.setBackgroundColor(0xfff3f3f3);
                title.setTextColor(mBlueColor);
                title.getPaint().setFakeBoldText(true);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                title.setPadding(mPadding, mPadding / 3, 0, mPadding / 3);
            }
            title.setText(person.nameFirstLetter);
            return title;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.passenger_list_item, parent, false);
            // Hidden once at inflation; recycled passenger rows keep it hidden.
            convertView.findViewById(R.id.approvalType).setVisibility(View.GONE);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        // userName wins when set; otherwise lastName ZHANG and firstName SAN give ZHANG/SAN for
        // flights and ZHANG SAN for other types, and a middle name M adds " M".
        if (!StringUtils.isEmpty(person.userName)) {
            name.setText(person.userName);
        } else {
            name.setText(person.lastName + (mSelectType == 0 ? "/" : " ") + person.firstName
                    + (StringUtils.isEmpty(person.middleName) ? "" : " " + person.middleName));
        }
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        checkBox.setChecked(indexInGuests(person) != -1);

        TextView cardType = (TextView) convertView.findViewById(R.id.dept_name);
        TextView cardNumber = (TextView) convertView.findViewById(R.id.policy);
        // mSelectedCard is read after this call; when it is null both card texts are cleared so a
        // recycled row shows no earlier passenger's card.
        FlightHelper.getDefaultCard(person);
        if (person.mSelectedCard != null) {
            cardType.setText(StringUtils.getIDCardNamebyId(getContext(), person.mSelectedCard.cardType));
            cardNumber.setText(person.mSelectedCard.cardNumber);
        } else {
            cardType.setText("");
            cardNumber.setText("");
        }
        return convertView;
    }

    /**
     * The index of the guest who is this passenger (same passengerId), or -1.
     */
    private int indexInGuests(PersonModel person) {
        ArrayList<PersonModel> guests = GuestKeeper.getInstance().guests;
        for (int i = 0; i < guests.size(); i++) {
            // A passengerId of 0 never matches, so such a passenger shows unchecked and each tap
            // appends him again.
            if (guests.get(i).passengerId != 0 && guests.get(i).passengerId == person.passengerId) {
                return i;
            }
        }
        return -1;
    }

    public void selectPosition(int position) {
        PersonModel person = getItem(position);
        if (person.isTitle) {
            return;
        }
        // Absent passengers are appended at the end, so the first one picked stays at index 0,
        // which SelectPolicyActivity takes as the executor.
        int index = indexInGuests(person);
        if (index == -1) {
            GuestKeeper.getInstance().guests.add(person);
        } else {
            GuestKeeper.getInstance().guests.remove(index);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return mSectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the last section whose start row is at or before position: starts 0, 5, 12 and
        // position 7 give section 1; a position before every start gives 0.
        int section = 0;
        for (int i = 0; i < mSectionPositions.size(); i++) {
            if (mSectionPositions.get(i) <= position) {
                section = i;
            }
        }
        return section;
    }
}
