/*
 * Serializable entry with an id, display text, value and a costHeads string.
 */
package com.selbevia.android.business.account;

import java.io.Serializable;

public class CostCenterSelectItem implements Serializable {
    public int id;
    public String itemText;
    public String itemValue;
    public String costHeads;
}
