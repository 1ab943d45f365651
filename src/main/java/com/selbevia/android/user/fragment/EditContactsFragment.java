/*
 * Shows a form for adding or editing a contact's name and phone number, and saves it as a
 * passenger list request. The host calls setContactModel before the view is created: a null model
 * means add mode, which reveals the form with a circular animation from the point given to
 * setRevealCenter, and a non-null model means edit mode, which fills the fields and shows the form
 * at once. A click on the button runs checkValue, then saveContact. That save dismisses its
 * progress dialog, removes the fragment by TAG, shows a toast and reports the outcome and mode to
 * the OnEditContactsListener.
 */
package com.selbevia.android.user.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.business.account.ContactModel;
import com.selbevia.android.business.account.IDCardModel;
import com.selbevia.android.business.account.SavePassengerList;
import com.selbevia.android.business.account.SavePassengerListRequest;
import com.selbevia.android.business.account.SavePassengerListResponse;
import com.selbevia.android.fragment.ProgressPopDialog;
import com.selbevia.android.helper.ViewHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;
import com.selbevia.android.widget.PaperButton;
import com.selbevia.android.widget.RevealLayout;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

/**
 * contact info add&edit
 */
public class EditContactsFragment extends Fragment implements View.OnClickListener {

    RevealLayout mRevealLayout;
    View revealView;
    View contentLayout;
    EditText username;
    EditText userPhone;
    PaperButton ok;
    /**
     * Set through setContactModel; null selects add mode, and in edit mode the model is used only
     * for its passengerID when saving.
     */
    ContactModel contactmodel;
    boolean editContacts = false;
    OnEditContactsListener onEditContactsListener;
    /**
     * Center of the reveal and hide animations, set through setRevealCenter before the view is
     * shown.
     */
    int rx, ry;
    /**
     * Recomputed in onCreateView from contactmodel and passed to the listener so it can tell an
     * add from an edit.
     */
    boolean isAdd = true;

