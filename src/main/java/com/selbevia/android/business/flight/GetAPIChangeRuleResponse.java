/*
 * Returns the change rule asked for; clearData resets it to null.
 */
package com.selbevia.android.business.flight;

import com.selbevia.android.http.ResponseData;

public class GetAPIChangeRuleResponse extends ResponseData {
    public ChangeRuleModel rule;

    @Override
    public void clearData() {
        rule = null;
    }
}
