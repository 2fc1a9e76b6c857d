/*
 * RecyclerView adapter that shows each child in the list as a round image loaded with Glide. The
 * URL root is read once from "tmaster" when the adapter is built. Each image view carries its
 * child as a tag and shares the one click listener passed in, so that listener can read the tapped
 * child with getTag.
 */
package com.soldalix.smartbuspro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ManOutAdapter extends RecyclerView.Adapter<ManOutAdapter.MyViewHolder>
{
    /**
     * Held by reference, so a caller that changes the list must notify the adapter.
     */
    private List<child> mDataset;
    View.OnClickListener swipeout;
    Context cxt; String droot;

    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        public CircleImageView img;
        public MyViewHolder(View view)
        {
            super(view);
            img=view.findViewById(R.id.siListImage);
        }
    }
    public ManOutAdapter(List<child> myDataset, View.OnClickListener swipeout, Context context) {
        mDataset = myDataset;
        this.swipeout=swipeout;
        this.cxt=context;
        SharedPreferences data = cxt.getSharedPreferences("tmaster", Context.MODE_PRIVATE);
        // Read only here, so a later change to "droot" applies only to a new adapter.
        droot=data.getString("droot","");
    }

    @Override
    public ManOutAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.siblings_layout, parent, false);
        ManOutAdapter.MyViewHolder vh = new ManOutAdapter.MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        child md = mDataset.get(position);
        // The URL is droot, then logo, a slash, image and ".jpg". For example, droot "R", logo "L"
        // and image "I" give "RL/I.jpg". The avatar drawable shows while the image loads.
        Glide.with(holder.itemView.getContext())
                .load(droot+md.logo+"/"+md.image+".jpg")
                .placeholder(R.drawable.avatar)
                .into(holder.img) ;
        // The tag is reset on every bind, so a recycled view always points at the child it now
        // shows.
        holder.img.setTag(md);
        holder.img.setOnClickListener(swipeout);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Shows a modal dialog in the given context that only OK can close; unlike the MainActivity1
     * version it returns nothing.
     */
    public void Alert(Context context,String header,String message)
    {
        AlertDialog.Builder build=new AlertDialog.Builder(context);
        build.setTitle(header);
        build.setMessage(message);
        build.setCancelable(false);
        build.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        android.app.AlertDialog alert11 = build.create();
        alert11.show();
    }

}
