/*
 * Request naming a policy by policyId, along with an isNeedCache flag.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

public class CorpPolicyRequest extends RequestData {
    public boolean isNeedCache;
    public int policyId;
}
