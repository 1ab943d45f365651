package com.selbevia.android.business.taxi;

import java.io.Serializable;

/**
 * The Yihao partner's result: code 0 for success, else msg tells why.
 */
public class RetCodeModel implements Serializable {
    public int code;
    public String msg;
}
