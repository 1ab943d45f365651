/*
 * Binds PersonModel rows as either title rows or person rows; a row is a title when its isTitle
 * flag is set. Selection is kept in the shared GuestKeeper guests list, not in the adapter.
 * getView reads that list through hasContained to set each checkbox, and selectPosition adds or
 * removes the person there and then rebinds. selectedType picks the name format and the policy
 * text source: FlightHelper for 0, HotelHelper for 1, TrainHelper for any other value. With
 * showPolicy off, a row shows the person's card instead, and the caller supplies the section names
 * and start positions used for fast scrolling.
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
import com.selbevia.android.helper.HotelHelper;
import com.selbevia.android.helper.TrainHelper;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

public class PassengerListAdapter extends ArrayAdapter<PersonModel> implements SectionIndexer {

    Context context;

    /**
     * Default padding in pixels and the blue title colour, both read once from resources in the
     * constructor.
     */
    int padding, blueColor;

    /**
     * Read in getView to choose the name separator and the policy source: 0, 1, or any other
     * value.
     */
    int selectedType;

    String[] sections;

    /**
     * Adapter position where each section starts, indexed like sections; the adapter keeps the
     * caller's list itself, not a copy.
     */
    ArrayList<Integer> sectionPositions;

    boolean showPolicy = true;

    public PassengerListAdapter(Context context, int selectType, boolean showPolicy, ArrayList<Integer> sectionPositions, ArrayList<String> sectionsArray) {
        super(context, 0);
        this.context = context;
        this.selectedType = selectType;
        this.showPolicy = showPolicy;
        this.sectionPositions = sectionPositions;
        // toArray copies the names, so sections added to the list later are not seen by
        // getSections.
        sections = sectionsArray.toArray(new String[sectionsArray.size()]);
        padding = context.getResources().getDimensionPixelSize(R.dimen.default_padding);
        blueColor = context.getResources().getColor(R.color.blue);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder titleViewHolder = null;
        ViewHolder viewHolder = null;
        // ListView passes back only a convertView of the same type, because getViewTypeCount is 2
        // and getItemViewType is per row. That keeps the tag casts below matched to the holder
        // that was stored.
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case 0: // title
                    TextView title = new TextView(context);
                    title.setBackgroundColor(0xfff3f3f3);
                    title.setTextColor(blueColor);
                    title.getPaint().setFakeBoldText(true);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    // Vertical padding is a third of the default padding, and the right side has
                    // none.
                    title.setPadding(padding, padding / 3, 0, padding / 3);
                    titleViewHolder = new TitleViewHolder();
                    titleViewHolder.title = title;
                    convertView = title;
                    convertView.setTag(titleViewHolder);
                    break;
                case 1:
                    final View passengerListItem = LayoutInflater.from(context).inflate(R.layout.passenger_list_item, parent, false);
                    convertView = passengerListItem;
                    viewHolder = new ViewHolder();
                    viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.check_box);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                    viewHolder.dept = (TextView) convertView.findViewById(R.id.dept_name);
                    viewHolder.policy = (TextView) convertView.findViewById(R.id.policy);
                    viewHolder.layout = convertView.findViewById(R.id.content);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.approvalType = (TextView) convertView.findViewById(R.id.approvalType);
                    convertView.setTag(viewHolder);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    titleViewHolder = (TitleViewHolder) convertView.getTag();
                    break;
                case 1:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
            }
        }
        final PersonModel person = getItem(position);
        if (person.isTitle) {
            titleViewHolder.title.setText(person.nameFirstLetter);
        } else {
            // name
            if (person.userName != null && !person.userName.equals("")){
                viewHolder.name.setText(person.userName);
            } else {
                // Example: lastName LI and firstName MING with no middleName give LI/MING when
                // selectedType is 0 and LI MING otherwise; a non-null middleName is appended after
                // a space.
                viewHolder.name.setText(person.lastName + (selectedType == 0 ? "/" : " ") + person.firstName + (person.middleName == null ? "" : " " + person.middleName));
            }
            // The checkbox reflects whether this person is already in GuestKeeper's guests.
            // Checking is posted to the view's queue, while unchecking is applied at once. The
            // posted check is skipped if the row has been bound to another person meanwhile.
            viewHolder.mCheckBox.setTag(person);
            if (hasContained(person)) {
                final CheckBox checkBox = viewHolder.mCheckBox;
                viewHolder.mCheckBox.post(new Runnable() {
                    @Override
                    public void run() {
                        if (checkBox.getTag() == person && hasContained(person)) {
                            checkBox.setChecked(true);
                        }
                    }
                });
            } else {
                // Unchecking at once also clears a recycled row that last showed a selected
                // person.
                viewHolder.mCheckBox.setChecked(false);
            }

            if (showPolicy) {
                viewHolder.approvalType.setText(getApprovalType(person.approvalType));
                viewHolder.dept.setText(person.deptName);
                String policy = null;
                if (selectedType == 0) {
                    // Flight text is built once and stored on the person with the policyName
                    // prefix already included, so later binds reuse it as is. A null helper result
                    // falls back to the no-policy string.
                    if (StringUtils.isEmpty(person.flightPolicyDesc)) {
                        if (person.policyName != null) {
                            policy = person.policyName + "," + FlightHelper.createPolicyDesc(context, person);
                        } else {
                            policy = FlightHelper.createPolicyDesc(context, person);
                        }
                        if (policy == null) {
                            policy = context.getString(R.string.no_policy);
                        }
                        person.flightPolicyDesc = policy;
                    } else {
                        policy = person.flightPolicyDesc;
                    }

                } else if (selectedType == 1) {
                    // Only the helper text is cached here; the policyName prefix is added again on
                    // each bind, giving name,desc.
                    if (StringUtils.isEmpty(person.hotelPolicyDesc)) {
                        person.hotelPolicyDesc = HotelHelper.getHotelPolicyDesc(context, person);
                    }
                    if (person.policyName != null) {
                        policy = person.policyName + "," + person.hotelPolicyDesc;
                    } else {
                        policy = person.hotelPolicyDesc;
                    }
                } else {
                    // Train text is recomputed on every bind; nothing is reused between binds.
                    person.trainPolicyDesc = TrainHelper.getTrainPolicy(context, person);
                    if (person.policyName != null) {
                        policy = person.policyName + "," + person.trainPolicyDesc;
                    } else {
                        policy = person.trainPolicyDesc;
                    }
                }

                viewHolder.policy.setText(policy);
            } else {
                // Without policy, the department and policy views show the card type name and card
                // number. When mSelectedCard is null after getDefaultCard, both views are left
                // unchanged.
                viewHolder.approvalType.setVisibility(View.GONE);
                FlightHelper.getDefaultCard(person);
                if (person.mSelectedCard != null) {
                    viewHolder.dept.setText(StringUtils.getIDCardNamebyId(context, person.mSelectedCard.cardType));
                    viewHolder.policy.setText(person.mSelectedCard.cardNumber);
                }
            }
        }

        return convertView;
    }

    private boolean hasContained(PersonModel person) {
        boolean contained = false;
        // Because && binds tighter than ||, a guest matches on any one of these: an equal non-zero
        // passengerId, an equal non-null uId, or an equal non-null corpUID. An empty guests list
        // gives false.
        for (PersonModel p : GuestKeeper.getInstance().guests) {
            if (p.passengerId != 0 && p.passengerId == person.passengerId || p.uId != null && p.uId.equals(person.uId) || p.corpUID != null
                    && p.corpUID.equals(person.corpUID)) {
                contained = true;
                break;
            }
        }
        return contained;
    }

    /**
     * Removes only the first guest that matches on corpUID, on uId or on a non-zero passengerId,
     * as in hasContained.
     */
    private void removePerson(PersonModel personModel) {
        int removePosition = -1;
        for (int i = 0; i < GuestKeeper.getInstance().guests.size(); i++) {
            PersonModel person = GuestKeeper.getInstance().guests.get(i);
            if (!StringUtils.isEmpty(person.corpUID) && person.corpUID.equals(personModel.corpUID)
                    || person.corpUID != null && person.corpUID.equals(personModel.corpUID)
                    || person.uId != null && person.uId.equals(personModel.uId) || person.passengerId != 0
                    && person.passengerId == personModel.passengerId) {
                removePosition = i;
                break;
            }
        }
        // -1 means no guest matched, and the list is left unchanged.
        if (removePosition != -1) {
            GuestKeeper.getInstance().guests.remove(removePosition);
        }
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index outside sectionPositions throws IndexOutOfBoundsException from ArrayList.get.
        return sectionPositions.get(sectionIndex);
    }

    /**
     * Maps ids 0, 1 and 2 to fixed labels; any other id gives an empty string.
     */
    public String getApprovalType(int id) {
        String type = "";
        switch (id) {
            case 0:
                type = "免审";
                break;
            case 1:
                type = "出行审批";
                break;
            case 2:
                type = "违规审批";
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Title rows are type 0 and person rows type 1; the switches in getView depend on these
        // exact values.
        PersonModel person = getItem(position);
        if (person.isTitle) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    public void selectPosition(int pos) {
        PersonModel person = getItem(pos);
        // Title rows are ignored. isEmployeeList is set before the toggle, so a person added here
        // carries that flag inside the guests list.
        if (!person.isTitle) {
            person.isEmployeeList = true;
            if (hasContained(person)) {
                removePerson(person);
            } else {
                GuestKeeper.getInstance().guests.add(person);
            }
            // Rebinding runs getView on the visible rows, so their checkboxes follow the updated
            // guests list.
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a person row's subviews so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {

        View layout;

        CheckBox mCheckBox;

        TextView name;

        TextView dept;

        TextView title;

        TextView policy;

        TextView approvalType;
    }

    static class TitleViewHolder {

        TextView title;
    }

}
