/*
 * Shared string constants: nine name strings plus "all", the SharedPreferences keys that
 * UltilMethod uses for the ad-click counter and a saved date, and folder names for bundled and
 * saved images.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.ultils;

public class Constant {

    public static final String ALL = "all";
    public static final String Mina = "Mina";
    public static final String Sana = "Sana";
    public static final String Dahyun = "Dahyun";
    public static final String Jihyo = "Jihyo";
    public static final String Chaeyoung = "Chaeyoung";
    public static final String Nayeon = "Nayeon";
    public static final String Tzuyu = "Tzuyu";
    public static final String Momo = "Momo";
    public static final String Jeongyeon = "Jeongyeon";

    public static final String PRE_BTSWALLPAPER = "pre_TwiceWallpapers";
    public static final String LINK_WALLPAPER = "link_wallpaper";
    public static final String RATE_APP = "rate_app";
    /**
     * Key for the int counter that getInt reads with default 0, saveNumberClickedAds increments
     * and resetNumberClick sets back to 0.
     */
    public static final String NUMBER_CLICK_ADS = "number_click_ads";
    public static final String DATE_SAVE = "date_save";

    public static final String TABLET = "tablet";
    public static final String FOLDER_ASSETS = "wallpapers";
    /**
     * Sub-folder that saveImageToExternalStorage creates under the public Pictures directory. The
     * space is kept as part of the path.
     */
    public static final String FOLDER_SAVE = "Twice Wallpapers";
    public static final String NAME_MEMBER = "name_member";
}
