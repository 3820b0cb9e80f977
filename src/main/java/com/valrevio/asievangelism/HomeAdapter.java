/*
 * Adapts the home entries to a RecyclerView, with a header row at position 0 and one tile per
 * HomeItem after it. The constructor inserts a null at the front of the caller's list, so
 * positions match list indexes; getItemViewType picks the header layout for position 0. Tiles
 * forward click and long click to the listener, and a long click also passes the pressed view so
 * the caller can anchor a menu to it.
 */
package com.valrevio.asievangelism;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    OnHomeItemClickListener listener;
    /**
     * Includes the null header at index 0, so its size is the row count.
     */
    List<HomeItem> items;
    static final int HEADER = 0;
    static final int ITEM = 1;

    public HomeAdapter(Context context, List<HomeItem> items, OnHomeItemClickListener listener) {
        this.context = context;
        // Changes the caller's list in place: six entries become seven, with null at index 0 and
        // each entry moved up one, matching the header row.
        items.add(0, null);
        this.items = items;
        this.listener = listener;
        System.out.println("ITEM SIZE " + items.size());
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
            ImageView icon = (ImageView) v.findViewById(R.id.home_item_icon);
            TextView name = (TextView) v.findViewById(R.id.home_item_name);
            System.out.println("Returning home item");
            return new ItemHolder(v, icon, name);
        }
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The item is null at position 0; it is only read in the item branch.
        final HomeItem item = items.get(position);
        if (getItemViewType(position) == HEADER) {
            HeaderHolder holder = (HeaderHolder) viewHolder;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_padding), 0, 0);
            holder.view.setLayoutParams(params);
        } else {
            ItemHolder holder = (ItemHolder) viewHolder;
            // Listeners are set on every bind because holders are recycled; each one captures the
            // item at this position.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(item);
                }
            });
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onLongClick(item, view);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            holder.name.setText(item.Name);
            // The icon comes from the item's ResId and is drawn over the shared bg background.
            holder.icon.setImageDrawable(context.getResources().getDrawable(item.ResId));
            Drawable drawable = context.getResources().getDrawable(R.drawable.bg);
            holder.icon.setBackground(drawable);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        final View view;

        public HeaderHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        final View view;
        final ImageView icon;
        final TextView name;

        public ItemHolder(View view, ImageView icon, TextView name) {
            super(view);
            this.view = view;
            this.icon = icon;
            this.name = name;
        }
    }
}
