/*
 * Binds LoopItem channels to RecyclerView rows from a caller-supplied layout and draws every row
 * the same way: the name, an image from the item's img URL, the lock icon and the plain chan_bck
 * background. The layout must provide the ids image, name, playing_status and lyt_parent for the
 * holder's lookups. A tap on lyt_parent goes to the registered listener with the item and its
 * position.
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

public class AdapterChansGridNC extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<LoopItem> items;
    private final Context ctx;
    private final int layout_id;
    private OnItemClickListener mOnItemClickListener;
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

        /**
         * The views are looked up once per inflated row; findViewById returns null for an id the
         * layout lacks, which would then fail when a row is bound.
         */
        public OriginalViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            playing_status = v.findViewById(R.id.playing_status);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    public AdapterChansGridNC(Context context, List<LoopItem> items, int layout_id) {
        this.items = items;
        this.ctx = context;
        this.layout_id = layout_id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without attaching it, and RecyclerView adds it to parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            LoopItem p = items.get(position);
            view.name.setText(p.name);
            // The icon and background are set the same way on every bind, whatever the position,
            // so a recycled holder is always fully reset.
            view.playing_status.setImageResource(R.drawable.lock);
            Drawable mdrawable = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.chan_bck, null);
            view.lyt_parent.setClickable(false);
            view.lyt_parent.setBackground(mdrawable);
            Tools.displayImageOriginalWithUrl(ctx, view.image, p.img);

            view.lyt_parent.setOnClickListener(view1 -> {
                // While no listener is registered, the tap is ignored.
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
