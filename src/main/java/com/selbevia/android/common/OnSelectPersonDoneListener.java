package com.selbevia.android.common;

/**
 * Told when the user confirms the travellers picked in EmployeeListFragment.
 */
public interface OnSelectPersonDoneListener {
    void onSelectPersonDone();
}
