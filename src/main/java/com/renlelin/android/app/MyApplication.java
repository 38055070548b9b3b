/*
 * Keeps app-wide state in static fields that screens read without holding a reference to the
 * application object. The logged-in user is read lazily from the private "global" preferences as
 * JSON and cached in memory. The same preferences store is where the user is written back. Cache
 * paths come from external storage when it exists and internal storage otherwise. onCreate sets up
 * the shared image loader, stores the instance and preloads a completion sound. Every static
 * helper that touches instance depends on onCreate having run first.
 */
package com.renlelin.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.renlelin.android.app.bean.DiseaseCategoryBean;
import com.renlelin.android.app.bean.UserInfoBean;
import com.renlelin.android.app.utils.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;

    }

    public static ArrayList<DiseaseCategoryBean> diseaseCategoryBeans;

    public static HashMap<Long, Integer> sendTaskMap = new HashMap<Long, Integer>();

    public static MyApplication instance;

    private static UserInfoBean userInfoBean;

    public static int screenWidth;

    public static int screenHeight;

    /**
     * A null user makes the field access throw, which is turned into an empty string, so callers
     * never receive null here.
     */
    public static String getCurrentUserId() {
        String userId;
        try {
            userId = getUserInfo().userId;
        } catch (Exception e) {
            return "";
        }
        return userId;
    }

    public static String getAvatar() {
        String avatar;
        try {
            avatar = getUserInfo().avatar;
        } catch (Exception e) {
            return "";
        }
        return avatar;
    }

    // 获取声音存储位置
    public static String getSoundSourcePath() {
        instance.getExternalCacheDir();
        return getCacheDir(instance) + "/SOUND/";
    }

    // 获取图片存储位置
    public static String getPicSourcePath() {
        instance.getExternalCacheDir();
        return getCacheDir(instance) + "/PIC/";
    }

    /**
     * External cache is used only when it is both available and already present on disk; otherwise
     * the app's internal cache directory is returned.
     */
    public static String getCacheDir(Context context) {
        if (context.getExternalCacheDir() != null
                && context.getExternalCacheDir().exists()) {
            return context.getExternalCacheDir()
                    .getAbsolutePath();
        } else {
            return context.getCacheDir().toString();
        }
    }

    // 获取用户信息
    public static UserInfoBean getUserInfo() {
        // A cached bean whose userId parses to 0 is treated as logged out, so the stored JSON is
        // re-read on every call until a valid id appears.
        try {
            if (userInfoBean == null
                    || Utils.parseInt(userInfoBean.userId) == 0) {
                SharedPreferences pres = instance.getSharedPreferences("global",
                        Context.MODE_PRIVATE);
                String json = pres.getString("userInfo", "");
                // An empty stored string makes Gson return null, so the next line throws; the
                // catch then returns null and the cache stays null.
                userInfoBean = new Gson().fromJson(json, UserInfoBean.class);
                if (Utils.parseInt(userInfoBean.userId) == 0) {
                    userInfoBean = null;
                }
            }

            return userInfoBean;
        } catch (Exception e) {
        }
        return null;
    }

    // 设置用户信息
    public static void setUserInfo(UserInfoBean bean) {
        try {
            // commit() writes synchronously before the in-memory cache is updated; if anything
            // throws, the cache keeps its previous value.
            SharedPreferences pres = instance.getSharedPreferences("global", Context.MODE_PRIVATE);
            pres.edit().putString("userInfo", new Gson().toJson(bean)).commit();
            userInfoBean = bean;
        } catch (Exception e) {
        }
    }

    // extracting of screen size
    public static int getScreenWidth(Context mContext) {
        // The width is measured once from the first Activity passed in and cached; a non-Activity
        // or null context returns the cached value, which is 0 until then.
        if (screenWidth == 0 && mContext != null
                && mContext instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            Activity activity = (Activity) mContext;
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        return screenWidth;
    }

    public static SoundPool soundPool;
    public static int soundId;

    @Override
    public void onCreate() {

        initImageLoader(getApplicationContext());
        instance = this;

        // Up to 5 sounds may play at once on the music stream; soundId is the handle later callers
        // pass to play the preloaded clip.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, R.raw.play_completed, 1);

        super.onCreate();
    }

    public static void initImageLoader(Context context) {

        // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory at the cost of
        // transparency.
        DisplayImageOptions smallheadOption = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false) // default
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Loading threads run below normal priority, requests are served in arrival order, and the
        // weak memory cache lets the system reclaim bitmaps under memory pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(smallheadOption).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

    }

    public static MyApplication getInstance() {
        return instance;
    }

}
