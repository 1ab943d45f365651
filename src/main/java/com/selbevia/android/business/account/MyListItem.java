/*
 * Plain code and name pair with no behaviour; unset fields stay null.
 */
package com.selbevia.android.business.account;

public class MyListItem {
    public String code;
    public String name;
}
