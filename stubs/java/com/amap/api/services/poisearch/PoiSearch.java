package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;

/**
 * Stand-in for the AMap search SDK's PoiSearch (no registry serves the SDK). A keyword search
 * answers, on the main thread after the call returns, with the places of the geocoder's
 * places.csv whose name or address contains the keyword and whose city or province contains the
 * query's city (any city when it is empty), in the table's order, one page of them. Result code 0
 * is success.
 */
public class PoiSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    /** What to search: a keyword, a category (unused by the stand-in) and a city; 20 a page from page 0. */
    public static class Query {
        private final String mKeyword;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum;

        public Query(String keyword, String category, String city) {
            mKeyword = keyword;
            mCity = city;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }
    }

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPoiSearched(new PoiResult(mQuery, search(mQuery)), 0);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(Query query) {
        ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
        String city = query.mCity == null ? "" : query.mCity;
        int first = query.mPageNum * query.mPageSize;
        int found = 0;
        int row = 0;
        for (String[] place : GeocodeSearch.places()) {
            row++;
            boolean named = query.mKeyword.length() > 0
                    && (place[5].contains(query.mKeyword) || place[2].contains(query.mKeyword));
            if (named && (place[3] + place[4]).contains(city)) {
                if (found >= first && pois.size() < query.mPageSize) {
                    PoiItem poi = new PoiItem(String.valueOf(row), new LatLonPoint(Double.parseDouble(place[0]),
                            Double.parseDouble(place[1])), place[5], place[2]);
                    poi.setCityName(place[3].length() > 0 ? place[3] : place[4]);
                    pois.add(poi);
                }
                found++;
            }
        }
        return pois;
    }
}
