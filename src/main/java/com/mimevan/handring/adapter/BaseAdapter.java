/*
 * Empty abstract base for RecyclerView adapters; it adds nothing to RecyclerView.Adapter.
 */
package com.mimevan.handring.adapter;

import android.support.v7.widget.RecyclerView;

public abstract  class BaseAdapter<VH extends RecyclerView.ViewHolder> extends  RecyclerView.Adapter<VH> {
}
