/*
 * Wrapper that holds a list of CountryRegion objects under a single list field.
 */
package com.mimevan.handring.entity;

import java.util.ArrayList;

public class CountryRegionList {
    /**
     * Null until setList is called.
     */
    private ArrayList<CountryRegion> list;

    public ArrayList<CountryRegion> getList() {
        return list;
    }

    public void setList(ArrayList<CountryRegion> list) {
        this.list = list;
    }
}
