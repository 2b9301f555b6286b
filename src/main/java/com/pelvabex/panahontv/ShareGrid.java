/*
 * Adapts two parallel arrays to a grid: getCount takes the cell count from titles, and getView
 * fills cell position with the picture and the title at that same index, reusing a recycled cell
 * when one is given.
 */
package com.pelvabex.panahontv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Sticker grid of the share screen: cell i shows imageId[i] above titles[i]. Both arrays must
 * have the same length and order.
 */
public class ShareGrid extends BaseAdapter {

    private Context mContext;
    private final String[] titles;
    private final int[] imageId;

    public ShareGrid(Context c, String[] titles, int[] imageId) {
        mContext = c;
        this.titles = titles;
        this.imageId = imageId;
    }

    @Override
    public int getCount() {
        // imageId must be at least this long, or getView throws for the last positions.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid = convertView;
        // Only a new cell is inflated; a recycled one is refilled below, so every cell gets its
        // image and text set each time.
        if (grid == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            grid = inflater.inflate(R.layout.sticker_cell, parent, false);
        }
        ImageView sticker_image = (ImageView) grid.findViewById(R.id.sticker_image);
        TextView sticker_title = (TextView) grid.findViewById(R.id.sticker_title);
        sticker_image.setImageResource(imageId[position]);
        sticker_title.setText(titles[position]);
        return grid;
    }
}
