/*
 * Returns the matching approvals as ApprovalItemModel entries from the account package; clearData
 * sets the list to null.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.business.account.ApprovalItemModel;
import com.selbevia.android.http.ResponseData;

import java.util.ArrayList;

public class ApprovalSearchResponse extends ResponseData {
    public ArrayList<ApprovalItemModel> approvalList;

    @Override
    public void clearData() {
        approvalList = null;
    }
}
