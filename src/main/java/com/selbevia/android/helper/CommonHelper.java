package com.selbevia.android.helper;

import android.app.Activity;
import android.content.Context;

import com.selbevia.android.R;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.utils.NameUtils;
import com.selbevia.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * Small helpers shared by the screens, and the passenger and contact checks of the order forms.
 */
public class CommonHelper {
    /**
     * checkPassenger's module for train orders; flight orders pass 1.
     */
    private static final int MODULE_TRAIN = 2;

    /**
     * True when the app's resources are currently in English.
     */
    public static boolean isEnlishLanuage(Context context) {
        return "en".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static void showErrorDialog(Activity activity, String msg) {
        ErrorInfoDialog dialog = new ErrorInfoDialog();
        dialog.setErrorText(msg);
        dialog.show(activity.getFragmentManager(), "");
    }

    /**
     * Checks that there is a passenger, that every name follows the module's rules (flight or
     * train, see NameUtils) and that everyone has an ID card. Shows the first error and returns
     * false.
     */
    public static boolean checkPassenger(Activity activity, ArrayList<PersonModel> guests, int module) {
        if (guests == null || guests.isEmpty()) {
            showErrorDialog(activity, activity.getString(R.string.order_select_passenger));
            return false;
        }
        int flag = module == MODULE_TRAIN ? NameUtils.FLAG_ADD_TRAIN_PASSENGER : NameUtils.FLAG_ADD_FLIGHT_PASSENGER;
        for (PersonModel person : guests) {
            String error = NameUtils.checkPassengerData(activity, person, flag, false);
            if (StringUtils.isEmpty(error) && person.mSelectedCard == null
                    && (person.cardList == null || person.cardList.isEmpty())) {
                error = activity.getString(R.string.order_passenger_no_card, person.applyUserName);
            }
            if (!StringUtils.isEmpty(error)) {
                showErrorDialog(activity, error);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks that there is at least one contact and that each is valid (see checkContact).
     */
    public static boolean checkContacts(Activity activity, ArrayList<ContactModel> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            showErrorDialog(activity, activity.getString(R.string.order_add_contact));
            return false;
        }
        for (ContactModel contact : contacts) {
            if (!checkContact(activity, contact)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A contact needs a name, a mobile number and, when an e-mail is given, a valid one. Shows the
     * first error and returns false.
     */
    public static boolean checkContact(Activity activity, ContactModel contact) {
        String error = null;
        if (contact == null) {
            error = activity.getString(R.string.order_add_contact);
        } else if (StringUtils.isEmpty(contact.userName) || contact.userName.trim().isEmpty()) {
            error = activity.getString(R.string.tip_input_name);
        } else if (StringUtils.isEmpty(contact.mobilephone)) {
            error = activity.getString(R.string.input_mobile);
        } else if (!StringUtils.isPhone(contact.mobilephone)) {
            error = activity.getString(R.string.input_phone_error);
        } else if (!StringUtils.isEmpty(contact.email) && !StringUtils.isEmail(contact.email)) {
            error = activity.getString(R.string.input_email_error);
        }
        if (error != null) {
            showErrorDialog(activity, error);
            return false;
        }
        return true;
    }
}
