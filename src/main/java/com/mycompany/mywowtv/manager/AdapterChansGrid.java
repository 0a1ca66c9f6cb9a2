/*
 * Shows LoopItem channels in RecyclerView rows and marks the row at currPosition with the ahora
 * icon and the chan_sel_bck background, while every other row gets playarrow and chan_bck.
 * currPosition starts at 0, so the first row is marked until a tap changes it. A tap calls the
 * registered listener first and then stores the tapped position in currPosition. Rows already on
 * screen change their marking only when they are bound again, for example after the caller
 * notifies the adapter.
 */
package com.mycompany.mywowtv.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mywowtv.R;
import com.mycompany.mywowtv.model.LoopItem;
import com.mycompany.mywowtv.utils.Tools;

import java.util.List;

public class AdapterChansGrid extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<LoopItem> items;
    private final Context ctx;
    private final int layout_id;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Index of the marked row, compared with each position in onBindViewHolder and updated on tap.
     */
    private int currPosition = 0;

    public interface OnItemClickListener {
        void onItemClick(View view, LoopItem obj, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public static class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView playing_status;
        public TextView name;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            playing_status = v.findViewById(R.id.playing_status);
            lyt_parent = v.findViewById(R.id.lyt_parent);

        }
    }

    public AdapterChansGrid(Context context, List<LoopItem> items, int layout_id) {
        this.items = items;
        this.ctx = context;
        this.layout_id = layout_id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            LoopItem p = items.get(position);
            view.name.setText(p.name);
            Drawable mdrawable;
            // Both branches set the icon and the background, so a recycled holder never keeps the
            // previous row's marking. Example: with currPosition 2, row 2 gets ahora and
            // chan_sel_bck, and row 3 gets playarrow and chan_bck.
            if (position == currPosition) {
                view.playing_status.setImageResource(R.drawable.ahora);
                mdrawable = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.chan_sel_bck, null);
            } else {
                view.playing_status.setImageResource(R.drawable.playarrow);
                mdrawable = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.chan_bck, null);
            }
            view.lyt_parent.setClickable(false);
            view.lyt_parent.setBackground(mdrawable);
            Tools.displayImageOriginalWithUrl(ctx, view.image, p.img);

            view.lyt_parent.setOnClickListener(view1 -> {
                // Without a listener the method returns before currPosition is set, so the marking
                // moves only while a listener is registered.
                if (mOnItemClickListener == null) return;
                mOnItemClickListener.onItemClick(view1, items.get(position), position);
                currPosition = position;
            });

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
