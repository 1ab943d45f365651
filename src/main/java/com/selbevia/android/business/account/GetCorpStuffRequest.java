/*
 * Paged request: a corpId together with the page size and the page number wanted.
 */
package com.selbevia.android.business.account;

import com.selbevia.android.http.RequestData;

public class GetCorpStuffRequest extends RequestData {
    public int corpId;
    public int pageSize;
    public int pageNumber;
}
