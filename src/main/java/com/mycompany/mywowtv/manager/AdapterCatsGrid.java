/*
 * Binds a list of LoopItem entries to RecyclerView rows built from a caller-supplied layout,
 * showing each entry's name and an image loaded from its img URL through Tools. The layout must
 * contain views with the ids image, name and lyt_parent, because the holder looks them up by those
 * ids once per inflated row. A tap on lyt_parent is passed to the registered listener with the
 * item and its position; while no listener is set, taps do nothing.
 */
package com.mycompany.mywowtv.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mywowtv.R;
import com.mycompany.mywowtv.model.LoopItem;
import com.mycompany.mywowtv.utils.Tools;

import java.util.List;

public class AdapterCatsGrid extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<LoopItem> items;
    private final Context ctx;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Layout resource inflated for every row; viewType is ignored, so all rows share this one
     * layout.
     */
    private final int layout_id;

    public interface OnItemClickListener {
        void onItemClick(View view, LoopItem obj, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public static class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    public AdapterCatsGrid(Context context, List<LoopItem> items, int layout_id) {
        this.items = items;
        this.ctx = context;
        this.layout_id = layout_id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves the view unattached so RecyclerView can add it itself, while parent
        // still supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            LoopItem p = items.get(position);
            view.name.setText(p.name);
            Tools.displayImageOriginalWithUrl(ctx, view.image, p.img);

            // The listener field is read when the tap happens, not at bind time, so a listener set
            // after the rows were bound still receives taps.
            view.lyt_parent.setOnClickListener(view1 -> {
                if (mOnItemClickListener == null) return;
                mOnItemClickListener.onItemClick(view1, items.get(position), position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
