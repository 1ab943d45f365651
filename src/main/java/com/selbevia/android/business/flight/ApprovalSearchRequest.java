/*
 * Filters approvals by the deciding person, a status string and a business type.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.RequestData;

public class ApprovalSearchRequest extends RequestData {
    public String approvalPersonUID;
    /** "0" waiting for a decision. */
    public String approvalStatus;
    /** 1 flight. */
    public int businessType;
}
