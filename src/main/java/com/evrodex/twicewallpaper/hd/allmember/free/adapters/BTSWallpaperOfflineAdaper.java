/*
 * Supplies rows for wallpapers bundled in the app's assets, one for each WallpaperModel in the
 * list given to the constructor. getView reuses recycled row views through a ViewHolder kept in
 * the view tag, then has Glide load each thumbnail from its asset path.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evrodex.twicewallpaper.hd.allmember.free.R;
import com.evrodex.twicewallpaper.hd.allmember.free.models.WallpaperModel;

import java.util.ArrayList;

public class BTSWallpaperOfflineAdaper extends BaseAdapter {
    private Context mContext;
    private ArrayList<WallpaperModel> arrWallpaper;
    private LayoutInflater layoutInflater;

    public BTSWallpaperOfflineAdaper(Context mContext, ArrayList<WallpaperModel> arrWallpaper) {
        this.mContext = mContext;
        this.arrWallpaper = arrWallpaper;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return arrWallpaper.size();
    }

    @Override
    public Object getItem(int i) {
        return arrWallpaper.get(i);
    }

    private class ViewHolder {
        ImageView imgWallpaper;
    }


    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id matches the same wallpaper only while the list
        // stays unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no recycled row is available, so a new row is inflated and its
        // ImageView cached in the tag; otherwise the cached holder is reused and only the image is
        // reloaded.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.wallpaper_row_offline, viewGroup, false);
            viewHolder.imgWallpaper = view.findViewById(R.id.imgWallpaper);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String url = arrWallpaper.get(i).getLinkThums();
        Glide.with(mContext)
                .load("file:///android_asset/" + url)
                .into(viewHolder.imgWallpaper);
        return view;
    }
}
