package com.selbevia.android.business.train;

import com.selbevia.android.http.RequestData;

public class PartRefundRequest extends RequestData {
}
