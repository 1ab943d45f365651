package com.selbevia.android.business.flight;

import java.io.Serializable;

/**
 * One passenger of a refund request.
 */
public class RefundItem implements Serializable {
    public String PName;
}
