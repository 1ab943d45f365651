/*
 * Runs the estimated-fee query through TaxiBusinessHelper and keeps the latest successful response
 * in a public field. It then tells an optional listener whether the call succeeded, so the
 * listener reads the data from that field rather than from the callback.
 */
package com.selbevia.android.taxi.viewModel;

import android.util.Log;

import com.selbevia.android.business.taxi.GetDiEstimatePriceRequest;
import com.selbevia.android.business.taxi.GetDiEstimatePriceResponse;
import com.selbevia.android.business.taxi.GetTaxiTypeResponse;
import com.selbevia.android.http.ResponseCallback;
import com.selbevia.android.taxi.help.TaxiBusinessHelper;

public class TaxiViewModel {
    public OnQueryDidiEstFeeDoneListener mQueryDidiEstFeeDoneListener;
    public GetDiEstimatePriceResponse didiRespones;
    public GetTaxiTypeResponse yihaoRespones;

    public void queryDidiEstFee(GetDiEstimatePriceRequest aRequest) {
        TaxiBusinessHelper.queryDidiEstFee(aRequest, new ResponseCallback<GetDiEstimatePriceResponse>() {
            @Override
            public void onSuccess(GetDiEstimatePriceResponse response) {
                // The response is stored before the listener is notified, so the listener can read
                // it. On failure the field keeps whatever an earlier call stored.
                didiRespones = response;
                if (mQueryDidiEstFeeDoneListener != null) {
                    mQueryDidiEstFeeDoneListener.OnQueryDidiEstFeeDone(true);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                Log.e("code======", "" + code);
                Log.e("errorMsg======", "" + errorMsg);

                if (mQueryDidiEstFeeDoneListener != null) {
                    mQueryDidiEstFeeDoneListener.OnQueryDidiEstFeeDone(false);
                }
            }
        });
    }

    /**
     * Set mQueryDidiEstFeeDoneListener before querying. With no listener the outcome is only
     * stored or logged.
     */
    public interface OnQueryDidiEstFeeDoneListener {
        void OnQueryDidiEstFeeDone(boolean success);
    }
}
