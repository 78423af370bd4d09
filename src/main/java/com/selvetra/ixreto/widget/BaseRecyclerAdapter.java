package com.selvetra.ixreto.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.callback.OnItemClickListener;

/**
 * RecyclerView adapter whose rows report clicks to one OnItemClickListener. Subclasses bind
 * their rows in onBindHolder instead of onBindViewHolder.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The row click reports the position this row was bound with, counted in this adapter's own
     * list (a wrapping adapter's header rows are not counted).
     */
    @Override
    public final void onBindViewHolder(VH holder, final int position) {
        // Rows are inflated without a parent, so they take the list's width here rather than the
        // layout manager's wrap-content default.
        if (holder.itemView.getLayoutParams() == null) {
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The method is final so every row gets this listener, and a new one is set on each bind.
        // The field is read at click time, so a listener set after binding still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The row's parent is the RecyclerView, passed as the ViewGroup argument.
                    onItemClickListener.onItemClick((ViewGroup) v.getParent(), v, position, getItemId(position));
                }
            }
        });
        onBindHolder(holder, position);
    }

    public abstract void onBindHolder(VH holder, int position);
}
