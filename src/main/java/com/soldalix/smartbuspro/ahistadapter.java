/*
 * RecyclerView adapter for the attendance history. Each histitem becomes one hist_row view, whose
 * ndate and adata text views show the item's two strings. The adapter keeps a reference to the
 * caller's list rather than a copy, so it reflects later changes to that list once it is notified.
 */
package com.soldalix.smartbuspro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of attendance history, one a day: the date above the day's attendance text.
 */
public class ahistadapter extends RecyclerView.Adapter<ahistadapter.MyViewHolder> {
    private List<histitem> mDataset;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView ndate, adata;

        /**
         * Looks up both text views once for each row view, so binding only has to set the text.
         */
        public MyViewHolder(View view) {
            super(view);
            ndate = view.findViewById(R.id.ndate);
            adata = view.findViewById(R.id.adata);
        }
    }

    public ahistadapter(List<histitem> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hist_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        histitem item = mDataset.get(position);
        holder.ndate.setText(item.ndate);
        holder.adata.setText(item.adata);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