    public static final String TAG = "EditContactsFragment";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.user_info_add_fragment, null);
        mRevealLayout = (RevealLayout) view.findViewById(R.id.reveal_layout);
        revealView = view.findViewById(R.id.reveal_view);
        contentLayout = view.findViewById(R.id.content_layout);
        username = (EditText) view.findViewById(R.id.user_name);

        userPhone = (EditText) view.findViewById(R.id.user_telephone);
        ok = (PaperButton) view.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        TextView cost = (TextView) view.findViewById(R.id.user_costCenter);
        View costLine = view.findViewById(R.id.cost_line);
        cost.setVisibility(View.GONE);
        costLine.setVisibility(View.GONE);
        // contactmodel has to be set before this runs, because it decides the mode only here.
        if (contactmodel != null) {
            isAdd = false;
            username.setText(contactmodel.userName);
            userPhone.setText(contactmodel.mobilephone);
        }

        if (contactmodel == null) {
            isAdd = true;
            mRevealLayout.setContentShown(false);
            // The reveal needs the layout's measured size, so it waits for the first global
            // layout.
            mRevealLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists only from Jelly Bean on; older releases
                    // need the older method name. Removing the listener keeps the reveal from
                    // running again on later layouts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mRevealLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mRevealLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // A delay of 0 still defers the reveal to a later pass of the message queue,
                    // after the current layout finishes.
                    mRevealLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRevealLayout.show(rx, ry, 350, new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // After the 350 ms reveal, the covering view is hidden and the
                                    // form fades in over 200 ms.
                                    revealView.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.VISIBLE);
                                    contentLayout.setAlpha(0);
                                    contentLayout.animate().alpha(1).setDuration(200).start();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }, 0);
                }
            });
        } else {
            // Edit mode skips the animation and shows the form directly.
            revealView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setRevealCenter(int rx, int ry) {
        this.rx = rx;
        this.ry = ry;
    }

    /**
     * Runs the reveal in reverse toward (rx, ry) while the form fades out, then removes this
     * fragment once the hide animation ends.
     */
    public void remove() {
        hideInput(username);
        // The covering view becomes visible again so that the hide animation has something to
        // draw.
        revealView.setVisibility(View.VISIBLE);
        contentLayout.animate().alpha(0).setDuration(200).start();
        mRevealLayout.hide(rx, ry, 350, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getFragmentManager().beginTransaction().remove(EditContactsFragment.this).commitAllowingStateLoss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 隐藏输入框
     */
    public void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setContactModel(ContactModel model) {
        this.contactmodel = model;
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent unless every field passes validation.
        if (checkValue()) {
            if (contactmodel == null) {
                ContactModel model = new ContactModel();
                // Passenger ID 0 goes with a new contact; an edit sends the existing model's ID
                // instead.
                model.passengerID = 0;
                model.userName = username.getText().toString();
                model.mobilephone = userPhone.getText().toString();
                saveContact(model);
            } else {
                saveContact(contactmodel);
            }
        }
    }

    /**
     * check value
     */
    private boolean checkValue() {
        // Checks run in order and stop at the first failure, which sets an error on that field.
        // Only the phone errors also move the focus.
        boolean result;
        if (username.getText().toString().trim().equals("")) {
            result = false;
            username.setError(getString(R.string.tip_input_name));
        } else if (!checkSpeical(username.getText().toString().trim())) {
            result = false;
            username.setError(getString(R.string.flight_name_special));
        } else if (userPhone.getText().toString().trim().equals("")) {
            result = false;
            userPhone.requestFocus();
            userPhone.setError(getString(R.string.input_phone_num));
        } else if (!StringUtils.isPhone(userPhone.getText().toString())) {
            result = false;
            userPhone.requestFocus();
            userPhone.setError(getString(R.string.input_phone_error));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when no single character matches the pattern. For "Ann", each of "A", "n",
     * "n" is tested, and the loop stops at the first match. An empty string gives true.
     */
    public boolean checkSpeical(String s) {
        boolean result = true;
        for (int i = 0; i < s.length(); i++) {
            String s1 = String.valueOf(s.charAt(i));
            // result is overwritten on each pass, so the break is what keeps a failing result.
            result = !isCheckSpeicalSucess(s1);
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * String.matches must match the whole input. Here the input is one character, so the pattern
     * decides whether that character counts as special.
     */
    public boolean isCheckSpeicalSucess(String s) {
        String regEx;
        regEx = StringUtils.SPECIAL_CHARACTERS;
        return s.matches(regEx);
    }

    /**
     * The model supplies only the passenger ID. The name and phone are read again from the fields,
     * so edits typed into the form are what get sent.
     */
    private void saveContact(ContactModel model) {
        final ProgressPopDialog dialog = new ProgressPopDialog();
        dialog.setMessage(getString(R.string.send_save));
        dialog.show(getFragmentManager(), "");
        ArrayList<SavePassengerList> Passengers = new ArrayList<>();
        ArrayList<IDCardModel> IDCardList = new ArrayList<>();
        SavePassengerListRequest request = new SavePassengerListRequest();
        SavePassengerList passenger = new SavePassengerList();
        passenger.IDCardList = IDCardList;
        passenger.Name = username.getText().toString();
        passenger.MobilePhone = userPhone.getText().toString();
        passenger.IsEmoloyee = false;
        passenger.IsServer = false;
        passenger.PassengerID = model.passengerID;
        // The ID card list is sent empty, and both boolean flags are set to false.
        passenger.Type = 1;
        Passengers.add(passenger);
        request.Passengers = Passengers;

        UserBusinessHelper.savePassengerList(request, new ResponseCallback<SavePassengerListResponse>() {
            @Override
            public void onSuccess(SavePassengerListResponse data) {
                // The response can arrive after the fragment has been detached. Returning early
                // avoids getString and getActivity calls that need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                dialog.dismiss();
                removeEditContactsFragment();
                ViewHelper.showToast(getActivity().getWindow().getDecorView(), R.string.save_success);
                editContacts = true;
                // onEditContactsListener is called without a null check, so it has to be set
                // before a save completes.
                onEditContactsListener.onEditContacts(editContacts, isAdd);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                dialog.dismiss();
                removeEditContactsFragment();
                // Falls back to the generic failure text when the server sends no message.
                String errorMessage = (StringUtils.isEmpty(errorMsg) ? getString(R.string.save_failed) : errorMsg);
                ViewHelper.showToast(getActivity().getWindow().getDecorView(), errorMessage);
                editContacts = false;
                onEditContactsListener.onEditContacts(editContacts, isAdd);
            }
        });
    }

    private void removeEditContactsFragment() {
        // Removal works only if the fragment was added under TAG; otherwise it stays on screen.
        Fragment fragment = getFragmentManager().findFragmentByTag(EditContactsFragment.TAG);
        if (fragment != null) {
            getFragmentManager().beginTransaction().setCustomAnimations(0, R.animator.slide_out_right).remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * isSave is true after a successful save and false after a failed one. isAdd tells whether the
     * form was in add mode.
     */
    public interface OnEditContactsListener {
        void onEditContacts(boolean isSave, boolean isAdd);
    }

    public void setOnEditContactsListener(OnEditContactsListener onEditContactsListener) {
        this.onEditContactsListener = onEditContactsListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks LeakCanary to report this fragment if it is still reachable after being destroyed.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
