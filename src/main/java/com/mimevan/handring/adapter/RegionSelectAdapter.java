/*
 * Base RecyclerView adapter holding an ordered list of CountryRegion items; subclasses create and
 * bind the views and read items through getRegion. addCountries appends and clearCountries
 * empties, each followed by a full redraw.
 */
package com.mimevan.handring.adapter;

import android.support.v7.widget.RecyclerView;

import com.mimevan.handring.entity.CountryRegion;

import java.util.ArrayList;
import java.util.Collection;

public abstract class RegionSelectAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {


    private ArrayList<CountryRegion> countries = new ArrayList<CountryRegion>();


    public RegionSelectAdapter() {
        // With stable ids on, getItemId must give each item a lasting, unique id; here that is
        // CountryRegion.hashCode, so two regions with equal hash codes share an id.
        setHasStableIds(true);
    }


    public void addCountries(Collection<? extends CountryRegion> data) {
        // null is ignored and existing items are kept; a region added twice appears twice.
        if (data != null) {
            this.countries.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void clearCountries() {
        this.countries.clear();
        notifyDataSetChanged();
    }


    public CountryRegion getRegion(int position) {
        return this.countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        CountryRegion country = this.getRegion(position);
        return country.hashCode();
    }

    @Override
    public int getItemCount() {
        return this.countries.size();
    }

}
