/*
 * Serializable holder for a list of CostCenterSelectItem entries; GetCorpCostResponse returns
 * these.
 */
package com.selbevia.android.business.account;

import java.io.Serializable;
import java.util.ArrayList;

public class CostCenterModel implements Serializable {
    public ArrayList<CostCenterSelectItem> selecteItems;
}
