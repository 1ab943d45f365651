package com.selbevia.android.business.train;

import com.selbevia.android.http.RequestData;

/**
 * One page of the user's train orders; the filters are "" when unset.
 */
public class GetTrainOrdersRequest extends RequestData {
    public int page;
    public int pageSize;
    public String startDate;
    public String endDate;
    public String Id;
    public String payStatus;
    public String status;
}
