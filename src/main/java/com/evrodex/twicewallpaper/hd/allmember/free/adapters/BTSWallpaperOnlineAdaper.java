/*
 * Supplies rows for wallpapers listed from the network, one for each WallpaperModel, showing a
 * loading spinner over each thumbnail until Glide finishes. dataChanges swaps in a new list and
 * redraws. getView reuses rows through a ViewHolder kept in the view tag, shows the spinner and
 * starts the thumbnail load. The load's listener then hides that row's spinner whether the load
 * succeeds or fails.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evrodex.twicewallpaper.hd.allmember.free.R;
import com.evrodex.twicewallpaper.hd.allmember.free.models.WallpaperModel;

import java.util.ArrayList;

public class BTSWallpaperOnlineAdaper extends BaseAdapter {
    private Context mContext;
    private ArrayList<WallpaperModel> arrWallpaper;
    private LayoutInflater layoutInflater;
    /**
     * Scratch field overwritten on every getView call, so by the time a load finishes it may hold
     * another row's holder.
     */
    private ViewHolder viewHolder;
    public BTSWallpaperOnlineAdaper(Context mContext, ArrayList<WallpaperModel> arrWallpaper) {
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
    /**
     * Stores the caller's list reference rather than a copy, then tells the attached view to query
     * getCount and getView again.
     */
    public void dataChanges(ArrayList<WallpaperModel> arrWallpager){
        this.arrWallpaper = arrWallpager;
        notifyDataSetChanged();
    }
    private class ViewHolder {
        ImageView imgWallpaper;
        ImageView imgLoading;
    }
    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than particular
        // wallpapers.
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.wallpaper_row, viewGroup, false);
            viewHolder.imgWallpaper = view.findViewById(R.id.imgWallpaper);
            viewHolder.imgLoading = view.findViewById(R.id.imgLoading);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The listener runs later; keep this row's holder rather than the shared field
        final ViewHolder rowHolder = viewHolder;
        String url = arrWallpaper.get(i).getLinkThums();
        // The spinner is restarted and shown on every bind, including recycled rows whose spinner
        // an earlier load had hidden.
        Glide.with(mContext).asGif().load(R.drawable.download).into(viewHolder.imgLoading);
        viewHolder.imgLoading.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        rowHolder.imgLoading.setVisibility(View.GONE);
                        // Returning false from both callbacks lets Glide still put the result or
                        // error drawable into the ImageView; the listener only hides the spinner.
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        rowHolder.imgLoading.setVisibility(View.GONE);
                        return false;
                    }
                }
                ).into(viewHolder.imgWallpaper);

            return view;
        }
    }
