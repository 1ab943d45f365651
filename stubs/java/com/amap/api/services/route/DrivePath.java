package com.amap.api.services.route;

import java.util.List;

/**
 * Stand-in for the AMap search SDK's DrivePath: one driving route, its length in meters, its
 * duration in seconds and its steps.
 */
public class DrivePath {
    private final float mDistance;
    private final long mDuration;
    private final List<DriveStep> mSteps;

    DrivePath(float distance, long duration, List<DriveStep> steps) {
        mDistance = distance;
        mDuration = duration;
        mSteps = steps;
    }

    public float getDistance() {
        return mDistance;
    }

    public long getDuration() {
        return mDuration;
    }

    public List<DriveStep> getSteps() {
        return mSteps;
    }
}
