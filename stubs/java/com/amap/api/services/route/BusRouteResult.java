package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK's BusRouteResult. The stand-in searches no bus routes, so none
 * is ever handed out.
 */
public class BusRouteResult {
}
