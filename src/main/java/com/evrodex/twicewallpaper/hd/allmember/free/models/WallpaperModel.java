/*
 * Holds the two paths for one wallpaper, a large image and a thumbnail. getAllNameImageByType puts
 * the same asset path in both, and the setters let either one change later.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.models;

public class WallpaperModel {

    private String linkLarge;
    private String linkThums;

    public WallpaperModel(String linkLarge, String linkThums) {
        this.linkLarge = linkLarge;
        this.linkThums = linkThums;
    }

    public String getLinkLarge() {
        return linkLarge;
    }

    public void setLinkLarge(String linkLarge) {
        this.linkLarge = linkLarge;
    }

    public String getLinkThums() {
        return linkThums;
    }

    public void setLinkThums(String linkThums) {
        this.linkThums = linkThums;
    }
}
