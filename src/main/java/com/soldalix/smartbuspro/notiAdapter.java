/*
 * RecyclerView adapter for the notification history. Each noti_object becomes one noti_row view
 * that shows only its content text; the second field is never bound. The adapter holds the
 * caller's list itself, so its row count and rows follow that list.
 */
package com.soldalix.smartbuspro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of the notification history, one text each.
 */
public class notiAdapter extends RecyclerView.Adapter<notiAdapter.MyViewHolder> {
    private List<noti_object> mDataset;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView content;

        public MyViewHolder(View view) {
            super(view);
            content = view.findViewById(R.id.noticontent);
        }
    }

    public notiAdapter(List<noti_object> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.noti_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position indexes the list directly, so it must stay below getItemCount.
        holder.content.setText(mDataset.get(position).content);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
