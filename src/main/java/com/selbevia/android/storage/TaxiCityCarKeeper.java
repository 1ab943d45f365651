package com.selbevia.android.storage;

import com.selbevia.android.business.taxi.TaxiCityModel;

import java.util.ArrayList;

/**
 * 保存滴滴城市车型数据，单例
 */
public class TaxiCityCarKeeper {
    /**
     * Shared mutable list that callers fill and read directly.
     */
    public ArrayList<TaxiCityModel> cityCars = new ArrayList<>();
    private TaxiCityCarKeeper(){}
    /**
     * Holder class: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that thread-safe.
     */
    private static final class Singleton{
        public static final TaxiCityCarKeeper instance = new TaxiCityCarKeeper();
    }
    public static TaxiCityCarKeeper getInstance(){
        return Singleton.instance;
    }

    public void clear(){
        cityCars.clear();
    }

    /**
     * Afterwards cityCars is a new empty list, so the singleton stays usable. The null check makes a second
     * call a no-op.
     */
    public void destroy(){
        if(cityCars!=null){
            cityCars.clear();
            cityCars = new ArrayList<>();
        }
    }


}
