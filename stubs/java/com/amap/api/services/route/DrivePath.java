package com.amap.api.services.route;

import java.util.List;

/**
 * Stand-in for the AMap search SDK's DrivePath: one driving route, as its steps.
 */
public class DrivePath {
    private final List<DriveStep> mSteps;

    DrivePath(List<DriveStep> steps) {
        mSteps = steps;
    }

    public List<DriveStep> getSteps() {
        return mSteps;
    }
}
