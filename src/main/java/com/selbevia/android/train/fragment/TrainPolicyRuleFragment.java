/*
 * A dialog that shows the condition's policy name and asks the user to pick a reason code from a
 * spinner. The caller must set the condition, and optionally a listener, before the dialog is
 * shown. A spinner choice writes the reason code back into the shared condition object. OK checks
 * that a code was chosen, then either shows a can't-book error or calls the listener, depending on
 * condition.isTrainBooking.
 */
package com.selbevia.android.train.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.adapter.ReasonAdapter;
import com.selbevia.android.business.account.ReasonModel;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.train.model.TrainConditionModel;
import com.selbevia.android.utils.StringUtils;
import com.squareup.leakcanary.RefWatcher;

public class TrainPolicyRuleFragment extends DialogFragment
		implements AdapterView.OnItemSelectedListener{
	TrainConditionModel condition;
	OnConfirmedListener mOnConfirmedListener;

	public void setCondition(TrainConditionModel condition) {

		this.condition = condition;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the hint item
		if(position != 0) {
			// Shifted by one because the hint occupies adapter position 0 and the codes were added
			// in trainReason order; position 2 maps to trainReason.get(1). Picking the hint leaves
			// the code unchanged.
			ReasonModel reason = condition.trainReason.get(position - 1);
			condition.selectedReasonCode = reason.reasonCode;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A copy that the system re-creates has none of the setters' data, so it closes.
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
			return;
		}
		// Clears any code left in the shared condition from an earlier showing.
		condition.selectedReasonCode = null;
	}

	@SuppressLint("InflateParams")
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Resets the code each time the dialog is built, before the spinner can report a choice.
		condition.selectedReasonCode = "";
		View view = getActivity().getLayoutInflater().inflate(R.layout.train_policy_rule_layout, null, false);
		TextView ruleText = (TextView)view.findViewById(R.id.rule_text);
		// The tip text with ":" appended is used as the format pattern, and policyName is its
		// argument.
		ruleText.setText(String.format(getString(R.string.train_rule_tip) + ":", condition.policyName));
		Spinner reasonSpinner = (Spinner)view.findViewById(R.id.spinner_reason);
		ReasonAdapter reasonAdapter = new ReasonAdapter(getActivity(), getString(R.string.select_reason));
		// The spinner shows raw reason codes, in the same order that onItemSelected indexes into.
		for (ReasonModel model: condition.trainReason) {
			reasonAdapter.add(model.reasonCode);
		}
		reasonAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_left);
		reasonSpinner.setAdapter(reasonAdapter);
		reasonSpinner.setOnItemSelectedListener(this);

		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.title(R.string.select_reason1);
		builder.positiveText(R.string.ok);
		builder.negativeText(R.string.cancel);
		builder.negativeColorRes(R.color.blue);
		builder.positiveColorRes(R.color.blue);
		builder.customView(view, true);
		// The buttons do not close the dialog on their own. Each callback dismisses it explicitly,
		// which lets OK keep the dialog open when no reason is chosen.
		builder.autoDismiss(false);
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
				dialog.dismiss();
			}

			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				if(checkValue()) {
				    dialog.dismiss();
					// Only the exact string "T" lets the booking go ahead; null or any other value
					// shows the error. The reason dialog is already dismissed by this point.
					if(!"T".equals(condition.isTrainBooking)){
						showErrorDialog(getString(R.string.can_not_booking));
					}else {
						if (mOnConfirmedListener != null) {
							mOnConfirmedListener.onConfirmed();
						}
					}
				}
			}
		});
		return builder.build();
	}

	/**
	 * 校验是否已选择原因
	 */
	private boolean checkValue() {
		// On an empty code, shows the select-reason message and reports failure, so onPositive
		// keeps the dialog open.
		if(StringUtils.isEmpty(condition.selectedReasonCode)) {
			showErrorDialog(getString(R.string.select_reason));
			return false;
		}
		return true;
	}

	/**
	 * Shows a separate error dialog through the fragment manager with an empty tag.
	 */
	private void showErrorDialog(String msg) {
		ErrorInfoDialog dialog = new ErrorInfoDialog();
		dialog.setErrorText(msg);
		dialog.show(getFragmentManager(), "");
	}

	/**
	 * Optional; when it is null, a confirmed choice only closes the dialog.
	 */
	public void setOnConfirmedListener(OnConfirmedListener onConfirmedListener) {
		mOnConfirmedListener = onConfirmedListener;
	}

	/**
	 * Registers the destroyed dialog with LeakCanary.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
		refWatcher.watch(this);
	}

	/**
	 * Called only after a reason code is chosen and isTrainBooking is "T".
	 */
	public interface OnConfirmedListener {
		void onConfirmed();
	}
}
