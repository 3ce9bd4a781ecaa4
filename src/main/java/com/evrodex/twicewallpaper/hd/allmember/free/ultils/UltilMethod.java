/*
 * Helper routines that screens call directly. They set the wallpaper from a URL, a Bitmap or an
 * asset path, save and share JPEGs, and list asset images as WallpaperModel entries. They also
 * keep an ad-click counter and a date in SharedPreferences passed in by the caller, and launch
 * store, share and email intents. Most methods take a Context argument, and several report the
 * outcome only through a Toast, not a return value. getAllNameImageByType produces "folder/file"
 * asset paths, which getBitmapFromAsset and setWallpaper accept.
 */
package com.evrodex.twicewallpaper.hd.allmember.free.ultils;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evrodex.twicewallpaper.hd.allmember.free.models.WallpaperModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class UltilMethod {

    private Context mContext;

    public UltilMethod(Context context) {
        this.mContext = context;
    }

    /**
     * Multiplies dp by the display density of con's resources. For example, 3 dp on a density-2.0
     * screen gives 6.0f.
     */
    public static float dp2Px(Context con, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, con.getResources().getDisplayMetrics());
    }

    /**
     * Gives true only when there is an active network that is connected or connecting. With no
     * active network, getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void setWallpapersWithLink(Context context, String url) {

        // Lifts StrictMode limits for the calling thread so the blocking download below can run on
        // it, even on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
        // WallpaperManager reads and decodes the stream itself, and try-with-resources closes it
        // in both paths. A malformed url throws MalformedURLException, which is an IOException, so
        // it also shows the error Toast.
        try (InputStream stream = new URL(url).openStream()) {
            myWallpaperManager.setStream(stream);
            Toast.makeText(context, "Completed", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(context, "Error, Please try later!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public void setWallpaperWithBitmap(Context context, Bitmap bitmap) {
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
        try {
            try {
                // The success Toast shows only after setBitmap returns. An IOException goes to the
                // inner catch, and any other exception reaches the outer catch, which shows the
                // same message.
                myWallpaperManager.setBitmap(bitmap);
                Toast.makeText(context, "Completed", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                System.out.println(e);
                Toast.makeText(context, "Error! Please try again!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Error! Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the stored ad-click count, or 0 if it was never written.
     */
    public int getInt(SharedPreferences pre) {
        return pre.getInt(Constant.NUMBER_CLICK_ADS, 0);
    }

    /**
     * A read-then-write increment: a stored 4 becomes 5. apply() updates the in-memory copy at
     * once, so the next getInt already sees the new value.
     */
    public void saveNumberClickedAds(SharedPreferences pre) {
        int kq = getInt(pre);
        SharedPreferences.Editor edit = pre.edit();
        edit.putInt(Constant.NUMBER_CLICK_ADS, kq + 1);
        edit.apply();
    }

    /**
     * Writes date_save under Constant.DATE_SAVE and replaces any earlier value.
     */
    public void saveString(SharedPreferences pre, String date_save) {
        SharedPreferences.Editor edit = pre.edit();
        edit.putString(Constant.DATE_SAVE, date_save);
        edit.apply();
    }

    public void resetNumberClick(SharedPreferences pre) {
        SharedPreferences.Editor edit = pre.edit();
        edit.putInt(Constant.NUMBER_CLICK_ADS, 0);
        edit.apply();
    }

    /**
     * Compresses the bitmap to an in-memory JPEG at quality 100 and writes it to one fixed file at
     * the external storage root. It then shares that file through a FileProvider content URI.
     * getUriForFile needs the authority string to match a provider the app declares.
     */
    public void shareMore(Context context, Bitmap bitmap) {

        Intent share = new Intent(Intent.ACTION_SEND);
        // Set the MIME type
        share.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "twice_share.jpg");
        try {
            // createNewFile returns false if the file already exists, and FileOutputStream then
            // truncates it, so each share replaces the previous image. An IOException skips the
            // chooser and shows the error Toast.
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();

            share.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context, "com.evrodex.twicewallpaper.hd.allmember.free.provider", file));
            context.startActivity(Intent.createChooser(share, "Share this photo"));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Error! Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    public void saveImageToExternalStorage(Context context, Bitmap res) {

        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        // Names run from Image-0.jpg to Image-9999.jpg. A number already taken is drawn again,
        // so no earlier save is replaced.
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".jpg";

        File myDir = new File(root + "/" + Constant.FOLDER_SAVE);
        // mkdirs returns false when the folder already exists; that result is ignored and the path
        // is used as is.
        myDir.mkdirs();
        File file = new File(myDir, fname);

        while (file.exists()) file = new File(myDir, "Image-" + generator.nextInt(10000) + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Writes a JPEG at quality 90, lower than the 100 that shareMore uses. Any exception
            // shows the error Toast and returns before the media scan.
            res.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Toast.makeText(context, "Successfully. Saved in your Gallery", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Error! Please try again!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The scan is requested only after a successful write. Its listener only logs.
        MediaScannerConnection
                .scanFile(context,
                        new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
    }

    /**
     * Stores bol under the key given by the caller, so this helper is not tied to one preference.
     */
    public void saveBoolean(boolean bol, SharedPreferences pre, String key) {
        SharedPreferences.Editor edit = pre.edit();
        edit.putBoolean(key, bol);
        edit.apply();
    }

    /**
     * Lists the file names in the asset folder named by type and prefixes each with "type/". For
     * example, type "Sana" with file "a.jpg" gives "Sana/a.jpg" as both the large and the
     * thumbnail link. If list throws IOException, the empty starting array stays and the result is
     * an empty list.
     */
    public ArrayList<WallpaperModel> getAllNameImageByType(Context context, String type) {

        ArrayList<WallpaperModel> listWallpapers = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        String[] listName = new String[0];
        try {

            listName = assetManager.list(type);

        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < listName.length; i++) {
            listName[i] = type + "/" + listName[i];
            listWallpapers.add(new WallpaperModel(listName[i], listName[i]));
        }
        return listWallpapers;
    }

    /**
     * Returns null if the asset cannot be opened. BitmapFactory.decodeStream also returns null for
     * data it cannot decode.
     */
    public Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try (InputStream stream = assetManager.open(strName)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * First treats link as an asset path. If that step throws any exception, it decodes link again
     * as a file-system path with decodeFile and sets that. The fallback shows no Toast whether it
     * succeeds or fails.
     */
    public void setWallpaper(Context context, String link) {
        WallpaperManager myWallpaperManager
                = WallpaperManager.getInstance(context);
        try {
            myWallpaperManager.setBitmap(getBitmapFromAsset(context, link));
            Toast.makeText(context, "Completed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();

            Bitmap bitmap = BitmapFactory.decodeFile(link);
            try {
                myWallpaperManager.setBitmap(bitmap);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Opens the store page for pkg through the market scheme. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it. If no app handles the scheme, the exception is only logged.
     */
    public static void openPkg(final Context context, String pkg) {
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares a fixed subject and a recommendation text, followed by the app's store link, through
     * a chooser. Any exception is swallowed with no message to the user.
     */
    public void shareApp(Context context) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Twice Wallpapers for You");
            String app_Name = "\nLet me recommend you this application\n" + "Download now!\n\n";
            String app_link = "https://play.google.com/store/apps/details?id=com.evrodex.twicewallpaper.hd.allmember.free";
            i.putExtra(Intent.EXTRA_TEXT, app_Name + app_link);
            context.startActivity(Intent.createChooser(i, "choose one"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds an email to a fixed feedback address with s as the body. The message/rfc822 type
     * targets mail apps. If no activity can be started, the user gets a Toast instead of a crash.
     */
    public void sendFeedback(Context context, String s) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@wallpapers.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Twice Wallpapers Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, s);
        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
