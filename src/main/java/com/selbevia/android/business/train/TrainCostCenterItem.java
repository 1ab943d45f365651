/*
 * One cost-centre entry of a train passenger: its id, index and value.
 */
package com.selbevia.android.business.train;

import java.io.Serializable;

public class TrainCostCenterItem implements Serializable {
    public int ccId;
    public int ccIndex;
    public String ccValue;
}
