package com.amap.api.services.route;

import java.util.List;

/**
 * Stand-in for the AMap search SDK's DriveRouteResult: the driving routes found between two
 * positions (the stand-in finds one).
 */
public class DriveRouteResult {
    private final List<DrivePath> mPaths;

    DriveRouteResult(List<DrivePath> paths) {
        mPaths = paths;
    }

    public List<DrivePath> getPaths() {
        return mPaths;
    }
}
