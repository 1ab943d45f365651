package com.selbevia.android.common;

import android.os.Bundle;

import com.selbevia.android.BaseActivity;
import com.selbevia.android.R;
import com.selbevia.android.business.account.CorpPolicyRequest;
import com.selbevia.android.business.account.CorpPolicyResponse;
import com.selbevia.android.business.account.PersonModel;
import com.selbevia.android.business.flight.FlightClassModel;
import com.selbevia.android.common.fragment.EmployeeListFragment;
import com.selbevia.android.flight.model.FlightPolicyRuleModel;
import com.selbevia.android.flight.model.FlightSearchConditionsModel;
import com.selbevia.android.fragment.ErrorInfoDialog;
import com.selbevia.android.fragment.ProgressDialog;
import com.selbevia.android.helper.FlightHelper;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.storage.CacheManager;
import com.selbevia.android.storage.FlightDataKeeper;
import com.selbevia.android.storage.GuestKeeper;
import com.selbevia.android.user.helper.UserBusinessHelper;
import com.selbevia.android.utils.StringUtils;

/**
 * Business trip for others: the user picks the colleagues travelling from the colleague list, which
 * shows their travel policies. On done, the first colleague picked becomes the executor, whose
 * policy applies to the order. Started with "businessType" (0 flight) and, for a flight, the search
 * "condition", the chosen fare "classModel" and "isBackTrip"; the fare is then checked against the
 * executor's policy and booking goes on as for one's own business trip.
 */
public class SelectPolicyActivity extends BaseActivity implements OnSelectPersonDoneListener {
    private int mBusinessType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_policy_activity);
        setUpToolbar();
        getSupportActionBar().setTitle(R.string.select_policy_title);
        mBusinessType = getIntent().getIntExtra("businessType", 0);

        EmployeeListFragment fragment =
                (EmployeeListFragment) getFragmentManager().findFragmentByTag(EmployeeListFragment.TAG);
        if (fragment == null) {
            fragment = new EmployeeListFragment();
            fragment.setSelectType(mBusinessType);
            getFragmentManager().beginTransaction()
                    .add(R.id.person_container, fragment, EmployeeListFragment.TAG).commit();
        }
        fragment.setOnSelectPersonDoneListener(this);
    }

    @Override
    public void onSelectPersonDone() {
        GuestKeeper keeper = GuestKeeper.getInstance();
        keeper.executor = keeper.guests.get(0);
        if (mBusinessType == 0) {
            toFlightOrder(keeper.executor);
        }
    }

    /**
     * As FlightListActivity does for one's own business trip, with the executor's policy.
     */
    private void toFlightOrder(PersonModel executor) {
        final FlightSearchConditionsModel condition = getIntent().getParcelableExtra("condition");
        final FlightClassModel classModel = (FlightClassModel) getIntent().getSerializableExtra("classModel");
        final boolean isBackTrip = getIntent().getBooleanExtra("isBackTrip", false);
        if (isBackTrip) {
            FlightDataKeeper.getInstance().backFlightClass = classModel;
        } else {
            FlightDataKeeper.getInstance().departFlightClass = classModel;
        }
        condition.hasPolicy = executor.policyId != 0;
        if (!condition.hasPolicy) {
            FlightHelper.toNextPage(this, isBackTrip, condition, null);
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setInfo(getString(R.string.picker_loading_policy));
        progressDialog.show(getFragmentManager(), "");
        CorpPolicyRequest request = new CorpPolicyRequest();
        request.isNeedCache = false;
        request.policyId = executor.policyId;
        UserBusinessHelper.getCorpPolicy(request, new ResponseCallback<CorpPolicyResponse>() {
            @Override
            public void onSuccess(CorpPolicyResponse response) {
                progressDialog.dismissAllowingStateLoss();
                condition.isFltBooking = response.isFltBooking;
                condition.isNeedFltRC = response.isNeedFltRC == null ? "F" : response.isNeedFltRC;
                condition.insurancePolicy = response.insuranceRc;
                condition.policyDesc = response.policyName + ","
                        + FlightHelper.createPolicyDesc(getApplicationContext(), response);
                CacheManager.getInstance().putBeanToMemoryCache(CorpPolicyResponse.class.getName(), response);

                FlightPolicyRuleModel rule = null;
                if (!"F".equals(condition.isNeedFltRC)) {
                    rule = FlightHelper.checkPolicyRule(classModel, condition.policyLowestPrice, response,
                            isBackTrip ? condition.backDate : condition.departDate);
                    if (rule.isLegal) {
                        rule = null;
                    } else {
                        rule.isFltBooking = condition.isFltBooking;
                    }
                }
                FlightHelper.toNextPage(SelectPolicyActivity.this, isBackTrip, condition, rule);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                progressDialog.dismissAllowingStateLoss();
                ErrorInfoDialog dialog = new ErrorInfoDialog();
                dialog.setErrorText(StringUtils.isEmpty(errorMsg) ? getString(R.string.picker_policy_failed) : errorMsg);
                dialog.show(getFragmentManager(), "");
            }
        });
    }
}
