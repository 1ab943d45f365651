package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK's WalkRouteResult. The stand-in searches no walking routes, so
 * none is ever handed out.
 */
public class WalkRouteResult {
}
