package com.selbevia.android.business.account;

import java.io.Serializable;

public class ApprovalItemModel implements Serializable {
}
