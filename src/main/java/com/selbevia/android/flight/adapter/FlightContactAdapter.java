/*
 * Backs a ListView of contacts in which each row's checkbox reflects membership in the shared
 * selectedContacts list, and a check toggles that membership. Both hasContained and removePerson
 * rely on matches, so one contact is recognised across different model objects. Separately,
 * checkValue validates the name, phone and email EditText fields and reports the first problem
 * through setError.
 */
package com.selbevia.android.flight.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.selbevia.android.R;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * Contact picker with checkboxes. The selection lives in selectedContacts, and membership is
 * matched by uId or by the same object.
 */
public class FlightContactAdapter extends ArrayAdapter<ContactModel> {
  public ArrayList<ContactModel> selectedContacts;
  Activity activity;
  int padding;
  EditText username;
  EditText userPhone;
  EditText userEmail;


  public FlightContactAdapter(Activity activity) {
    // Passes 0 as the layout resource because getView inflates flight_contact_item itself.
    super(activity.getApplicationContext(), 0);
    this.activity = activity;
    padding = activity.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.default_margin);
    selectedContacts = new ArrayList<ContactModel>();
  }

  @Override
  public View getView(final int position,
                      View convertView,
                      ViewGroup parent) {
    // A fresh row is inflated on every call without reusing convertView, so each row starts with
    // default visibility and checkbox state.
    View view = LayoutInflater.from(activity.getApplicationContext())
            .inflate(R.layout.flight_contact_item, parent, false);

    if (view != null) {
      final ViewHolder holder = new ViewHolder();
      holder.mCheckBox = (CheckBox) view.findViewById(R.id.check_box);
      holder.name = (TextView) view.findViewById(R.id.contact_name);
      holder.phone = (TextView) view.findViewById(R.id.contact_phone);
      holder.email = (TextView) view.findViewById(R.id.contact_email);
      holder.tips = view.findViewById(R.id.tips);
      holder.name.setTextColor(0xFF333333);
      holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      holder.name.setPadding(padding, 0, 0, 0);
      holder.name.setGravity(Gravity.CENTER_VERTICAL);

      holder.phone.setTextColor(0xFF333333);
      holder.phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      holder.phone.setPadding(padding, 0, 0, 0);
      holder.phone.setGravity(Gravity.CENTER_VERTICAL);

      holder.email.setTextColor(0xFF333333);
      holder.email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      holder.email.setPadding(padding, 0, 0, 0);
      holder.email.setGravity(Gravity.CENTER_VERTICAL);
      final ContactModel model = getItem(position);
      if (position == 0) {
        holder.tips.setVisibility(View.VISIBLE);
      } else {
        holder.tips.setVisibility(View.GONE);
      }
      if (checkContactIsSelected(model)) {
        // Checking a selected row is posted to the checkbox's message queue and runs after getView
        // returns. Unselected rows are cleared at once.
        holder.mCheckBox.post(new Runnable() {
          @Override
          public void run() {
            holder.mCheckBox.setChecked(true);
          }
        });
      } else {
        holder.mCheckBox.setChecked(false);
      }
      holder.name.setText(model.userName);
      holder.phone.setText(model.mobilephone);
      holder.email.setText(model.email);
      // An empty email hides its line. Because the row is newly inflated each time, no VISIBLE
      // reset is needed.
      if (holder.email.getText().toString().equals("")) {
        holder.email.setVisibility(View.GONE);
      }

      holder.mCheckBox.setTag(position);
      holder.mCheckBox.setOncheckListener(new CheckBox.OnCheckListener() {
        @Override
        public void onCheck(CheckBox view, boolean check) {
          // The toggle follows the selection list, not the check argument. A contact already
          // matched is removed and unchecked; otherwise it is added and checked, so the box stays
          // in step with selectedContacts.
          if (hasContained(model)) {
            removePerson(model);
            holder.mCheckBox.setChecked(false);
          } else {
            selectedContacts.add(model);
            holder.mCheckBox.setChecked(true);
          }
        }
      });
    }
    return view;
  }


  /**
   * Returns the live list, so any change the caller makes changes the adapter's selection.
   */
  public ArrayList<ContactModel> getSelectedContacts() {
    return selectedContacts;
  }

  /**
   * Copies into the existing list instead of replacing it, so lists obtained earlier from
   * getSelectedContacts stay current. A null argument leaves the selection unchanged.
   */
  public void setSelectedContacts(ArrayList<ContactModel> data) {
    if (data != null) {
      selectedContacts.clear();
      selectedContacts.addAll(data);
    }
  }


  // false as soon as any character is a special symbol
  private boolean checkSpeical(String Name) {
    // Each character is tested on its own against the SPECIAL_CHARACTERS pattern. An empty name
    // passes here, but checkValue rejects it earlier.
    for (int i = 0; i < Name.length(); i++) {
      char name_char = Name.charAt(i);
      if (isCheckSpeicalSucess(String.valueOf(name_char))) {
        return false;
      }
    }
    return true;
  }

  private boolean isCheckSpeicalSucess(String value) {
    return value.matches(StringUtils.SPECIAL_CHARACTERS);
  }

  /**
   * Checks run in a fixed order and stop at the first failure, so each call flags only one field:
   * empty name, empty phone, invalid phone, non-empty invalid email, then special characters in
   * the trimmed name. An empty email passes. The three EditText fields must be assigned before
   * this is called.
   */
  public boolean checkValue() {
    if (username.getText().toString().trim().equals("")) {
      username.setError(activity.getApplication().getString(R.string.tip_input_name));
    } else if (userPhone.getText().toString().trim().equals("")) {
      userPhone.setError(activity.getApplication().getString(R.string.tip_input_phone));
    } else if (!StringUtils.isPhone(userPhone.getText().toString())) {
      userPhone.setError(activity.getApplication().getString(R.string.input_phone_error));
    } else if (!userEmail.getText().toString().equals("") && !StringUtils.isEmail(userEmail.getText().toString())) {
      userEmail.setError(activity.getApplication().getString(R.string.input_email_error));
    } else if (!checkSpeical(username.getText().toString().trim())) {
      username.setError(activity.getApplication().getString(R.string.flight_name_special));
      username.requestFocus();
    } else
      return true;
    return false;
  }


  /**
   * Selected entries match by uId. Those with an empty uId match only the same object.
   */
  private static boolean matches(ContactModel model, ContactModel person) {
    // The uId test uses the selected entry's uId. For example, a selected entry with uId "A1"
    // matches any person with uId "A1", while a selected entry with an empty uId matches only the
    // identical object.
    return model == person || (!StringUtils.isEmpty(model.uId) && model.uId.equals(person.uId));
  }

  public boolean hasContained(ContactModel person) {
    boolean hasContained = false;
    for (ContactModel model : selectedContacts) {
      if (matches(model, person)) {
        hasContained = true;
        break;
      }
    }
    return hasContained;
  }

  /**
   * Removes only the first matching entry. Without a match, nothing changes.
   */
  public void removePerson(final ContactModel person) {
    // The value -1 marks no match. Removal by index happens after the loop ends, so the list is
    // not changed while it is being iterated.
    int i = -1;
    for (int index = 0; index < selectedContacts.size(); index++) {
      ContactModel model = selectedContacts.get(index);
      if (matches(model, person)) {
        i = index;
        break;
      }
    }

    if (i != -1) {
      selectedContacts.remove(i);
    }
  }

  public boolean checkContactIsSelected(final ContactModel person) {
    return hasContained(person);
  }


  static class ViewHolder {
    CheckBox mCheckBox;
    TextView name;
    TextView phone;
    TextView  email;
    View tips;
  }

}
