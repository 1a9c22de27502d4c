/*
 * Binds each ItemModel to a cell, showing its title and a 200x200 thumbnail decoded from the photo
 * path held as its sub-title. Selected cells are tracked by adapter position in a
 * SparseBooleanArray; toggleSelection and removeSelection change it and rebind the affected cells
 * so the check mark follows, and ToolbarActionModeCallbackAll reads it through getSelectedIds.
 */
package org.dalrevan.gallery.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import photo.gallery.luvg.R;

/**
 * The grid of the moment's photos; a selected cell shows its check mark.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<DemoViewHolder> {
    private static final int THUMBNAIL_SIZE = 200;
    private Context context;
    private ArrayList<ItemModel> arrayList;
    private SparseBooleanArray selectedItemsIds = new SparseBooleanArray();

    public RecyclerViewAdapter(Context context, ArrayList<ItemModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public DemoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DemoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_moment, parent, false));
    }

    @Override
    public void onBindViewHolder(DemoViewHolder holder, int position) {
        ItemModel item = arrayList.get(position);
        holder.title.setText(item.getTitle());
        // Decoded again on every bind; extractThumbnail scales the photo and crops its centre to a
        // square.
        holder.subTitleImage.setImageBitmap(ThumbnailUtils.extractThumbnail(
                decodeSampled(item.getSubTitle()), THUMBNAIL_SIZE, THUMBNAIL_SIZE));
        holder.checkImage.setVisibility(selectedItemsIds.get(position) ? View.VISIBLE : View.GONE);
    }

    /** Decodes the photo at no more than the size its thumbnail needs. */
    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The first pass read only the size. A 4000x3000 photo gives 3000 / 200 = 15, which the
        // decoder rounds down to the power of two 8, decoding at 500x375; a 60x40 photo gives 0,
        // raised to 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void toggleSelection(int position) {
        if (selectedItemsIds.get(position)) {
            // Deleting rather than storing false keeps only selected positions as keys, so the
            // array's size is the number selected.
            selectedItemsIds.delete(position);
        } else {
            selectedItemsIds.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void removeSelection() {
        // A new array rather than clear(), so an array handed out earlier keeps the old selection;
        // notifyDataSetChanged rebinds every cell to hide its mark.
        selectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /** The selected positions, in grid order. */
    public SparseBooleanArray getSelectedIds() {
        return selectedItemsIds;
    }
}
