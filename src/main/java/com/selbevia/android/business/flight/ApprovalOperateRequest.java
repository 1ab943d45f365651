/*
 * Approval decision request naming who decides, which approval, the operation type, and, for a
 * rejection, its reason and remark.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

public class ApprovalOperateRequest extends RequestData {
    public String approvalPersonUID;
    public int approvalID;
    /** 1 approve, 2 reject. */
    public int operationType;
    public String rejectReason;
    public String rejectRemark;
}
